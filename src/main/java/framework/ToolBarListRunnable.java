package framework;

/**
 * Posted by setHeaderView: once the list is laid out, the header view moves into its container.
 */
class ToolBarListRunnable implements Runnable {
	private final ToolBarListView listView;

	ToolBarListRunnable(ToolBarListView listView) {
		this.listView = listView;
	}

	@Override
	public void run() {
		listView.hideHeader();
	}
}
