/*
 * Provides a year, month and day wheel picker that shows either the solar or the lunar calendar,
 * switched by a segment control, plus a panel for typing a year directly. The year wheel spans
 * values -4712 to 9999, with index = value + 4712 and value 0 standing for 1 BC. In solar mode the
 * month wheel has 12 fixed items; in lunar mode it reads lunarMonths, which must be reloaded
 * whenever the year changes. refreshWheels redraws the wheels below a changed one, and
 * getDateParts, getLunarDate and onConfirm turn wheel positions back into dates.
 */
package framework.picker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.contrarywind.view.WheelView;
import com.sevenheaven.segmentcontrol.SegmentControl;

import app.util.LunarCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.divination.R;
import app.divination.model.LunarDate;
import calendar.lunar.ChineseStrings;
import calendar.lunar.DateConverter;
import calendar.lunar.model.DateTime;
import calendar.lunar.model.LunarMonth;
import app.util.AppHelper;

/**
 * 日期选择器
 */
public class DatePickerView extends PickerViewBase {

    //月份是公历还是农历
    private boolean solar = true;
    //输入的是否为公元前年份
    private boolean inputBefore;
    //阴历月份列表
    private List lunarMonths = new ArrayList(0);
    //阴阳切换开关
    private SegmentControl calendarSwitch;

    /**
     * 构造函数
     */
    public DatePickerView(Context context, OnPickedListener listener, View attachedView, Object title) {
        super(context, R.layout.date_pickerview, listener, attachedView, title);
    }

    /**
     * 年份改变
     */
    private void setYear(int value) {
        // Lunar months depend on the year, so the list is reloaded before the wheels redraw.
        if (!solar) {
            lunarMonths = LunarCalendar.getLunarMonths(value);
        }
        // Example: value 2024 selects index 6736; value -4712 selects index 0.
        wheelViews[0].setCurrentItem(value + 4712);
        refreshWheels(0);
        refreshWheels(2);
    }

    /**
     * 当选择年份或月份改变后，其下的滚轮需要获取重新的数据来绘制界面
     */
    private void refreshWheels(int column) {
        if (column == 2) { //日已经改变了
            wheelViews[column].invalidate();
        } else if (solar) {
            wheelViews[column + 1].invalidate();
            if (column == 0) { //年改变 日也需要改变
                wheelViews[2].invalidate();
            }
        } else {
            if (column == 1) { //月改变 日也需要改变
                wheelViews[2].invalidate();
            } else { //年改变，月也是需要改变的
                // Reads the year from the wheel, so the year wheel must already be at its new
                // position.
                lunarMonths = LunarCalendar.getLunarMonths(getYearValue());
                wheelViews[1].invalidate();
                wheelViews[2].invalidate();
            }
        }
    }

