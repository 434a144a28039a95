/*
 * Lists stored records from KeLiRepository, narrowed by a name keyword from the search box and a
 * category from the spinner. Both inputs lead to filterList, which rebuilds items from the
 * repository and hands the adapter back to the list with a count title. A long press remembers the
 * row's id and asks for confirmation; task 3000 then deletes that id in doInBackground and
 * refilters in onPostExecute. The static instance, set in init and cleared in onDestroy, lets
 * filterByInput refresh the list from elsewhere.
 */
package chart.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import app.util.AppHelper;

import app.util.DialogUtils;
import app.util.JsonUtils;
import app.util.Localizer;
import app.util.ViewUtils;

import framework.BasePage;
import framework.SpinnerView;
import framework.TaskCallback;
import framework.ToolBarListView;

import org.json.JSONArray;
import org.json.JSONObject;

import app.divination.MainActivity;
import app.divination.R;

import yt.ypqm.storage.KeLiRepository;
import yt.ypqm.storage.SpinnerHelper;

public class MingLiListFragment extends BasePage implements TextWatcher, View.OnLongClickListener, AdapterView.OnItemSelectedListener, TaskCallback {
	private static MingLiListFragment instance;
	ToolBarListView listView;
	/**
	 * These are the current filtered rows, read directly by MingLiAdapter; filterList replaces the
	 * array rather than editing it.
	 */
	JSONArray items;
	MingLiAdapter adapter;
	private EditText searchEdit;
	private SpinnerView categorySpinner;
	/**
	 * Holds the id from the last long press, which task 3000 consumes; a later long press
	 * overwrites it.
	 */
	private String pendingDeleteId;

	public MingLiListFragment() {
		// Starts empty so the adapter reports a count of 0 before the first filter.
		items = new JSONArray();
	}

	private void filterList(String input) {
		String keyword;
		if (input == null) {
			keyword = null;
		} else {
			keyword = input.toString().trim();
		}

		// Show-all is decided on the untrimmed input: null or empty lists everything. Input of
		// only spaces is not show-all, but it trims to an empty keyword that every non-null name
		// contains.
		boolean showAll;
		if (input == null) {
			showAll = true;
		} else if (input.length() != 0) {
			showAll = false;
		} else {
			showAll = true;
		}
		// Spinner position 0 means all categories; otherwise the type is position - 1
		Integer selectedType;
		Integer position = Integer.valueOf(categorySpinner.getSelectedItemPosition());
		// For example, position 3 filters on type 2, and position 1 filters on type 0, which is
		// also what records without a type count as.
		if (position.intValue() < 1) {
			selectedType = null;
		} else {
			selectedType = position.intValue() - 1;
		}
		JSONArray source = KeLiRepository.records;
		items = new JSONArray();
		int i = 0;
		while (i < source.length()) {
			JSONObject data = JsonUtils.getJsonObjectAt(source, i);
			int category = JsonUtils.getIntOrDefault(data, "type", 0);
			if (selectedType == null || selectedType.intValue() == category) {
				String title = JsonUtils.getStringOrDefault(data, "name", null);
				// Whenever a keyword applies, records without a name are dropped.
				if (showAll || (title != null && title.contains(keyword))) {
					items.put(data);
				}
			}
			++i;
		}
		String label = Localizer.translate("课例列表 [共%d条]");
		label = String.format(label, Integer.valueOf(items.length()));
		listView.setTitleAndAdapter(label, adapter);
	}

	@Override
	public void init(MainActivity activity, int rid, int pid) {
		instance = this;
		super.init(activity, rid, pid);
		listView = (ToolBarListView) findChildView(R.id.mingLiListView);
		adapter = new MingLiAdapter(this);
		searchEdit = (EditText) findChildView(R.id.searchMingLiTextView);
		searchEdit.addTextChangedListener(this);
		categorySpinner = (SpinnerView) findChildView(R.id.queryMingLiCategorySpinner);
		SpinnerHelper.bindSpinner(activity, categorySpinner);
		categorySpinner.setOnItemSelectedListener(this);
		View toolBar = findChildView(R.id.toolBar);
		// Posting defers attaching the header and adapter to a later message on the tool bar's
		// queue, after init returns.
		toolBar.post(new ListSetupRunnable(this, toolBar));
	}

	@Override
	public void onPreExecute(Message msg) {
	}

	@Override
	public boolean onComplete(Message msg, Exception error) {
		return false;
	}

	@Override
	public void afterTextChanged(Editable editable) {
		String text = editable.toString();
		filterList(text);
	}

	@Override
	public void doInBackground(Message msg) {
		if (msg.what == 3000) {
			KeLiRepository.deleteRecord(pendingDeleteId);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count, int after) {
	}

	@Override
	public void onPostExecute(Message msg) {
		if (msg.what == 3000) {
			// Refiltering with the current search text rebuilds items from the repository, so the
			// deleted record drops out of the list.
			filterByInput();
			AppHelper.showToast(R.string.delete_mingli_success);
		}
	}

	public static void filterByInput() {
		// Does nothing before init has run or after onDestroy.
		if (instance != null) {
			String keyword = instance.searchEdit.getText().toString();
			instance.filterList(keyword);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 8000:
				// The current label is read before rebinding so that the same category can be
				// reselected once the spinner's items are reloaded; 8000 is also the code
				// SettingsFragment uses to start SetupActivity.
				String preserved = (String) categorySpinner.getSelectedItem();
				SpinnerHelper.bindSpinner(activity, categorySpinner);
				SpinnerHelper.selectItem(activity, categorySpinner, -1, preserved);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onRetryCancelled(Message msg) {
	}

	@Override
	public void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View sender) {
		switch (ViewUtils.getViewId(sender)) {
		case R.id.mingLiListView:
			MingLiViewHolder holder = (MingLiViewHolder) (sender.getTag());
			JSONObject obj = holder.data;
			// A plain tap loads the row's record as a draft, then switches to the home page.
			KeLiRepository.loadDraft(obj);
			activity.showHome();
			break;
		default:
			super.onClick(sender);
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView parent, View itemView, int position, long id) {
		String keyword = searchEdit.getText().toString();
		filterList(keyword);
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
	}

	@Override
	public boolean onLongClick(View sender) {
		MingLiViewHolder holder = (MingLiViewHolder) sender.getTag();
		JSONObject data = holder.data;
		pendingDeleteId = JsonUtils.getStringOrDefault(data, "id", null);
		DialogUtils.showMessageDialog(activity, R.string.confirm, R.string.confirm_delete_mingli, R.string.ok, R.string.cancel, null, new ListDeleteConfirmListener(this), null, null, null);
		// Returning true consumes the long press, so no click is delivered for it.
		return true;
	}
}
