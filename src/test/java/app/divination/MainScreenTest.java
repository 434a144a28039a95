/*
 * Checks the main screen: switching tabs by their icons, the exit dialog on back, and the checks
 * the home menu makes before saving. Each test starts from the test server set up before it and a
 * new MainActivity. dialogText() and findText() walk a dialog's view tree depth first, reading
 * text or finding a view by its text. Both have package access, so other tests in the package can
 * use them.
 */
package app.divination;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.util.NotchUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Before
    public void server() throws Exception {
        TestSupport.server();
    }

    /** Each tab icon shows its page alone, its title (the calendar tab its own title bar) and the menu button only at home. */
    @Test
    public void tabsSwitchWithTitlesAndMenuButton() throws Exception {
        MainActivity main = TestSupport.start();
        ViewGroup icons = main.findViewById(R.id.tab_icon_container);
        FrameLayout container = main.findViewById(R.id.tab_container);
        TextView title = main.findViewById(R.id.navTitleView);
        int[] ids = {R.id.tab_home, R.id.tab_mingli, R.id.tab_wnl, R.id.tab_library, R.id.tab_me};
        int[] titles = {R.string.app_name, R.string.tab_mingli, 0, R.string.tab_library, R.string.tab_me};
        // Tabs are visited from 1 to 4 with home last, so every page gets built and the screen
        // ends where it started.
        for (int i : new int[] {1, 2, 3, 4, 0}) {
            icons.getChildAt(i).performClick();
            TestSupport.waitFor(() -> true);
            // The shown page is expected to be the container's last child.
            View top = container.getChildAt(container.getChildCount() - 1);
            assertEquals(ids[i], top.getId());
            for (int c = 0; c < container.getChildCount(); c++) {
                // Only the top page is visible, and only the tapped icon is selected.
                assertEquals(container.getChildAt(c) == top, container.getChildAt(c).getVisibility() == View.VISIBLE);
                assertEquals(c == i, icons.getChildAt(c).isSelected());
            }
            // The calendar tab, index 2, hides the shared title and shows wnlTitleView instead.
            // For that reason its titles entry of 0 is never read.
            assertEquals(i != 2, title.getVisibility() == View.VISIBLE);
            assertEquals(i == 2, main.findViewById(R.id.wnlTitleView).getVisibility() == View.VISIBLE);
            if (i != 2) {
                assertEquals(main.getString(titles[i]), title.getText().toString());
            }
            assertEquals(i == 0, main.findViewById(R.id.home_menu_button).getVisibility() == View.VISIBLE);
        }
        // Five children after visiting five tabs means no page was added a second time.
        assertEquals("each page is made once", 5, container.getChildCount());
        assertFalse("a screen without a display cutout has no notch", NotchUtil.hasNotch(main));
    }

    /** Back shows the exit dialog with the asset's text; its return button only closes the dialog. */
    @Test
    public void backShowsExitDialogWithAssetText() throws Exception {
        MainActivity main = TestSupport.start();
        // Only the key-down event is sent, and that alone opens the dialog.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String asset;
        try (InputStream in = main.getAssets().open("ad_text_exit.txt")) {
            // The text is trimmed before the check so the file's surrounding whitespace or final
            // line break can't cause a mismatch.
            asset = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(dialog.isShowing());
        assertTrue(dialogText(dialog).contains(asset.trim()));
        // The button is found by its label. Its click closes only the dialog, and the activity
        // keeps running.
        findText(dialog.getWindow().getDecorView(), "返回系统").performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
    }

    /** Saving from the home menu refuses an empty name, a one-character name and no category, each with its message. */
    @Test
    public void homeRefusesEmptyShortNameAndNoCategory() throws Exception {
        MainActivity main = TestSupport.start();
        EditText name = main.findViewById(R.id.nameView);
        // Each case pairs a typed name with the expected message. The third name is valid, so the
        // refusal there comes from the category, which was never selected.
        String[][] cases = {{"", "姓名不能为空！"}, {"张", "姓名不能少于2个汉字！"}, {"张三", "请选择课例分类！"}};
        for (String[] c : cases) {
            name.setText(c[0]);
            main.findViewById(R.id.home_menu_button).performClick();
            // Item 1 of the menu's popup list is the save action.
            shadowOf(main.getApplication()).getLatestListPopupWindow().performItemClick(1);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertTrue(dialogText(dialog), dialogText(dialog).contains(c[1]));
            // Each dialog is dismissed so the next case reads a newly shown latest dialog.
            dialog.dismiss();
        }
    }

    /** All texts of a dialog's views, one a line. */
    static String dialogText(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            // Buttons are TextViews too, so their labels are part of the collected text.
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The first view under root that shows the text. */
    static View findText(View root, String text) {
        // contentEquals compares against any CharSequence, so styled text matches by its
        // characters alone.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // The search is pre-order with children in index order, and the first match wins.
                // It returns null when no view shows the text.
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
