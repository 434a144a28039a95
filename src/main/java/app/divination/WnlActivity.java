/*
 * Calendar screen. onCreate wires the table, title and hour views to a WnlDispatcher and shows the
 * day from the "date" extra. Tapping the title opens a date picker on the selected day, and its
 * result, solar or lunar, is turned into a solar year, month and day for the table. The
 * return-to-today view jumps to the current date. The dispatcher is stopped when the window is
 * detached.
 */
package app.divination;

import android.os.Bundle;
import android.view.View;

import calendar.lunar.model.DayVo;

import framework.BaseActivity;
import framework.picker.DatePickerView;
import framework.picker.OnPickedListener;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import app.util.Localizer;

import wnl.Wnl12HourView;
import wnl.WnlDispatcher;
import wnl.WnlTableView;
import wnl.WnlTitleView;

import app.divination.model.LunarDate;

public class WnlActivity extends BaseActivity implements OnPickedListener {

    private void goToToday(boolean scrollToTop) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12, matching the other showDate
        // callers; March gives 2 + 1 = 3.
        int monthOfYear = calendar.get(Calendar.MONTH) + 1;
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        tableView.showDate(year, monthOfYear, dayOfMonth, scrollToTop);
    }

    @Override
    public void onPicked(View parent, Object[] result) {
        int[] dates;
        // When result[0] is true, result[1] is already an int array {year, month, day}. Otherwise
        // it is a LunarDate, and its solar date is used.
        if ((Boolean) result[0])
            dates = (int[]) result[1];
        else {
            LunarDate lunarDate = (LunarDate) result[1];
            dates = new int[]{lunarDate.solarDate.year, lunarDate.solarDate.month, lunarDate.solarDate.day};
        }

        tableView.showDate(dates[0], dates[1], dates[2], true);
    }

    @Override
    public void onClick(View v) throws UnsupportedEncodingException {
        switch (v.getId()) {
            case R.id.returnTodayView:
                goToToday(true);
                break;
            case R.id.wnlTitleView: {
                DatePickerView datePickerView =
                        new DatePickerView(this, this, titleView, Localizer.translate("返回今天"));
                datePickerView.switchCalendar(true, false);

                // The picker opens on the day currently selected in the table, passed as year,
                // month and day.
                DayVo selectedDayVo = tableView.getSelectedDayVo();
                datePickerView.setDate(true, new int[]{selectedDayVo.year, selectedDayVo.month, selectedDayVo.day});
                datePickerView.show();
            }
            break;
            default:
                super.onClick(v);
                break;
        }
    }

    private WnlTableView tableView;
    private WnlTitleView titleView;
    private WnlDispatcher dispatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wnl);

        tableView = (WnlTableView) findViewById(R.id.wnlTableView);

        titleView = (WnlTitleView) findViewById(R.id.wnlTitleView);
        Wnl12HourView wnlHourView = (Wnl12HourView) findViewById(R.id.wnl12HourView);

        dispatcher = new WnlDispatcher(tableView, titleView, null, wnlHourView);

        Bundle extras = getIntent().getExtras();
        // The "date" extra must be an int array of at least four items: year, month, day and hour.
        // A missing extra or a shorter array throws here.
        int year = ((int[]) extras.get("date"))[0];
        int monthOfYear = ((int[]) extras.get("date"))[1];
        int dayOfMonth = ((int[]) extras.get("date"))[2];
        int hourOfDay = ((int[]) extras.get("date"))[3];

        dispatcher.refresh(false, year, monthOfYear, dayOfMonth, hourOfDay);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The dispatcher is stopped after the base class has handled the detach.
        dispatcher.stop();
    }
}
