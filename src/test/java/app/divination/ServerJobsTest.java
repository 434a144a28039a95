/*
 * Exercises SplashActivity's start flow (permission request, upload of unsynced records, the
 * newer-version prompt and a repeated start), the place screen's locate button, and the me tab's
 * update check and account binding, all against the HTTP server that TestSupport.server() returns.
 * It also holds the static helpers that RecordsTest reuses. dialogView finds a view in the latest
 * showing dialog by its text. writeRecord and localFile write and read yitong/ypqm.txt on external
 * storage. serverRecords posts to keli/download.do, and tab clicks a tab icon. Tests that raise
 * the served version to 2, or install a SecurityManager, restore both in finally, since the server
 * and System outlive each test.
 */
package app.divination;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.UUID;

import app.AppGlobals;
import app.util.DeviceInfo;
import util.HttpUtils;
import yt.ypqm.storage.KeLiRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up, update, locate and me-tab jobs against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /** The app keeps the main screen and the records in statics: each test starts as a fresh process would. */
    @Before
    public void freshProcess() throws Exception {
        TestSupport.server();
        // If a MainActivity from an earlier test were still recorded here, a new splash would skip
        // straight to main, as secondStartGoesStraightToMain shows.
        AppGlobals.currentActivity = null;
        KeLiRepository.records = null;
    }

    /** Online start: the unsynced record goes up (keli/add.do), is marked synced in the file, then the main screen opens; without phone-state access the device id falls back. */
    @Test
    public void startUploadsUnsyncedRecordThenOpensMain() throws Exception {
        // The written record has syncTag false, so the start has one record to upload.
        String id = writeRecord("李四");
        // With phone-state access denied, DeviceInfo.getDeviceId must take its fallback.
        // serverRecords derives the id through the same call, so the lookup matches the upload.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        assertNotNull(TestSupport.start());
        assertTrue(serverRecords().contains(id));
        // The file must now show the record as synced, not just the server holding it.
        assertTrue(localFile().contains("\"syncTag\":true"));
    }

    /** Without the permissions the start asks for them, and goes on once they are granted. */
    @Test
    public void startAsksPermissionsThenContinues() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        TestSupport.grantPermissions();
        // A fresh int array is all zeros, which is PackageManager.PERMISSION_GRANTED for every
        // requested permission.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        Intent[] next = new Intent[1];
        // The one-element array lets the polling lambda hand the found intent back out. Intents
        // without a component are skipped until the one naming an activity arrives.
        TestSupport.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }

    /** Offline start: main screen without a request (else the newer version would prompt and the record go up). */
    @Test
    public void offlineStartOpensMainWithoutServer() throws Exception {
        String id = writeRecord("李四");
        // Version 2 would show the update prompt on an online start. The finally block puts 1 back
        // for the other tests.
        TestSupport.server().setServedVersion(2);
        try {
            // A null active network makes the start offline, so it must reach main without
            // uploading, which the next assert checks on the server.
            shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            assertNotNull(TestSupport.start());
            assertFalse(serverRecords().contains(id));
        } finally {
            TestSupport.server().setServedVersion(1);
        }
    }

    /** A start while the main screen lives goes straight to it. */
    @Test
    public void secondStartGoesStraightToMain() {
        TestSupport.start();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No permission grant or wait is needed here. The splash hands over to main during setup
        // and finishes itself.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** Newer version on the server: its prompt; download fetches the file and starts the install intent (exit trapped). */
    @Test
    public void newerVersionPromptDownloadsAndStartsInstall() throws Exception {
        // The current SecurityManager is kept so finally can put it back after trapExit replaced
        // it.
        SecurityManager before = System.getSecurityManager();
        try {
            Activity splash = startWithPrompt();
            assertNotNull(dialogView("versionCode 2"));
            trapExit();
            dialogView("下载更新").performClick();
            Intent[] install = new Intent[1];
            TestSupport.waitFor(() -> (install[0] = shadowOf(splash).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            // The install intent points at a content URI under the app.divination.fileprovider
            // authority, naming ytypqm.apk in the app's files directory.
            assertEquals("content://app.divination.fileprovider/files/ytypqm.apk", install[0].getData().toString());
            byte[] apk = Files.readAllBytes(new File(splash.getFilesDir(), "ytypqm.apk").toPath());
            // ISO-8859-1 maps each byte to one char. The file must begin with "PK", the zip
            // signature that an APK starts with.
            assertTrue(new String(apk, StandardCharsets.ISO_8859_1).startsWith("PK"));
        } finally {
            System.setSecurityManager(before);
            TestSupport.server().setServedVersion(1);
        }
    }

    /** "Download in browser" on the update prompt opens the server's download address, then exits (trapped). */
    @Test
    public void browserDownloadOpensDownloadAddress() throws Exception {
        SecurityManager before = System.getSecurityManager();
        try {
            Activity splash = startWithPrompt();
            trapExit();
            // Here the exit happens inside the click, so checkExit's SecurityException comes out
            // of performClick. The browser intent was already started before it.
            assertThrows(SecurityException.class, () -> dialogView("浏览器下载").performClick());
            Intent view = shadowOf(splash).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://127.0.0.1:" + TestSupport.server().getPort() + "/download/ytypqm.apk", view.getDataString());
        } finally {
            System.setSecurityManager(before);
            TestSupport.server().setServedVersion(1);
        }
    }

    /** "Continue" on the update prompt goes on to the main screen. */
    @Test
    public void declinedUpdateContinuesToMain() throws Exception {
        // No SecurityManager is installed, since "继续使用" leads to main without exiting.
        try {
            Activity splash = startWithPrompt();
            dialogView("继续使用").performClick();
            Intent[] next = new Intent[1];
            TestSupport.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
            assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        } finally {
            TestSupport.server().setServedVersion(1);
        }
    }

    /** Locate with a GPS fix: longitude, latitude and the server's name of the place. */
    @Test
    public void locateFillsCoordinatesAndPlaceName() {
        InputPlaceActivity place = openPlace();
        ShadowLocationManager lm = shadowOf((LocationManager) place.getSystemService(Context.LOCATION_SERVICE));
        // Only GPS is enabled, so the GPS fix below is the one the screen must use.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        place.findViewById(R.id.locationService).performClick();
        // The fix carries the fixed coordinates from location(). The place name comes from the
        // server, so the wait polls until placeView shows it.
        lm.simulateLocation(location(LocationManager.GPS_PROVIDER));
        TestSupport.waitFor(() -> "上海市徐汇区".equals(text(place, R.id.placeView)));
        assertEquals("121.44", text(place, R.id.jingView));
        assertEquals("31.19", text(place, R.id.weiView));
    }

    /** With the network provider on, network and passive updates are added after 15 s and their fix is used. */
    @Test
    public void locateTakesNetworkFixAfterDelay() {
        InputPlaceActivity place = openPlace();
        ShadowLocationManager lm = shadowOf((LocationManager) place.getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        place.findViewById(R.id.locationService).performClick();
        // The passive listener appears only after the delay. Simulating a fix before then would
        // reach only the listeners registered at that moment.
        TestSupport.waitFor(() -> !lm.getLocationUpdateListeners(LocationManager.PASSIVE_PROVIDER).isEmpty());
        lm.simulateLocation(location(LocationManager.NETWORK_PROVIDER));
        TestSupport.waitFor(() -> "上海市徐汇区".equals(text(place, R.id.placeView)));
        assertEquals("121.44", text(place, R.id.jingView));
    }

    /** Me tab, check for update with nothing newer on the server. */
    @Test
    public void updateCheckReportsNoNewVersion() {
        MainActivity main = TestSupport.start();
        tab(main, 4);
        // The served version is 1 here, so the check must end in the "no new version" dialog.
        main.findViewById(R.id.update_software).performClick();
        TestSupport.waitFor(() -> dialogView(main.getString(R.string.no_software_new_version)) != null);
    }

    /** Me tab, bind account: WebActivity loads the server's page. */
    @Test
    public void bindAccountOpensServerPage() {
        MainActivity main = TestSupport.start();
        tab(main, 4);
        main.findViewById(R.id.bind_account).performClick();
        // The WebActivity is built from the intent main started, so it receives whatever extras
        // the bind button put there.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl();
        // The loaded URL must carry deviceId in its data parameter and a sign parameter.
        assertTrue(url, url.startsWith(AppConstants.BASE_URL + "/member/bindAccount/index.do?data=") && url.contains("deviceId") && url.contains("&sign="));
        // Fetching the same URL directly checks that the server answers it with the binding page.
        assertTrue(HttpUtils.get(web, url, "", 5000).contains("绑定账号"));
    }

    private static Activity startWithPrompt() throws Exception {
        // Callers must set the version back to 1 in finally. The grant lets the splash go on to
        // its version check without asking.
        TestSupport.server().setServedVersion(2);
        TestSupport.grantPermissions();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(() -> dialogView("下载更新") != null);
        return splash;
    }

    /** System.exit throws instead of ending the JVM (the app exits after handing over to the installer or browser). */
    private static void trapExit() {
        // Every other permission check passes, so only exit is blocked and putting the earlier
        // manager back in finally stays allowed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
    }

    /**
     * The place screen is built from the intent that a click on main's placeView started.
     */
    private static InputPlaceActivity openPlace() {
        MainActivity main = TestSupport.start();
        main.findViewById(R.id.placeView).performClick();
        return Robolectric.buildActivity(InputPlaceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * 121.44 and 31.19 are the values the locate tests expect in jingView and weiView.
     */
    private static Location location(String provider) {
        Location location = new Location(provider);
        location.setLongitude(121.44);
        location.setLatitude(31.19);
        return location;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The tests use index 0 for home, 1 for the records list and 4 for the me tab.
     */
    static void tab(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.tab_icon_container)).getChildAt(index).performClick();
    }

    /** The last view in the showing dialog whose text contains the given text (buttons come after the message). */
    static View dialogView(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        // A dismissed latest dialog counts as none, so this returns null once the dialog has
        // closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        }
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** Unsynced records (the n-th of category n) in the app's records file, as left by offline saves; returns the first id. */
    static String writeRecord(String... names) throws Exception {
        // The whole file is replaced, not appended to. With no names the array is empty, and
        // getJSONObject(0) throws a JSONException.
        JSONArray records = new JSONArray();
        for (String name : names) {
            // Each id is a random UUID with its dashes removed, so every call gives new ids.
            records.put(new JSONObject().put("id", UUID.randomUUID().toString().replace("-", "")).put("name", name)
                    .put("sex", 0).put("isYangLi", true).put("isLeapMonth", false).put("year", 1990).put("month", 5)
                    .put("day", 6).put("hour", 7).put("minute", 8).put("paiPanType", 0).put("longitude", 116.42)
                    .put("latitude", 39.93).put("type", records.length()).put("syncTag", false));
        }
        File file = new File(Environment.getExternalStorageDirectory(), "yitong/ypqm.txt");
        // Creates the yitong directory on a fresh external storage, so the write can succeed.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), records.toString().getBytes(StandardCharsets.UTF_8));
        return records.getJSONObject(0).getString("id");
    }

    static String localFile() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "yitong/ypqm.txt");
        // Returns the whole file as UTF-8 text. A missing file makes the read throw.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** This device's records on the server (keli/download.do), as JSON text. */
    static String serverRecords() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The request names only this device's id, computed the same way as the app's. The reply's
        // "data" field is returned as text.
        String body = new JSONObject().put("deviceId", DeviceInfo.getDeviceId(app)).toString();
        return new JSONObject(HttpUtils.post(app, AppConstants.SIGN_BASE_URL + "keli/download.do", body, 5000)).getString("data");
    }
}
