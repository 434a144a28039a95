package framework.popupmenu;

import android.view.View;

public interface PopupMenuListener {

	/**
	 * @param anchorView
	 *            the view the menu was shown on
	 * @param itemIndex
	 *            position of the item in the menu
	 */
	void onMenuItemClick(View anchorView, PopupMenuItem item, int itemIndex);
}
