package framework.popupmenu;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import java.util.ArrayList;
import java.util.List;

import app.util.ScreenUtils;

/**
 * Drop-down menu under an anchor view. Items are added between begin and end; a tap closes the
 * menu and tells the listener which item was chosen.
 */
public class DefaultPopupMenu implements AdapterView.OnItemClickListener {
	private final Activity activity;
	private PopupMenuListener listener;
	private List<PopupMenuItem> items;
	private ListPopupWindow popupWindow;
	private View anchorView;

	public DefaultPopupMenu(Activity activity) {
		this.activity = activity;
	}

	public void setListener(PopupMenuListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts a new item list.
	 */
	public void begin() {
		items = new ArrayList<PopupMenuItem>();
	}

	public void addItem(int titleId, int itemId) {
		items.add(new PopupMenuItem(itemId, activity.getString(titleId)));
	}

	/**
	 * Builds the menu from the items added since begin.
	 */
	public void end() {
		popupWindow = new ListPopupWindow(activity);
		popupWindow.setAdapter(new ArrayAdapter<PopupMenuItem>(activity, android.R.layout.simple_list_item_1, items));
		popupWindow.setWidth(ScreenUtils.dpToPxRounded(activity, 120));
		popupWindow.setModal(true);
		popupWindow.setOnItemClickListener(this);
	}

	public void show(View anchorView) {
		this.anchorView = anchorView;
		popupWindow.setAnchorView(anchorView);
		popupWindow.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		popupWindow.dismiss();
		listener.onMenuItemClick(anchorView, items.get(position), position);
	}
}
