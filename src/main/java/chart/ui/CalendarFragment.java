/*
 * Shows a calendar page whose table, title, time and 12-hour views are driven by one WnlDispatcher
 * built in init, so init must run before any show, hide or click. The dispatcher is started in
 * onShow and stopped in onHide, onResume and onDestroy. Tapping the time view jumps the table to
 * today. Tapping the title opens a date picker preset to the selected day, which reports back
 * through onPicked.
 */
package chart.ui;

import android.view.View;

import app.util.Localizer;

import java.util.Calendar;

import wnl.Wnl12HourView;
import wnl.WnlDispatcher;
import wnl.WnlTableView;
import wnl.WnlTimeView;
import wnl.WnlTitleView;

import app.divination.MainActivity;
import app.divination.R;
import app.divination.model.LunarDate;

import framework.BasePage;
import framework.picker.DatePickerView;
import framework.picker.OnPickedListener;

import calendar.lunar.model.DayVo;

public class CalendarFragment extends BasePage implements OnPickedListener {
	private WnlTableView table;
	private WnlTitleView title;
	private WnlDispatcher helper;

	private void showToday(boolean animate) {
		Calendar today = Calendar.getInstance();
		int year = today.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so January comes back as 0 and is passed on as 1.
		int month = today.get(Calendar.MONTH) + 1;
		int day = today.get(Calendar.DAY_OF_MONTH);
		table.showDate(year, month, day, animate);
	}

	@Override
	public void onPicked(View view, Object[] values) {
		// values[0] tells what values[1] holds: an int[] of year, month and day when solar,
		// otherwise a LunarDate whose solar date is used, so the table always receives a solar
		// date.
		Boolean isSolar = (Boolean) values[0];
		int year;
		int month;
		int day;
		if (isSolar) {
			int[] array = (int[]) (values[1]);
			year = array[0];
			month = array[1];
			day = array[2];
		} else {
			LunarDate lunarDate = (LunarDate) values[1];
			year = lunarDate.solarDate.year;
			month = lunarDate.solarDate.month;
			day = lunarDate.solarDate.day;
		}
		table.showDate(year, month, day, true);
	}

	@Override
	public void init(MainActivity activity, int rid, int pid) {
		super.init(activity, rid, pid);
		table = (WnlTableView) findChildView(R.id.wnlTableView);
		// The time and title views are looked up on the activity rather than among this page's own
		// children.
		WnlTimeView timeView = activity.findViewById(R.id.wnlTimeView);
		WnlTitleView titleView = getActivity().findViewById(R.id.wnlTitleView);
		this.title = titleView;
		Wnl12HourView hour = (Wnl12HourView) findChildView(R.id.wnl12HourView);
		helper = new WnlDispatcher(table, titleView, timeView, hour);
		helper.refresh(true, 0, 0, 0, 0);
	}

	@Override
	public void onShow() {
		super.onShow();
		helper.start();
	}

	@Override
	public void onHide() {
		super.onHide();
		helper.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		helper.stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		helper.stop();
		helper = null;
	}

	@Override
	public void onClick(View sender) {
		switch (sender.getId()) {
		case R.id.wnlTimeView:
			showToday(true);
			break;
		case R.id.wnlTitleView: {
			// Passing this as the listener sends the picked date back to onPicked.
			DatePickerView dialog = new DatePickerView(getActivity(), this, title, Localizer.translate("返回今天"));
			dialog.switchCalendar(true, false);
			DayVo dayVo = table.getSelectedDayVo();
			int[] date = new int[]{dayVo.year, dayVo.month, dayVo.day};
			dialog.setDate(true, date);
			dialog.show();
			break;
		}
		default:
			super.onClick(sender);
			break;
		}
	}
}
