/*
 * Drives the chart input screen. It copies the shared KeLiRepository draft into form widgets and
 * writes widget values back into it. Menu items and buttons start numbered tasks through
 * TaskRunner: 100 builds a chart, 102 uploads a saved record, 103 deletes the draft's record, and
 * 104 syncs records. Each task does its work in doInBackground and its UI follow-up in
 * onPostExecute, both branching on msg.what. Fields such as pendingCode, pendingJson, chart and
 * resultText carry data between those two steps.
 */
package chart.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import app.util.AppHelper;

import app.util.DialogUtils;
import app.util.PrefsStore;
import app.util.StringUtils;
import app.util.ViewUtils;

import framework.BasePage;
import framework.ErrorDialog;
import framework.SpinnerView;
import framework.TaskCallback;
import framework.TaskRunner;
import framework.picker.DatePickerView;
import framework.picker.OnPickedListener;
import framework.picker.TimePickerView;
import framework.popupmenu.DefaultPopupMenu;
import framework.popupmenu.PopupMenuItem;
import framework.popupmenu.PopupMenuListener;
import framework.radio.UICheckboxButton;
import framework.radio.UIRadioGroupView;

import org.json.JSONException;
import org.json.JSONObject;

import app.divination.InputPlaceActivity;
import app.divination.MainActivity;
import app.divination.PaiPanResultActivity;
import app.divination.R;
import app.divination.model.CalendarDate;
import app.divination.model.CalendarDateTime;
import app.divination.model.Chart;
import app.divination.model.LunarDate;
import app.almanac.chart.ChartBuilder;
import app.almanac.chart.ChartCalculator;
import app.almanac.chart.QimenHtmlRenderer;
import app.almanac.chart.TeachingPage;
import yt.ypqm.storage.KeLiRepository;
import yt.ypqm.storage.SpinnerHelper;

public class PaiPanInputFragment extends BasePage implements OnPickedListener, PopupMenuListener, TaskCallback {

    /**
     * Set at the start of init and cleared in onDestroy.
     */
    public static PaiPanInputFragment instance;
    private EditText nameField;
    private Button dateButton;
    private Button timeButton;
    private Button placeButton;
    private UICheckboxButton trueSunCheckbox;
    private UICheckboxButton teachingCheckbox;
    private UICheckboxButton qmcrCheckbox;
    private UIRadioGroupView sexGroup;
    private UIRadioGroupView yinYangGroup;

    private SpinnerView categorySpinner;
    /**
     * Taken from the tag of the chart button that was pressed, and passed to
     * ChartBuilder.buildChart by task 100.
     */
    int pendingCode;
    /**
     * chartRequest, chart, resultText and htmlContent are written by task 100 in doInBackground
     * and read by its onPostExecute branch.
     */
    CalendarDate chartRequest;
    Chart chart;
    String resultText;
    String htmlContent;
    /**
     * Produced by collectInput just before task 102 starts, and uploaded by that task.
     */
    JSONObject pendingJson;
    /**
     * Built on the first menu-button click and then reused, so items are added only once.
     */
    private DefaultPopupMenu popupMenu;

    /**
     * Checks run in order, and only the first failure is shown. Blank names fail first. A
     * one-character name such as "张" fails the length check, and spinner position 0 counts as no
     * category chosen.
     */
    private boolean validateInput() {
        Editable str = this.nameField.getText();
        if (StringUtils.isEmpty(str.toString())) {
            DialogUtils.showAlertDialog(this.activity, R.string.warn, "姓名不能为空！",
                    R.string.ok, null, null, null, null);
            return false;
        }

        if (str.length() < 2) {
            DialogUtils.showAlertDialog(this.activity, R.string.warn, "姓名不能少于2个汉字！",
                    R.string.ok, null, null, null, null);
            return false;
        }

        if (this.categorySpinner.getSelectedItemPosition() == 0) {
            DialogUtils.showAlertDialog(this.activity, R.string.warn, "请选择课例分类！",
                    R.string.ok, null, null, null, null);
            return false;
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Results are handled only with RESULT_OK. Request 101 comes from the place picker
            // started in onClick, so the form is refilled from the draft.
            switch (requestCode) {
                case 101:
                    fillFields();
                    break;
                case 8000:
                    // The current selection name is saved before rebinding, so it can be
                    // reselected by name afterwards, with -1 passed as the index.
                    String categoryName = (String) categorySpinner.getSelectedItem();
                    SpinnerHelper.bindSpinner(activity, categorySpinner);
                    SpinnerHelper.selectItem(activity, categorySpinner, -1, categoryName);
                    break;
            }
        }
    }