    /**
     * 关闭自定义年份输入框
     */
    private void confirmYearInput(boolean ok) {
        EditText editText = (EditText)contentView.findViewById(R.id.inputView);
        if (ok) {
            // Text that does not parse becomes 0 and fails the range check, leaving the input
            // panel open after the toast. A year before the era maps as 1 - year, so 1 becomes 0
            // and 4713 becomes -4712, the first wheel item.
            int year = AppHelper.parseIntOrDefault(editText.getText().toString(), 0);
            //输入不合法
            if ((inputBefore && (year < 1 || year > 4713)) || (!inputBefore && (year < 1 || year > 9999))) {
                AppHelper.showToast(R.string.input_year_overflow_range);
                return;
            }
            //确定后年份已经改变
            setYear(inputBefore ? 1 - year : year);
        }
        // Restores the cancelable state that showYearInput turned off while the panel was shown.
        dialog.setCancelable(true);
        contentView.findViewById(R.id.inputYearDialog).setVisibility(View.GONE);
        contentView.findViewById(R.id.datePickerDialog).setVisibility(View.VISIBLE);
        //关闭输入法
        InputMethodManager imm = (InputMethodManager)(context.getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 显示自定义年份输入框
     */
    private void showYearInput(boolean before) {
        inputBefore = before;
        // Back-press cannot dismiss the dialog while the year input panel covers the wheels.
        dialog.setCancelable(false);
        contentView.findViewById(R.id.datePickerDialog).setVisibility(View.GONE);
        contentView.findViewById(R.id.inputYearDialog).setVisibility(View.VISIBLE);
        ((TextView)contentView.findViewById(R.id.inputTitleView)).setText(before ? R.string.input_gongyuan_before_year : R.string.input_gongyuan_after_year);
        ((TextView)contentView.findViewById(R.id.inputMessageView)).setText(before ? R.string.gongyuan_before_year_range : R.string.gongyuan_after_year_range);
        EditText editText = (EditText)contentView.findViewById(R.id.inputView);
        editText.setText("");
        editText.requestFocus();
        //弹出输入法
        InputMethodManager imm = (InputMethodManager)(context.getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.showSoftInput(editText, 0);
    }

    /**
     * 得到年份真正的数值
     */
    private int getYearValue() {
        return wheelViews[0].getCurrentItem() - 4712; //第0项对应-4712
    }

    /**
     * 点击title按钮，需要切换回今天的日期
     */
    @Override
    protected void onTitleClick(View view) {
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH) + 1;
        int date = today.get(Calendar.DATE);

        // Passes the current mode, so in lunar mode today's solar date is converted and the wheels
        // show the matching lunar date.
        setDate(solar, new int[]{ year, month, date });
    }

    /**
     * 绑定按钮
     */
    @Override
    protected void bindViews(ViewGroup contentView) {
        // Called at the end of the base constructor; every button here routes to onClick below.
        calendarSwitch = (SegmentControl)contentView.findViewById(R.id.calendarSwitchSegment);
        calendarSwitch.setOnClickListener(this);

        Button inputBeforeButton = (Button)contentView.findViewById(R.id.inputBeforeButton);
        inputBeforeButton.setOnClickListener(this);
        Button inputAfterButton = (Button)contentView.findViewById(R.id.inputAfterButton);
        inputAfterButton.setOnClickListener(this);

        Button okButton = (Button)contentView.findViewById(R.id.okInputButton);
        okButton.setOnClickListener(this);

        Button cancelButton = (Button)contentView.findViewById(R.id.cancelInputButton);
        cancelButton.setOnClickListener(this);
    }

    /**
     * 日期改变
     */
    @Override
    protected void onWheelScrolled(WheelView wheelView, int column, int itemIndex) {
        // A day change affects no other wheel, so only year and month moves refresh.
        if (column != 2) {
            refreshWheels(column);
        }
    }

    /**
     * 切换单选框选中的状态
     */
    public void switchCalendar(boolean solar, boolean recordDate) {
        //原来的日期
        int[] originalDate = recordDate ? getDateParts() : null;
        // The date is read with the old mode before the flag flips, since getDateParts interprets
        // the wheels by the current mode; setDate then shows those solar parts in the new mode.
        this.solar = solar;
        calendarSwitch.setSelectedIndex(solar ? 0 : 1);
        if (recordDate) {
            setDate(solar, originalDate);
        }
    }

    /**
     * 选中表示的日期
     */
    public void setDate(boolean solar, int[] dateParts) {
        // dateParts holds a solar year, 1-based month and 1-based day in both modes; the flag only
        // decides how the wheels show it.
        this.solar = solar;
        int year = dateParts[0];
        int month = dateParts[1];
        int day = dateParts[2];
        if (solar) {
            wheelViews[0].setCurrentItem(year + 4712); //year
            refreshWheels(1); //因为年份改变了，月份也更新了，需要重新设置月份绘制
            wheelViews[1].setCurrentItem(month - 1); //month
            if (year == 1582 && month == 10 && day > 4) {
                day -= 10; //公历改历，1582年10月5日至14日不存在，之后的日期向前移10天
            }
            // Example: 15 October 1582 becomes 5, so index 4 is selected.
            wheelViews[2].setCurrentItem(--day); //day
        } else {
            // Positions 0, 2, 4 and 5 of the returned array are used as the lunar year, the lunar
            // day, the month's index in the month list and the month list itself.
            Object[] args = LunarCalendar.solarToLunar(year, month, day);
            // Set before the refresh so the month and day wheels draw from this year's list.
            lunarMonths = (List)args[5];
            int lunarYear = (Integer)args[0];
            wheelViews[0].setCurrentItem(lunarYear + 4712); //year
            refreshWheels(1); //因为年份改变了，月份也更新了，需要重新设置月份绘制
            int lunarMonth = (Integer)args[4];
            // The index into lunarMonths is used directly, so a leap month, which has its own
            // entry in the list, gets its own position.
            wheelViews[1].setCurrentItem(lunarMonth); //month
            refreshWheels(2); //因为月份改变了，日也更新了，需要重新设置日绘制
            int lunarDay = (Integer)args[2];
            wheelViews[2].setCurrentItem(lunarDay - 1); //day
        }
    }

    /**
     * 滚轮项目的文字
     */
    @Override
    protected String formatItem(WheelView wheelView, int column, int itemIndex) {
        String text;
        switch (column) {
            case 0: { //年份
                // Labels skip year 0: index 4712 (value 0) shows -1年 and index 4713 (value 1)
                // shows 1年, while getYearValue returns the astronomical value.
                int year = itemIndex - 4713;
                if (year >= 0) {
                    year += 1;
                }
                text = year + "年";
                break;
            }
            case 1: { //月份
                // Lunar labels come from each LunarMonth's own label rather than a number.
                text = solar ? (itemIndex + 1) + "月" : ((LunarMonth)lunarMonths.get(itemIndex)).label;
                break;
            }
            default: { //日
                if (solar) {
                    int year = getYearValue();
                    int month = wheelViews[1].getCurrentItem() + 1;
                    int day = itemIndex + 1;
                    if (year == 1582 && month == 10) {
                        // For October 1582 the label comes from the dayNumbers table rather than
                        // index + 1, and getDateParts reads the same table.
                        day = LunarCalendar.dayNumbers[itemIndex];
                    }
                    text = day + "日";
                } else {
                    // Lunar days are named from dayNames by zero-based index.
                    text = ChineseStrings.dayNames[itemIndex];
                }
            }
        }
        return text;
    }

    /**
     * 选择了日期
     */
    @Override
    protected void onConfirm(View view) {
        if (solar) {
            int[] args = getDateParts();
            // Solar results are {true, int[]{year, month, day}}; lunar results are {false,
            // LunarDate}.
            notifyResult(new Object[]{ solar, args });
        } else {
            LunarDate lunarDate = getLunarDate();
            notifyResult(new Object[]{ solar, lunarDate });
        }
    }

    /**
     * 选中的日期
     */
    public int[] getDateParts() {
        int[] args;
        // In lunar mode the parts are the solar date computed by getLunarDate, so callers get a
        // solar date in both modes.
        if (solar) {
            //阳历
            int year = getYearValue();
            int month = wheelViews[1].getCurrentItem() + 1;
            int day = wheelViews[2].getCurrentItem() + 1;
            // The same October 1582 table used for labels turns the wheel index into the reported
            // day.
            if (year == 1582 && month == 10) {
                day = LunarCalendar.dayNumbers[day - 1];
            }
            args = new int[]{ year, month, day };
        } else {
            //阴历
            DateTime dt = getLunarDate().solarDate;
            args = new int[]{ dt.year, dt.month, dt.day };
        }
        return args;
    }

    /**
     * 选中的历史数据
     */
    public LunarDate getLunarDate() {
        //阴历年月日
        int year = getYearValue();
        // Month and day stay zero-based here: month indexes lunarMonths and day is an offset
        // within that month.
        int month = wheelViews[1].getCurrentItem();
        int day = wheelViews[2].getCurrentItem();
        //阳历日期
        LunarMonth lunarMonth = (LunarMonth)lunarMonths.get(month);
        // Adds the day offset to the month's julianDay; for example the third day (index 2) lands
        // two days after that value.
        DateTime dt = DateConverter.fromJulianDay(lunarMonth.julianDay + day); //阳历日期
        LunarDate lunarDate = new LunarDate();
        // The year is the wheel value, with 0 for 1 BC, not the label year.
        lunarDate.year = year;
        lunarDate.isLeapMonth = lunarMonth.isLeap;
        lunarDate.month = lunarMonth.month;
        lunarDate.day = day + 1;
        lunarDate.solarDate = dt; //阳历的日期
        return lunarDate;
    }

    /**
     * 滚轮的每一竖列的项数
     */
    @Override
    protected int getColumnSize(WheelView wheelView, int column) {
        // Field initializers run only after the base constructor returns, so lunarMonths is null
        // if the wheels ask for counts during construction, and every column then reports 0.
        if (lunarMonths == null) {
            return 0;
        } else {
            switch (column) {
                case 0:
                    return 14712; //从公元前4713年到公元9999年
                case 1:
                    return solar ? 12 : lunarMonths.size();
                default:
                    // The day count follows the month wheel's current position, which is why month
                    // changes must redraw the day wheel.
                    int month = wheelViews[1].getCurrentItem();
                    if (solar) {
                        return LunarCalendar.daysInMonth(getYearValue(), month + 1);
                    } else {
                        return ((LunarMonth)lunarMonths.get(month)).days;
                    }
            }
        }
    }

    /**
     * 点击按钮
     */
    @Override
    public void onClick(View view) {
        // Year input, calendar switch and input-panel buttons are handled here; ok, cancel and the
        // title fall through to the base class.
        switch (view.getId()) {
            case R.id.inputBeforeButton:
                showYearInput(true); //自定义年份输入框
                break;
            case R.id.calendarSwitchSegment:
                switchCalendar(calendarSwitch.getSelectedIndex() == 0, true); //切换阴阳
                break;
            case R.id.inputAfterButton:
                showYearInput(false); //自定义年份输入框
                break;
            case R.id.okInputButton:
                confirmYearInput(true); //关闭自定义年份输入框 并使用自定义的年份
                break;
            case R.id.cancelInputButton:
                confirmYearInput(false); //关闭自定义年份输入框，但不使用
                break;
            default:
                super.onClick(view); //关闭dialog并通过listener响应
        }
    }

}
