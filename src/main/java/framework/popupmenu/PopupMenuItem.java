/*
 * One menu entry; ArrayAdapter shows the toString result, which is the title.
 */
package framework.popupmenu;

/**
 * One entry of a DefaultPopupMenu.
 */
public class PopupMenuItem {
	public int itemId;
	String title;

	PopupMenuItem(int itemId, String title) {
		this.itemId = itemId;
		this.title = title;
	}

	@Override
	public String toString() {
		return title;
	}
}