    @Override
    public void onPreExecute(Message msg) {

    }

    @Override
    public void onMenuItemClick(View anchorView, PopupMenuItem menuItem, int itemIndex) {
        // These ids match the items added to the popup menu in onClick.
        switch (menuItem.itemId) {
            case 100:
                resetChart();
                break;
            case 200:
                // Saving happens in two steps: collectInput first writes the form into the draft
                // and builds pendingJson, then task 102 uploads it.
                if (validateInput()) {
                    // A failure in collectInput is shown, and task 102 does not start.
                    try {
                        collectInput();
                    } catch (Exception e) {
                        ErrorDialog.showError(this.activity, e);
                        break;
                    }
                    TaskRunner.startTask(this.activity, this, 102, 0, true);
                }
                break;
            case 300:
                // An empty draft id skips the confirmation and just resets the form. Otherwise
                // DeleteConfirmListener starts task 103 when the positive button is pressed.
                if (StringUtils.isEmpty(KeLiRepository.draft.id)) {
                    resetChart();
                } else {
                    DialogUtils.showMessageDialog(this.activity, R.string.confirm,
                            R.string.confirm_delete_mingli, R.string.ok,
                            R.string.cancel, null, new DeleteConfirmListener(this), null, null, null);
                }
                break;
            case 400:
                // Task 104 uploads local records and then downloads records.
                TaskRunner.startTask(this.activity, this, 104, 0, true);
                break;
        }
    }

    @Override
    public void onPicked(View view, Object[] values) {
        // Picked values are written straight into the shared draft, which collectInput and task
        // 100 later read.
        CalendarDateTime mingli = KeLiRepository.draft;
        switch (view.getId()) {
            case R.id.dateView:
                // values[0] is the solar flag. values[1] is an int[] of year, month and day for
                // solar dates, or a LunarDate carrying the lunar fields.
                mingli.isSolar = (boolean) values[0];
                if (mingli.isSolar) {
                    int[] viewValue = (int[]) values[1];
                    mingli.year = viewValue[0];
                    mingli.month = viewValue[1];
                    mingli.day = viewValue[2];
                } else {
                    LunarDate lunarDate = (LunarDate) values[1];
                    mingli.isLeapMonth = lunarDate.isLeapMonth;
                    mingli.year = lunarDate.year;
                    mingli.month = lunarDate.month;
                    mingli.day = lunarDate.day;
                }

                String dateText = mingli.toDisplayString(this.activity);
                // fillFields splits the same display string: the last 8 characters go to the time
                // button, and all but the last 9 go to the date button.
                dateText = dateText.substring(0, dateText.length() - 9);
                this.dateButton.setText(dateText);
                break;
            case R.id.timeView:
                // values holds the hour, minute and second, in that order.
                mingli.hour = (int) values[0];
                mingli.minute = (int) values[1];
                mingli.second = (int) values[2];
                break;
        }
    }

    @Override
    public void init(MainActivity activity, int activityId, int viewId) {
        instance = this;

        super.init(activity, activityId, viewId);

        // A fresh draft is created before fillFields reads it.
        KeLiRepository.initDraft();

        this.nameField = (EditText) findChildView(R.id.nameView);
        this.sexGroup = (UIRadioGroupView) findChildView(R.id.sexView);
        this.dateButton = (Button) findChildView(R.id.dateView);
        this.timeButton = (Button) findChildView(R.id.timeView);
        this.placeButton = (Button) findChildView(R.id.placeView);

        this.trueSunCheckbox = (UICheckboxButton) findChildView(R.id.trueSunTimeCheckbox);
        this.teachingCheckbox = (UICheckboxButton) findChildView(R.id.teachingModeCheckbox);
        this.qmcrCheckbox = (UICheckboxButton) findChildView(R.id.qmcrCheckbox);

        this.categorySpinner = (SpinnerView) findChildView(R.id.mingLiCategorySpinner);
        // The spinner is bound before fillFields, because fillFields selects the draft's category
        // in it.
        SpinnerHelper.bindSpinner(this.activity, this.categorySpinner);

        this.yinYangGroup = (UIRadioGroupView) findChildView(R.id.yinYangDunView);
        // Task 100 treats only value 1 as yang dun, so the default 0 means not yang dun.
        this.yinYangGroup.setSelectedValue(0);

        fillFields();
    }

