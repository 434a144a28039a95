package app.divination;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** The start command: from the launcher screen to the main screen with its home tab, printed. */
    @Test
    public void startShowsMainScreenWithHomeTab() throws Exception {
        TestSupport.server();
        MainActivity main = TestSupport.start();

        FrameLayout container = main.findViewById(R.id.tab_container);
        View home = container.getChildAt(container.getChildCount() - 1);
        assertEquals(R.id.tab_home, home.getId());
        TextView title = main.findViewById(R.id.navTitleView);
        assertEquals(main.getString(R.string.app_name), title.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_menu_button).getVisibility());
        assertNotNull(main.findViewById(R.id.tab_icon_container));

        StringBuilder screen = new StringBuilder("Main screen: ").append(title.getText()).append('\n');
        print(main.getWindow().getDecorView(), screen, "  ");
        System.out.println(screen);
    }

    private static void print(View view, StringBuilder out, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out, indent + "  ");
            }
        }
    }
}
