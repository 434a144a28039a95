/*
 * Drives the date, time, year and city pickers as a user would, then checks what reaches the home
 * tab's buttons and the draft in KeLiRepository. pick() sets a picker dialog's three wheels and
 * taps each one; typeYear() goes through the year dialog. The year wheel's items start at year
 * -4712, so the item is always year + 4712, while month and day items count from 0. Each test
 * starts from the test server set up before it and a new MainActivity.
 */
package app.divination;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.contrarywind.view.WheelView;
import com.sevenheaven.segmentcontrol.SegmentControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.divination.model.CalendarDateTime;
import yt.ypqm.storage.KeLiRepository;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    @Before
    public void server() throws Exception {
        TestSupport.server();
    }

    /** The date picker returns a solar date and the time picker a time into the home tab's buttons and the draft. */
    @Test
    public void solarDateAndTimeIntoHomeButtons() throws Exception {
        MainActivity main = TestSupport.start();
        Button date = main.findViewById(R.id.dateView);
        date.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Items 6736, 1 and 28 are 2024, February (item 1) and day 29 (item 28), the leap day.
        pick(picker, 2024 + 4712, 1, 28);
        picker.findViewById(R.id.ok).performClick();
        assertEquals("公历2024-02-29", date.getText().toString());

        Button time = main.findViewById(R.id.timeView);
        time.performClick();
        // The time wheels take hour, minute and second as their own values: 13, 45 and 30.
        pick(ShadowDialog.getLatestDialog(), 13, 45, 30);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals("13:45:30", time.getText().toString());
        CalendarDateTime draft = KeLiRepository.draft;
        // The draft takes the date from the first dialog and the time from the second.
        assertArrayEquals(new int[] {2024, 2, 29, 13, 45, 30}, draft.toFieldArray());
    }

    /** Lunar mode with the year typed in the year dialog returns a leap-month date; reopening shows it again. */
    @Test
    public void lunarLeapMonthWithTypedYear() throws Exception {
        MainActivity main = TestSupport.start();
        Button date = main.findViewById(R.id.dateView);
        date.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        SegmentControl calendarSwitch = picker.findViewById(R.id.calendarSwitchSegment);
        // Index 1 of the switch is the lunar calendar.
        calendarSwitch.setSelectedIndex(1);
        calendarSwitch.performClick();
        // The year is typed through the inputAfterButton dialog, on the AD side, before the wheels
        // are turned.
        typeYear(picker, R.id.inputAfterButton, "2023");
        // In lunar 2023 the month wheel lists 闰二月 right after 二月, so item 2 is the leap month. Day
        // item 4 is 初五.
        pick(picker, 2023 + 4712, 2, 4);
        picker.findViewById(R.id.ok).performClick();

        assertEquals("农历2023年闰二月初五", date.getText().toString());
        CalendarDateTime draft = KeLiRepository.draft;
        assertTrue(draft.isLeapMonth);
        // The same day as a solar date is 2023-03-26.
        assertArrayEquals(new int[] {2023, 3, 26}, draft.toSolarDate());

        date.performClick();
        picker = ShadowDialog.getLatestDialog();
        // When reopened, the picker shows the stored lunar date on the same wheel items.
        assertEquals(2023 + 4712, ((WheelView) picker.findViewById(R.id.wheelView1)).getCurrentItem());
        assertEquals(2, ((WheelView) picker.findViewById(R.id.wheelView2)).getCurrentItem());
        assertEquals(4, ((WheelView) picker.findViewById(R.id.wheelView3)).getCurrentItem());
    }

    /** The year dialog refuses a year out of range and takes a year BC. */
    @Test
    public void yearDialogRefusesOutOfRangeAndTakesYearBc() throws Exception {
        MainActivity main = TestSupport.start();
        Button date = main.findViewById(R.id.dateView);
        date.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Year 4714 BC would be year -4713, one below the first wheel item at -4712. A toast
        // refuses it, and the year dialog stays open for another try.
        typeYear(picker, R.id.inputBeforeButton, "4714");
        assertEquals(main.getString(R.string.input_year_overflow_range), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.inputYearDialog).getVisibility());
        ((EditText) picker.findViewById(R.id.inputView)).setText("100");
        picker.findViewById(R.id.okInputButton).performClick();
        // 100 BC is stored as -99, since year 0 is 1 BC, so the wheel item is -99 + 4712. Month
        // and day items 0 give 01-01.
        pick(picker, -99 + 4712, 0, 0);
        picker.findViewById(R.id.ok).performClick();
        assertEquals("公历公元前100-01-01", date.getText().toString());
        assertEquals(-99, KeLiRepository.draft.year);
    }

    /** The place page's city picker fills longitude and latitude; OK writes them to the draft and the home tab. */
    @Test
    public void cityPickerFillsCoordinatesAndOkWritesBack() throws Exception {
        MainActivity main = TestSupport.start();
        Button placeButton = main.findViewById(R.id.placeView);
        placeButton.performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The place page is started for a result with request code 101.
        assertEquals(101, started.requestCode);
        Activity place = Robolectric.buildActivity(InputPlaceActivity.class, started.intent).setup().get();
        place.findViewById(R.id.inputPlaceButton).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Province, city and district items 2, 1 and 2 give 江苏省苏州市昆山市 along with its coordinates.
        pick(picker, 2, 1, 2);
        picker.findViewById(R.id.ok).performClick();
        assertEquals("江苏省苏州市昆山市", ((EditText) place.findViewById(R.id.placeView)).getText().toString());
        assertEquals("120.98", ((EditText) place.findViewById(R.id.jingView)).getText().toString());
        assertEquals("31.38", ((EditText) place.findViewById(R.id.weiView)).getText().toString());

        place.findViewById(R.id.okButton).performClick();
        assertTrue(place.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(place).getResultCode());
        // The place page's OK writes the coordinates into the draft itself, before main receives
        // any result.
        assertEquals(120.98, KeLiRepository.draft.longitude, 0);
        assertEquals(31.38, KeLiRepository.draft.latitude, 0);
        // The result intent is empty, so the button's new text can only come from what the place
        // page already stored, not from the intent.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        assertEquals("江苏省苏州市昆山市(经:120.98 纬:31.38)", placeButton.getText().toString());
    }

    /** Opens the year dialog with the given button, types the year and confirms. */
    private static void typeYear(Dialog picker, int button, String year) {
        // inputBeforeButton opens the dialog for a year BC, and inputAfterButton opens it for a
        // year AD.
        picker.findViewById(button).performClick();
        ((EditText) picker.findViewById(R.id.inputView)).setText(year);
        picker.findViewById(R.id.okInputButton).performClick();
    }

    /** Turns the three wheels to the items, each ending in a tap as a person's scroll does. */
    private static void pick(Dialog picker, int... items) {
        int[] ids = {R.id.wheelView1, R.id.wheelView2, R.id.wheelView3};
        for (int i = 0; i < 3; i++) {
            WheelView wheel = picker.findViewById(ids[i]);
            wheel.setCurrentItem(items[i]);
            // The events land at mid height, where the wheel's selected item sits.
            float y = wheel.getHeight() / 2f;
            // Both events share time 0 and the same point, so together they form a tap rather than
            // a drag.
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, y, 0));
        }
    }
}