    @Override
    public boolean onComplete(Message msg, Exception ex) {

        return false;
    }

    @Override
    public void doInBackground(Message msg) {
        // Each branch returns after its work, so a message runs only its own task.
        if (msg.what == 102) {
            KeLiRepository.uploadRecord(pendingJson);
            return;
        }

        CalendarDateTime mingli = KeLiRepository.draft;
        if (msg.what == 103) {
            KeLiRepository.deleteRecord(mingli.id);
            return;
        }

        if (msg.what == 100) {
            // The date comes from the draft, but name, gender and the true-sun flag are read from
            // the widgets. Unsaved edits therefore still apply to the chart.
            this.chartRequest = new CalendarDate(mingli.toFieldArray());

            this.chartRequest.name = this.nameField.getText().toString();
            this.chartRequest.gender = this.sexGroup.getSelectedIntValue();
            this.chartRequest.trueSunTime = this.trueSunCheckbox.isChecked() ? 1 : 0;

            this.chartRequest.longitude = mingli.longitude;
            this.chartRequest.latitude = mingli.latitude;

            boolean yangDun = this.yinYangGroup.getSelectedIntValue() == 1;
            // Spinner positions are 0-based, so the first entry is passed as 1.
            int spinnerPos = ((Spinner) findChildView(R.id.customQiJvShuSpinner)).getSelectedItemPosition();

            this.chart = ChartBuilder.buildChart(this.chartRequest, this.pendingCode,
                    PrefsStore.isKepanAhead(this.activity), yangDun, spinnerPos + 1);

            // These flags are set after buildChart and before rendering, so the renderers see
            // them.
            this.chart.teachingMode = this.teachingCheckbox.isChecked();
            this.chart.isChuanRen = this.qmcrCheckbox.isChecked();

            Chart[] variants = ChartCalculator.buildSevenCharts(this.chartRequest, this.chart);
            this.resultText = QimenHtmlRenderer.renderPage(this.chartRequest, this.chart, variants);
            // The teaching index is built only in teaching mode. onPostExecute reads htmlContent
            // only in that mode.
            if (this.chart.teachingMode) {
                this.htmlContent = TeachingPage.buildIndexPage(this.chartRequest, this.chart);
            }
            return;
        }

        if (msg.what == 104) {
            KeLiRepository.uploadRecords(activity, false);
            KeLiRepository.downloadRecords(activity);
            return;
        }
    }

    @Override
    public void onPostExecute(Message msg) {
        // Tasks 102, 103 and 104 all refresh the record list through
        // MingLiListFragment.filterByInput.
        if (msg.what == 102) {
            MingLiListFragment.filterByInput();
            AppHelper.showToast("保存课例成功！");
            return;
        }
        if (msg.what == 103) {
            // The deleted record was the draft, so a new draft replaces it before the list
            // refresh.
            resetChart();
            MingLiListFragment.filterByInput();
            AppHelper.showToast(R.string.delete_mingli_success);
            return;
        }
        if (msg.what == 104) {
            MingLiListFragment.filterByInput();
            AppHelper.showToast("同步成功！");
            return;
        }
        if (msg.what == 100) {
            // The request and the chart are handed over through static fields on the result
            // activity. The intent carries only the HTML to show.
            PaiPanResultActivity.input = this.chartRequest;
            PaiPanResultActivity.chart = this.chart;

            Intent intent = new Intent(this.activity, PaiPanResultActivity.class);
            // Teaching mode shows the teaching index; otherwise the full rendered page is shown.
            intent.putExtra("HTML_CONTENT", this.chart.teachingMode ? this.htmlContent : this.resultText);
            this.activity.startActivity(intent);
            return;
        }

    }

