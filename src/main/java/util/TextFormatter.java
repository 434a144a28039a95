package util;

/**
 * Formats user-entered text. With toHtml the text is escaped for display in a page and line breaks
 * become &lt;br/&gt;; without it the text is returned as entered, for editing.
 */
public class TextFormatter {

	public static String format(String text, boolean toHtml) {
		if (!toHtml) {
			return text;
		}
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '$':
				sb.append("&#36;");
				break;
			case '\\':
				sb.append("&#92;");
				break;
			case '\r':
				break;
			case '\n':
				sb.append("<br/>");
				break;
			default:
				sb.append(c);
				break;
			}
		}
		return sb.toString();
	}

}
