/*
 * Robolectric UI tests of the calendar screens: the calendar tab in MainActivity, WnlActivity
 * opened on a given date, its date-picker dialog with the lunar switch, and the BannerImageView
 * pager. Views are driven with synthetic MotionEvents through touch and pick, and
 * TestSupport.waitFor is called before the title, cells and hour strip are read. The helpers find
 * views by child index, so they depend on the layout's child order. The title's children 0 and 1
 * are its text lines, and a cell's children 1 and 2 hold the lunar day and the festival or term.
 */
package app.divination;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.contrarywind.view.WheelView;
import com.sevenheaven.segmentcontrol.SegmentControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import calendar.lunar.ChineseStrings;
import framework.BannerImageView;
import wnl.WnlCellView;
import wnl.WnlTableView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    @Before
    public void server() throws Exception {
        TestSupport.server();
    }

    /** The calendar tab opens on today with lunar days and terms, its clock ticks only while it shows, swipes move by month and year, the title's date picker moves to its month, the today button returns. */
    @Test
    public void calendarTabShowsTodaySwipesAndTicks() throws Exception {
        MainActivity main = TestSupport.start();
        ViewGroup icons = main.findViewById(R.id.tab_icon_container);
        // Tab icons are addressed by index: 2 opens the calendar tab and 0 switches away from it.
        main.onClick(icons.getChildAt(2));
        TestSupport.waitFor(() -> true);
        WnlTableView table = main.findViewById(R.id.wnlTableView);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1. The trailing newline stops day 1 from
        // matching titles for days 10 to 19.
        String today = now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月" + now.get(Calendar.DAY_OF_MONTH) + "日\n";
        assertTrue(title(main), title(main).startsWith(today));
        assertEquals(now.get(Calendar.DAY_OF_MONTH), table.getSelectedDayVo().day);
        int lunarDays = 0;
        int terms = 0;
        // Only days 1 to 28 are checked, since every month has them. At least 20 of these must
        // show a lunar day name; the rest may show a month name such as 正月. At least one must show
        // a solar term.
        for (int day = 1; day <= 28; day++) {
            lunarDays += Arrays.asList(ChineseStrings.dayNames).contains(text(cell(table, day), 1)) ? 1 : 0;
            terms += Arrays.asList(ChineseStrings.solarTerms).contains(text(cell(table, day), 2)) ? 1 : 0;
        }
        assertTrue(lunarDays >= 20);
        assertTrue(terms >= 1);

        TextView clock = (TextView) ((ViewGroup) main.findViewById(R.id.wnlTimeView)).getChildAt(1);
        String time = clock.getText().toString();
        // Waiting for the text to change shows that the clock ticks while the tab is visible.
        TestSupport.waitFor(() -> !clock.getText().toString().equals(time));
        main.onClick(icons.getChildAt(0));
        TestSupport.waitFor(() -> true);
        String stopped = clock.getText().toString();
        Thread.sleep(1500);
        TestSupport.waitFor(() -> true);
        // After 1.5 s with the tab hidden, the text must be unchanged.
        assertEquals(stopped, clock.getText().toString());
        main.onClick(icons.getChildAt(2));

        int[] ym = {now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1};
        // Each row is dx, dy, years moved, months moved. Swiping up moves to the next month and
        // down to the previous one; swiping left moves to the next year and right to the previous
        // one.
        int[][] swipes = {{0, -300, 0, 1}, {0, 300, 0, -1}, {-300, 0, 1, 0}, {300, 0, -1, 0}};
        for (int[] s : swipes) {
            touch(table, table.getWidth() / 2f, table.getHeight() / 2f, s[0], s[1]);
            TestSupport.waitFor(() -> true);
            // A count of months from year 0. For example, year 2024 month 12 gives 2024*12 + 11 =
            // 24299; one more month gives 24300, which is 2025 month 1.
            int months = ym[0] * 12 + ym[1] - 1 + s[2] * 12 + s[3];
            assertTrue(title(main), title(main).startsWith(months / 12 + "年" + (months % 12 + 1) + "月"));
            ym[0] = months / 12;
            ym[1] = months % 12 + 1;
        }
        main.onClick(main.findViewById(R.id.wnlTitleView));
        Dialog picker = ShadowDialog.getLatestDialog();
        // The month wheel counts from 0, so item ym[1] % 12 is the month after the shown one, and
        // December wraps to January of the same year.
        pick(picker.findViewById(R.id.wheelView2), ym[1] % 12);
        picker.findViewById(R.id.ok).performClick();
        TestSupport.waitFor(() -> true);
        assertTrue(title(main), title(main).startsWith(ym[0] + "年" + (ym[1] % 12 + 1) + "月"));
        // Tapping the time view returns the calendar to today.
        main.onClick(main.findViewById(R.id.wnlTimeView));
        TestSupport.waitFor(() -> true);
        assertTrue(title(main).startsWith(today));
        // Leaving the tab stops its clock, which would otherwise tick on into the next tests.
        main.onClick(icons.getChildAt(0));
    }

    /** WnlActivity opens on the chart's date with its festival and term cells (a week-day festival too) and its whole title; tapping a day updates the title and the hour strip. */
    @Test
    public void wnlActivityOpensOnDateAndSelectsDay() throws Exception {
        TestSupport.start();
        WnlActivity wnl = openWnl(2024, 2, 10);
        WnlTableView table = wnl.findViewById(R.id.wnlTableView);
        ViewGroup hours = wnl.findViewById(R.id.wnl12HourView);
        // Child 0 holds the solar date. Child 1 holds the lunar year, the month with its length
        // (小) and the day, then on a second line the year, month and day pillars.
        assertEquals("2024年2月10日\n2024年正月小初一\n甲辰年丙寅月甲辰日", title(wnl));
        // On the first day of the lunar month the lunar-day child shows the month name 正月, and the
        // festival child shows 春节.
        assertEquals("正月 春节", text(cell(table, 10), 1) + " " + text(cell(table, 10), 2));
        assertEquals("廿五 立春", text(cell(table, 4), 1) + " " + text(cell(table, 4), 2));
        // Hour child 0 is the 子 hour, with the stem above the branch.
        assertEquals("甲\n子", ((TextView) hours.getChildAt(0)).getText().toString());
        // The opening time of 9:30 falls in the 巳 hour, which is child 5 when 子 counts as 0.
        assertTrue(hours.getChildAt(5).isSelected());

        View cell = cell(table, 11);
        // The tap lands 2 px inside the cell: x is taken from the cell's left within its row and y
        // from the row's top.
        touch(table, cell.getLeft() + 2, ((View) cell.getParent()).getTop() + 2, 0, 0);
        TestSupport.waitFor(() -> true);
        assertEquals("2024年2月11日\n2024年正月小初二\n甲辰年丙寅月乙巳日", title(wnl));
        assertEquals("丙\n子", ((TextView) hours.getChildAt(0)).getText().toString());
        // Child 12 is a second 子 hour: twelve stems on from 丙 gives 戊.
        assertEquals("戊\n子", ((TextView) hours.getChildAt(12)).getText().toString());
        // Astronomical year -100 is shown as 公元前101年.
        assertTrue(title(openWnl(-100, 3, 1)).startsWith("公元前101年3月1日\n"));
        WnlActivity may = openWnl(2024, 5, 12);
        // 12 May 2024 is the second Sunday of May, and its festival child shows the week-based
        // festival 母亲节.
        assertEquals("母亲节", text(cell(may.findViewById(R.id.wnlTableView), 12), 2));
        ViewGroup mayTitle = may.findViewById(R.id.wnlTitleView);
        // The title must be at least as tall as its two text children stacked.
        assertTrue(mayTitle.getHeight() >= mayTitle.getChildAt(0).getHeight() + mayTitle.getChildAt(1).getHeight());
    }

    /** The title opens the date picker on the selected day; its lunar switch turns 2024-02-10 into 正月初一 and back, and a lunar day picked is shown. */
    @Test
    public void titleOpensDatePickerWithLunarMode() throws Exception {
        TestSupport.start();
        WnlActivity wnl = openWnl(2024, 2, 10);
        wnl.findViewById(R.id.wnlTitleView).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        WheelView[] wheels = {picker.findViewById(R.id.wheelView1), picker.findViewById(R.id.wheelView2), picker.findViewById(R.id.wheelView3)};
        SegmentControl lunar = picker.findViewById(R.id.calendarSwitchSegment);
        // Wheel items count from 0. The year wheel starts at -4712, so 2024 is item 6736; month 2
        // is item 1 and day 10 is item 9.
        assertEquals(Arrays.asList(2024 + 4712, 1, 9), items(wheels));
        // The switch goes lunar, solar, lunar. In lunar mode the date reads as 正月初一, items 0 and
        // 0, and the year item stays the same.
        for (int mode : new int[] {1, 0, 1}) {
            lunar.setSelectedIndex(mode);
            lunar.performClick();
            assertEquals(mode == 0 ? Arrays.asList(2024 + 4712, 1, 9) : Arrays.asList(2024 + 4712, 0, 0), items(wheels));
        }
        // Item 14 in lunar mode is day 十五 of 正月, which falls on 2024-02-24.
        pick(wheels[2], 14);
        picker.findViewById(R.id.ok).performClick();
        TestSupport.waitFor(() -> true);
        assertTrue(title(wnl), title(wnl).startsWith("2024年2月24日\n2024年正月小十五"));
    }

    /** The banner lays out a page added late, plays on after a drag its parent took over, stops playing when told, and snaps back its last page dragged slowly partway. */
    @Test
    public void bannerPagesPlayAndSnap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        LinearLayout points = new LinearLayout(activity);
        // The indicator shares the banner's parent, carries the bannerIndicatorView id, and gets
        // one child per page.
        points.setId(R.id.bannerIndicatorView);
        BannerImageView banner = new BannerImageView(activity);
        parent.addView(points);
        parent.addView(banner);
        for (int i = 0; i < 3; i++) {
            points.addView(new View(activity));
            banner.addView(new View(activity));
            // The content is set after the second page, so the third page is added to a banner
            // that is already laid out. Its left edge must still land at twice the width.
            if (i == 1) {
                activity.setContentView(parent);
                TestSupport.waitFor(() -> true);
            }
        }
        TestSupport.waitFor(() -> true);
        assertEquals(2 * banner.getWidth(), banner.getChildAt(2).getLeft());

        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL}) {
            // A down, a 50 px downward move and a cancel, which is what the banner receives when
            // its parent takes the gesture.
            banner.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, action == MotionEvent.ACTION_DOWN ? 10 : 60, 0));
        }
        // After main-looper time with auto-play on, and more time with it off, the banner must be
        // on its last page, index 2.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        banner.setAutoPlayed(false);
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        banner.computeScroll();
        assertEquals(2, banner.getItemIndex());
        // Down, two moves of 30 px a second apart, up.
        for (int i = 0; i < 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // x goes 100, 130, 160, 160. That is 60 px to the right at about 30 px/s, far less
            // than a page, so the release must snap back to the last page.
            banner.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, action, 100 + Math.min(i, 2) * 30, 10, 0));
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        banner.computeScroll();
        // Snapping back leaves the scroll at the last page's offset, twice the width.
        assertEquals(2 * banner.getWidth(), banner.getScrollX());
    }

    static WnlActivity openWnl(int year, int month, int day) {
        // The date extra holds year, month, day, hour, minute and second; 9:30 selects the 巳 hour.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WnlActivity.class).putExtra("date", new int[] {year, month, day, 9, 30, 0});
        WnlActivity wnl = Robolectric.buildActivity(WnlActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> true);
        return wnl;
    }

    /** Scrolls the wheel to the item: the tap on the middle row reports it to the picker. */
    private static void pick(WheelView wheel, int item) {
        wheel.setCurrentItem(item);
        touch(wheel, 10, wheel.getHeight() / 2f, 0, 0);
    }

    private static java.util.List<Integer> items(WheelView[] wheels) {
        return Arrays.asList(wheels[0].getCurrentItem(), wheels[1].getCurrentItem(), wheels[2].getCurrentItem());
    }

    private static String title(Activity activity) {
        ViewGroup title = activity.findViewById(R.id.wnlTitleView);
        // child 1 itself contains a newline, so the result has three lines.
        return text(title, 0) + "\n" + text(title, 1);
    }

    static String text(View group, int child) {
        return ((TextView) ((ViewGroup) group).getChildAt(child)).getText().toString();
    }

    /** The cell showing the day of the shown month. */
    static WnlCellView cell(WnlTableView table, int day) {
        // Rows are the table's children and cells are the rows' children. Cells without a DayVo
        // are skipped, and the first cell showing the day is returned.
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                WnlCellView cell = (WnlCellView) row.getChildAt(c);
                if (cell.getDayVo() != null && cell.getDayVo().day == day) {
                    return cell;
                }
            }
        }
        throw new AssertionError("no day " + day);
    }

    /** A touch on the view from (x, y) moving quickly by (dx, dy): a tap when both are 0, else a fling. */
    static void touch(View view, float x, float y, float dx, float dy) {
        // Down, then halfway after 20 ms, then at the end after 40 ms. A 300 px move therefore
        // runs at 7500 px/s, which reads as a fling.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }
}