    @Override
    public void onRetryCancelled(Message msg) {

    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy, so instance never points at a destroyed page afterwards.
        instance = null;

        super.onDestroy();
    }

    public void refresh() {
        fillFields();
    }

    public void fillFields() {
        CalendarDateTime mingli = KeLiRepository.draft;
        this.nameField.setText(mingli.name);

        String dateText = mingli.toDisplayString(this.activity);
        this.sexGroup.setSelectedValue(mingli.gender);
        this.dateButton.setText(dateText.substring(0, dateText.length() - 9));
        this.timeButton.setText(dateText.substring(dateText.length() - 8));
        this.placeButton.setText(mingli.getLocationText());

        // chartType 1 maps to a checked true-sun box, the same mapping collectInput writes back.
        this.trueSunCheckbox.setChecked(mingli.chartType == 1);
        SpinnerHelper.selectItem(this.activity, this.categorySpinner, mingli.type, mingli.typeName);
    }

    public void resetChart() {
        // Replaces the draft with a fresh one, then refills every widget from it.
        KeLiRepository.initDraft();
        fillFields();
    }

    public void collectInput() throws JSONException {
        CalendarDateTime mingli = KeLiRepository.draft;
        mingli.name = this.nameField.getText().toString();
        mingli.gender = this.sexGroup.getSelectedIntValue();
        mingli.chartType = this.trueSunCheckbox.isChecked() ? 1 : 0;
        // The placeholder at position 0 would become type -1. validateInput rejects that position
        // before a save.
        mingli.type = this.categorySpinner.getSelectedItemPosition() - 1;
        mingli.typeName = (String) this.categorySpinner.getSelectedItem();

        // A JSONException thrown here is caught in onMenuItemClick, so task 102 never starts with
        // a stale pendingJson.
        this.pendingJson = KeLiRepository.saveRecord();
    }

    @Override
    public void onClick(View v) {
        switch (ViewUtils.getViewId(v)) {
            case R.id.placeView:
                Intent intent = new Intent(this.activity, InputPlaceActivity.class);
                // The draft goes out as the "mingLiVo" extra. Result 101 then refills the form in
                // onActivityResult.
                intent.putExtra("mingLiVo", KeLiRepository.draft);
                this.activity.startActivityForResult(intent, 101);
                break;
            case R.id.home_menu_button:
                if (this.popupMenu == null) {
                    this.popupMenu = new DefaultPopupMenu(this.activity);
                    this.popupMenu.setListener(this);
                    this.popupMenu.begin();
                    this.popupMenu.addItem(R.string.new_button, 100);
                    this.popupMenu.addItem(R.string.save_button, 200);
                    this.popupMenu.addItem(R.string.delete_button, 300);
                    this.popupMenu.addItem(R.string.sync_button, 400);
                    this.popupMenu.end();
                }
                this.popupMenu.show(v);
                break;
            case R.id.dateView:
                DatePickerView pickerView = new DatePickerView(this.activity, this, this.dateButton, "返回今天");
                CalendarDateTime mingli = KeLiRepository.draft;
                // The picker opens in the draft's calendar mode, solar or lunar.
                pickerView.switchCalendar(mingli.isSolar, false);
                if (mingli.isSolar) {
                    pickerView.setDate(mingli.isSolar, new int[]{mingli.year, mingli.month, mingli.day});
                } else {
                    // A lunar draft seeds the picker with its date converted by toSolarDate.
                    int[] dateVal = mingli.toSolarDate();
                    pickerView.setDate(mingli.isSolar, dateVal);
                }
                pickerView.show();
                break;
            case R.id.timeView:
                TimePickerView timePickerView = new TimePickerView(this.activity, this, this.timeButton, "当前时间");
                timePickerView.show();
                break;
            case R.id.paiPanQuarterButton:
            case R.id.paiPanHourButton:
            case R.id.customQuarterPaiPanButton:
            case R.id.customHourPaiPanButton:
                // All four chart buttons run task 100 and differ only by their numeric tag. A
                // non-numeric tag makes Integer.valueOf throw NumberFormatException.
                this.pendingCode = Integer.valueOf((String) v.getTag());
                TaskRunner.startTask(this.activity, this, 100, 0, true);
                break;
        }
    }

}
