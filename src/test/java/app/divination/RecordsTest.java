/*
 * Drives the home screen's popup menu and the records list of MainActivity through Robolectric,
 * and checks each action against two places: the records file on external storage and this
 * device's records on the server. Both are read through ServerJobsTest's static helpers. Records
 * are seeded by writing the file with ServerJobsTest.writeRecord before the activity starts. The
 * private helpers pick a menu item by position, poll for a toast's exact text, and join the list
 * adapter's items into one string for substring checks.
 */
package app.divination;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.util.DeviceInfo;
import util.HttpUtils;
import yt.ypqm.storage.KeLiRepository;

import static app.divination.ServerJobsTest.dialogView;
import static app.divination.ServerJobsTest.localFile;
import static app.divination.ServerJobsTest.serverRecords;
import static app.divination.ServerJobsTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Saved records: the home menu (save, delete, sync) and the record list, local file and server side. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    @Before
    public void freshProcess() throws Exception {
        TestSupport.server();
    }

    /** Save: file and server hold it; delete after the confirm: both drop it; sync: the server's records fill the list. */
    @Test
    public void homeMenuSavesDeletesAndSyncs() throws Exception {
        MainActivity main = TestSupport.start();
        // Tab 1 holds the records list and tab 0 the home form. The list tab is shown once here
        // before the name and category are entered on home.
        tab(main, 1);
        tab(main, 0);
        ((EditText) main.findViewById(R.id.nameView)).setText("王小明");
        ((Spinner) main.findViewById(R.id.mingLiCategorySpinner)).setSelection(1);
        // Menu item 1 saves the draft. The helper returns only once the latest toast reads exactly
        // this text, so the checks below run after the save has finished.
        menu(main, 1, "保存课例成功！");
        // The new id is read from the static KeLiRepository.draft. It is then looked for as a
        // substring of the raw file text and the server's JSON text.
        String id = KeLiRepository.draft.id;
        assertTrue(localFile().contains(id));
        assertTrue(serverRecords().contains(id));

        // Item 2 deletes, but only after a confirm dialog, so no toast is awaited here. The OK
        // button is found in the latest dialog by its text.
        menu(main, 2, null);
        dialogView(main.getString(R.string.ok)).performClick();
        waitForToast(main.getString(R.string.delete_mingli_success));
        assertFalse(localFile().contains(id));
        assertFalse(serverRecords().contains(id));

        // This record exists only on the server. Its id is the deleted id with an "S" in front, so
        // it is a new one, and it only reaches the list if sync (item 3) pulls it down.
        String record = new JSONObject().put("id", "S" + id).put("name", "赵六").put("type", 0).toString();
        // The body carries the same device id the app computes, so the record is stored under this
        // device and the sync's download returns it.
        HttpUtils.post(main, AppConstants.SIGN_BASE_URL + "keli/add.do", "{\"deviceId\":\""
                + DeviceInfo.getDeviceId(RuntimeEnvironment.getApplication()) + "\",\"keLiArray\":[" + record + "]}", 5000);
        menu(main, 3, "同步成功！");
        // listText appends each adapter item's toString, so the name is found only if the
        // adapter's items contain it.
        assertTrue(listText(main).contains("赵六"));
    }

    /** A records file cut short (not valid JSON): the save reports its error and leaves the file as it was. */
    @Test
    public void saveKeepsAnUnreadableRecordsFile() throws Exception {
        // The file gets one unsynced record. It is then rewritten without its last character, the
        // closing ']' of the JSON array, so it no longer parses.
        ServerJobsTest.writeRecord("李四");
        String stored = localFile().substring(0, localFile().length() - 1);
        Files.write(new File(android.os.Environment.getExternalStorageDirectory(), "yitong/ypqm.txt").toPath(), stored.getBytes(StandardCharsets.UTF_8));
        MainActivity main = TestSupport.start();
        ((EditText) main.findViewById(R.id.nameView)).setText("王小明");
        ((Spinner) main.findViewById(R.id.mingLiCategorySpinner)).setSelection(1);
        // No toast is awaited, because the failure shows as a dialog. waitFor polls until
        // dialogView finds its message.
        menu(main, 1, null);
        TestSupport.waitFor(() -> dialogView("已存课例无法读取") != null);
        // The file must equal the truncated text exactly, so the failed save wrote nothing over
        // it.
        assertEquals(stored, localFile());
    }

    /** Tap opens a record into home; long-press deletes it on both sides; saving the opened draft stores it anew. */
    @Test
    public void listOpensAndLongPressDeletes() throws Exception {
        String id = ServerJobsTest.writeRecord("李四");
        MainActivity main = TestSupport.start();
        tab(main, 1);
        ListView list = main.findViewById(R.id.mingLiListView);
        // Rows appear asynchronously. The test waits for at least two child views and treats the
        // child at index 1 as the seeded record's row.
        TestSupport.waitFor(() -> list.getChildCount() > 1);
        View item = list.getChildAt(1);
        item.performClick();
        // A tap on the row loads the record into the home form, with its name in nameView.
        assertEquals("李四", ((EditText) main.findViewById(R.id.nameView)).getText().toString());

        // Back on the list tab, the same row View captured above is long-pressed. It then goes
        // through the same OK dialog and toast as the menu delete.
        tab(main, 1);
        item.performLongClick();
        dialogView(main.getString(R.string.ok)).performClick();
        waitForToast(main.getString(R.string.delete_mingli_success));
        assertFalse(listText(main).contains(id));
        assertFalse(localFile().contains(id));
        assertFalse(serverRecords().contains(id));

        tab(main, 0);
        menu(main, 1, "保存课例成功！");
        // Saving the opened draft after its record was deleted must give a different id, so the
        // old id is never reused.
        String newId = KeLiRepository.draft.id;
        assertNotEquals(id, newId);
        assertTrue(localFile().contains(newId));
        assertTrue(serverRecords().contains(newId));

        // Menu item 0 clears the form and resets the draft's id to null.
        menu(main, 0, null);
        assertEquals("", ((EditText) main.findViewById(R.id.nameView)).getText().toString());
        assertNull(KeLiRepository.draft.id);
    }

    /** The list narrows to the names holding the typed text (left with no row, it takes a drag), then to the chosen category. */
    @Test
    public void listFiltersByNameAndCategory() throws Exception {
        // writeRecord gives each record type equal to its index, so 李四 has type 0 and 王五 has type
        // 1.
        ServerJobsTest.writeRecord("李四", "王五");
        MainActivity main = TestSupport.start();
        tab(main, 1);
        TestSupport.waitFor(() -> listText(main).contains("李四") && listText(main).contains("王五"));
        EditText search = main.findViewById(R.id.searchMingLiTextView);
        search.setText("李");
        // The name filter is asserted right after setText, with no wait, so it must apply
        // synchronously.
        assertFalse(listText(main).contains("王五"));
        assertTrue(listText(main).contains("李四"));
        // No row matches this text. The drag on the now empty list has no assertion, so this step
        // only checks that the drag raises nothing. The waitFor calls with an always-true
        // condition surround it.
        search.setText("无此名");
        TestSupport.waitFor(() -> true);
        CalendarTest.touch(main.findViewById(R.id.mingLiListView), 50, 50, 0, 200);
        TestSupport.waitFor(() -> true);

        search.setText("");
        ((Spinner) main.findViewById(R.id.queryMingLiCategorySpinner)).setSelection(2);
        TestSupport.waitFor(() -> !listText(main).contains("李四"));
        assertTrue(listText(main).contains("王五"));
    }

    /**
     * Opens the popup from the home menu button and clicks the item at that position in the latest
     * ListPopupWindow. With a null toast it returns right after the click.
     */
    private static void menu(MainActivity main, int item, String toast) {
        main.findViewById(R.id.home_menu_button).performClick();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(item);
        if (toast != null) {
            waitForToast(toast);
        }
    }

    private static void waitForToast(String text) {
        // Compares against the latest toast only, so an older toast with the same text that has
        // since been replaced does not satisfy the wait.
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String listText(MainActivity main) {
        ListAdapter adapter = ((ListView) main.findViewById(R.id.mingLiListView)).getAdapter();
        StringBuilder text = new StringBuilder();
        // A null adapter (list not built yet) yields an empty string rather than failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            text.append(adapter.getItem(i));
        }
        return text.toString();
    }
}
