/*
 * Reads HTML from the app's assets and edits HTML strings at the body tag, the empty title
 * element, or a marker comment.
 */
package app.util;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlUtils {

	/**
	 * On any read failure, returns an error message string instead of throwing. Without
	 * removeTags, or without "<body>", it returns the whole text.
	 */
	public static String readAssetHtml(String fileName, boolean removeTags) {
		String result = "";
		try {
			InputStream is = AppHelper.context.getAssets().open(fileName);
			try {
				result = AppHelper.readStream(is);
				if (removeTags) {
					int startTag = result.indexOf("<body>");
					if (startTag == -1) {
						return result;
					}
					startTag += "<body>".length();
					// Also skips the single character directly after "<body>".
					startTag++;
					int endTag = result.lastIndexOf("</body>");
					if (endTag == -1) {
						return result.substring(startTag);
					}
					return result.substring(startTag, endTag);
				}
			} finally {
				is.close();
			}
		} catch (Exception e) {
			return "读取文件(" + fileName + ")错误：" + e.getMessage();
		}
		return result;
	}

	public static String getHtmlClosingTags() {
		StringBuilder sb = new StringBuilder();
		sb.append("</body></html>");
		return sb.toString();
	}

	public static String injectTitle(String html, String title) {
		String tag = "<body>";
		// A missing "<body>" gives idx -1 + 6 = 5, so only the first five characters are kept.
		int idx = html.indexOf(tag) + tag.length();
		html = html.substring(0, idx);
		if (title != null) {
			html = html.replaceFirst("<title></title>", Matcher.quoteReplacement("<title>" + title + "</title>"));
		}
		return html;
	}

	public static String replaceComment(String html, String commentType, String value) {
		String comment = "<!--" + commentType + "-->";
		value = value == null ? "" : value;
		// Replaces only the first marker; quoting makes both the marker and the value literal.
		return html.replaceFirst(Pattern.quote(comment), Matcher.quoteReplacement(value));
	}

}
