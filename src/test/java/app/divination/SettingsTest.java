/*
 * Checks the me tab's settings screen, the language switch, the about page, ViewUtils' id lookup
 * and the crash handler. SetupActivity saves preferences, and a second SetupActivity instance
 * reads them back. MainActivity rebuilds its two category spinners when it receives the setup
 * result. The language test saves a choice in PrefsStore and verifies it by starting fresh
 * activities. It then switches back to index 0, so the simplified texts hold again when it ends.
 */
package app.divination;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import app.util.PrefsStore;
import app.util.ViewUtils;
import framework.radio.UIRadioGroupView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Before
    public void server() throws Exception {
        TestSupport.server();
    }

    /** The me tab's preferences save and read back, and the category lists of the home and records tabs refresh. */
    @Test
    public void preferencesSaveReadBackAndCategoriesRefresh() throws Exception {
        MainActivity main = TestSupport.start();
        ViewGroup icons = main.findViewById(R.id.tab_icon_container);
        // The records tab is opened before the me tab, so its category spinner exists among those
        // checked after the result.
        icons.getChildAt(1).performClick();
        icons.getChildAt(4).performClick();
        main.findViewById(R.id.setup).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // MainActivity starts the setup screen for a result with request code 8000. The same
        // intent is fed back through receiveResult below.
        assertEquals(8000, started.requestCode);

        Activity setup = Robolectric.buildActivity(SetupActivity.class, started.intent).setup().get();
        // These are the defaults: ziShiOption off, kePanAheadMinute5 on. Both are then flipped so
        // the read-back shows a change.
        assertFalse(((CheckBox) setup.findViewById(R.id.ziShiOptionCheckbox)).isChecked());
        assertTrue(((CheckBox) setup.findViewById(R.id.kePanAheadMinute5Checkbox)).isChecked());
        ((CheckBox) setup.findViewById(R.id.ziShiOptionCheckbox)).setChecked(true);
        ((CheckBox) setup.findViewById(R.id.kePanAheadMinute5Checkbox)).setChecked(false);
        // This radio click is read back as selected value 1 of the xunshouLuo5gongShowStarView
        // group.
        setup.findViewById(R.id.showTianqinRadio).performClick();
        ((EditText) setup.findViewById(R.id.customTypeView)).setText("甲类\n乙类");
        // Save finishes the screen with RESULT_OK and the success toast.
        setup.findViewById(R.id.save).performClick();
        assertTrue(setup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        assertEquals(main.getString(R.string.save_setup_sucessful), ShadowToast.getTextOfLatestToast());

        // A new instance with no intent shows the stored values, not the defaults.
        Activity again = Robolectric.buildActivity(SetupActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.ziShiOptionCheckbox)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.kePanAheadMinute5Checkbox)).isChecked());
        assertEquals(1, ((UIRadioGroupView) again.findViewById(R.id.xunshouLuo5gongShowStarView)).getSelectedIntValue());
        assertEquals("甲类\n乙类", ((EditText) again.findViewById(R.id.customTypeView)).getText().toString());

        // After the result each spinner holds 3 entries: one entry ahead of the two custom lines,
        // so "乙类" is at position 2.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        for (int id : new int[] {R.id.mingLiCategorySpinner, R.id.queryMingLiCategorySpinner}) {
            Spinner spinner = main.findViewById(id);
            assertEquals(3, spinner.getCount());
            assertEquals("乙类", spinner.getItemAtPosition(2));
        }
    }

    /** The language choice is saved, the restart prompt shows, and the next start shows the resources' texts in that script. */
    @Test
    public void languageChoiceIsSaved() throws Exception {
        MainActivity main = TestSupport.start();
        Dialog list = chooseLanguage(main, 1);
        // Picking an item closes the language list before the restart prompt appears.
        assertFalse(list.isShowing());
        assertEquals(Locale.TRADITIONAL_CHINESE.toString(), PrefsStore.getLocalLanguage(main));
        assertTrue(MainScreenTest.dialogText(ShadowDialog.getLatestDialog()).contains(main.getString(R.string.switch_language_sucessful)));

        // Any newly built activity takes the saved locale into its configuration.
        Activity next = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(Locale.TRADITIONAL_CHINESE, next.getResources().getConfiguration().locale);

        // The last text is checked as the calendar's solar term on 2024-03-05; the others are
        // looked up on the main screen.
        assertTexts(TestSupport.start(), "性別", "分類", "真太陽時", "時家排盤", "課例", "萬年曆", "書庫", "驚蟄");
        // Switching back to index 0 lets the simplified texts hold again for the rest of the run.
        chooseLanguage(TestSupport.start(), 0);
        assertTexts(TestSupport.start(), "性别", "分类", "真太阳时", "时家排盘", "课例", "万年历", "书库", "惊蛰");
    }

    private static Dialog chooseLanguage(MainActivity main, int item) {
        ((ViewGroup) main.findViewById(R.id.tab_icon_container)).getChildAt(4).performClick();
        main.findViewById(R.id.choose_language).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        ((ListView) list.findViewById(R.id.listView1)).performItemClick(null, item, item);
        return list;
    }

    /** The main screen shows the labels, and the calendar shows the last text as 2024-03-05's solar term. */
    private static void assertTexts(MainActivity main, String... texts) {
        // All but the last text are looked up on main's view tree; the loop stops one short for
        // that reason.
        for (int i = 0; i < texts.length - 1; i++) {
            assertNotNull(texts[i], MainScreenTest.findText(main.getWindow().getDecorView(), texts[i]));
        }
        WnlActivity wnl = CalendarTest.openWnl(2024, 3, 5);
        // The cell and text indices are the ones CalendarTest's helpers take for the 5th's solar
        // term.
        assertEquals(texts[texts.length - 1], CalendarTest.text(CalendarTest.cell(wnl.findViewById(R.id.wnlTableView), 5), 2));
    }

    /** About opens its page from the me tab. */
    @Test
    public void aboutOpensFromMeTab() throws Exception {
        MainActivity main = TestSupport.start();
        ((ViewGroup) main.findViewById(R.id.tab_icon_container)).getChildAt(4).performClick();
        main.findViewById(R.id.about).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        Activity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertNotNull(about.findViewById(R.id.copyrightView));
    }

    /** A click on a view without an id is routed by the id of the nearest enclosing view that has one. */
    @Test
    public void clickedViewIdClimbsToTheWindowView() {
        // SetupActivity serves only as a Context for the views built below.
        Activity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        FrameLayout window = new FrameLayout(setup);
        window.setId(R.id.save);
        FrameLayout inner = new FrameLayout(setup);
        View view = new View(setup);
        inner.addView(view);
        window.addView(inner);
        // The view and inner have no id, so the lookup must climb two levels to reach window's
        // R.id.save.
        assertEquals(R.id.save, ViewUtils.getViewId(view));
    }

    /** An uncaught exception goes through the handler that a screen installs, writes the error log file and reaches the earlier handler. */
    @Test
    public void crashWritesErrorLog() throws Exception {
        TestSupport.start();
        Throwable[] passedOn = new Throwable[1];
        // The recorder is set before SetupActivity is built, so the screen's handler finds it as
        // the earlier handler and passes the exception on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn[0] = ex);
        Robolectric.buildActivity(SetupActivity.class).setup();
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("crash test");
        });
        worker.start();
        // The uncaught handler runs on the worker before it ends, so after join the log file and
        // passedOn are already written.
        worker.join();
        // listFiles returns null if the directory was never created, which fails the test with a
        // NullPointerException.
        File[] logs = new File(Environment.getExternalStorageDirectory(), "sampleapp").listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().startsWith("error"));
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("IllegalStateException: crash test"));
        assertEquals("crash test", passedOn[0].getMessage());
    }
}
