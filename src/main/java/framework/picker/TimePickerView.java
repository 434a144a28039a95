/*
 * Picks hour, minute and second on three wheels where each item index equals its value, starting
 * from the anchor's HH:MM:SS text and writing the chosen time back to it as zero-padded text on
 * confirm.
 */
package framework.picker;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.contrarywind.view.WheelView;

import yt.ypqm.almanac.CalendarData;

import java.util.Calendar;

/**
 * 时间选择器
 */
public class TimePickerView extends PickerViewBase {

    /**
     * Item counts per column, so the highest values are 23, 59 and 59.
     */
    private static final int[] MAX_VALUES = { 24, 60, 60 };
    /**
     * CalendarData.mode chooses one of these strings and the column picks its character, e.g.
     * column 1 item 5 is 5 followed by the second character.
     */
    private static final String[] UNIT_SUFFIXES = { "时分秒", "時分秒" };

    /**
     * 时间选择器构造器
     */
    public TimePickerView(Context context, OnPickedListener listener, TextView anchorView, Object title) {
        super(context, null, listener, anchorView, title);
        //时间
        String[] values = anchorView.getText().toString().split(":");
        // The anchor text must hold three colon-separated integers, each within its wheel's range.
        int index = -1;
        for (WheelView wheelView : wheelViews) {
            index++;
            wheelView.setCurrentItem(Integer.parseInt(values[index]));
        }
    }

    /**
     * 点击title按钮，需要切换回当前时间
     */
    @Override
    protected void onTitleClick(View view) {
        Calendar today = Calendar.getInstance();
        wheelViews[0].setCurrentItem(today.get(Calendar.HOUR_OF_DAY));
        wheelViews[1].setCurrentItem(today.get(Calendar.MINUTE));
        wheelViews[2].setCurrentItem(today.get(Calendar.SECOND));
    }

    /**
     * 某一项数值的文字
     */
    @Override
    protected String formatItem(WheelView wheelView, int column, int itemIndex) {
        String unit = UNIT_SUFFIXES[CalendarData.mode];
        return Integer.toString(itemIndex) + unit.charAt(column);
    }

    /**
     * 选择时间完毕
     */
    @Override
    protected void onConfirm(View view) {
        // Wheel positions are the values themselves, so no conversion is needed.
        int hour = wheelViews[0].getCurrentItem();
        int minute = wheelViews[1].getCurrentItem();
        int second = wheelViews[2].getCurrentItem();
        //显示文字
        String result = String.format("%02d:%02d:%02d", hour, minute, second);
        if (anchorView instanceof TextView) {
            ((TextView)anchorView).setText(result);
        }
        //返回数据
        notifyResult(new Object[]{ hour, minute, second });
    }

    /**
     * 某一行的项目数量
     */
    @Override
    protected int getColumnSize(WheelView wheelView, int column) {
        return MAX_VALUES[column];
    }
}
