/*
 * Starts the app. onCreate initialises shared data and shows a loading animation, then runs a
 * chain of background tasks told apart by message code. Code 100 fetches signed parameters and
 * offers an update when upgradeTag is set, code 110 uploads stored records, and code 201 opens
 * MainActivity and finishes. Each step's onPostExecute schedules the next one, and without a
 * network the chain starts at 201 after a short delay.
 */
package app.divination;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;
import android.widget.ImageView;

import app.util.AppHelper;

import framework.BaseActivity;
import framework.TaskCallback;
import framework.TaskRunner;

import java.util.ArrayList;
import java.util.List;

import text.LunarText;

import org.json.JSONException;
import org.json.JSONObject;

import app.AppGlobals;
import app.util.DialogUtils;
import app.util.JsonUtils;
import app.util.NetworkUtil;
import app.util.ScreenUtils;

import yt.sysparam.SysParam;
import yt.ypqm.almanac.CalendarData;
import yt.ypqm.storage.KeLiRepository;

public class SplashActivity extends BaseActivity implements TaskCallback {
    /**
     * JSON from step 100. onPostExecute checks its result value before acting on any message code.
     */
    private JSONObject result;
    private long startTime;
    /**
     * Running sum of all delays requested through scheduleMessage, counted from startTime.
     */
    private long totalDelay = 0;

    /**
     * Delays add up from the activity's start, not from now, and the wait is reduced by the time
     * already elapsed. For example, asking for 1000 ms when 400 ms have passed and no earlier
     * delay was set gives 600 ms. The value can be zero or negative when earlier steps ran late.
     */
    private void scheduleMessage(int what, long delay) {
        totalDelay += delay;
        long actual = totalDelay - (System.currentTimeMillis() - startTime);
        TaskRunner.startTask(this, this, what, actual, false);
    }

    /**
     * A request code of 0 means a plain start with no result expected.
     */
    private void startActivityAndMaybeFinish(Class<?> activityClass, int requestCode, boolean finish) {
        Intent intent = new Intent(this, activityClass);
        if (requestCode == 0) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestCode);
        }

        if (finish) {
            finish();
        }
    }

    @Override
    public void onPreExecute(Message msg) {
        WebView webView = new WebView(this);
        String webPath = "file:///android_asset/index.html";
        AppHelper.configureWebView(webView, true);
        webView.loadUrl(webPath);
    }

    @Override
    public boolean onComplete(Message msg, Exception error) {
        return false;
    }

    @Override
    public void doInBackground(Message msg) throws JSONException {
        switch (msg.what) {
            case 100:
                try {
                    // Any failure to fetch is replaced by a result of 2, which onPostExecute takes
                    // as going straight to MainActivity.
                    result = ServerSigner.fetchSignedParams(this, false, null);
                } catch (Exception ex) {
                    result = new JSONObject();
                    result.put("result", 2);
                    result.put("msg", "ok");
                    result.put("upgradeTag", 0);
                }
                break;

            case 110:
                KeLiRepository.uploadRecords(this, true);
                break;
        }
    }

    @Override
    public void onRetryCancelled(Message msg) {
    }

    @Override
    public void onPostExecute(Message msg) throws JSONException {
        // A negative value shows the server message and ends the chain. A value of 2 skips the
        // remaining steps. Any other value, including a missing one read as 0, continues by
        // message code.
        int value = JsonUtils.getIntOrDefault(result, "result", 0);
        if (value < 0) {
            DialogUtils.showAlertDialog(this, R.string.error, result.get("msg"), R.string.ok, null, null, null, null);
        } else if (value == 2) {
            startActivityAndMaybeFinish(MainActivity.class, 0, true);
        } else {
            switch (msg.what) {
                case 100:
                    // When an update is offered, the chain does not go on from here.
                    if (result.getInt("upgradeTag") != 0) {
                        String downloadPath = JsonUtils.getStringOrDefault(result, "downloadPath", null);
                        ApkUpdater apkUpdater = new ApkUpdater(this, downloadPath);
                        String upgradeMsg = JsonUtils.getStringOrDefault(result, "upgradeMsg", null);
                        apkUpdater.showUpdatePrompt(this, upgradeMsg);
                    } else {
                        scheduleMessage(110, 0);
                    }
                    break;

                case 110:
                    scheduleMessage(201, 0);
                    break;

                case 201:
                    startActivityAndMaybeFinish(MainActivity.class, 0, true);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 110:
                scheduleMessage(201, 1000);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.currentActivity = this;
        startTime = System.currentTimeMillis();

        ScreenUtils.loadDisplayMetrics(this);

        setContentView(R.layout.activity_splash);

        CalendarData.initialize(this);
        SysParam.init(this);
        AboutActivity.initialize(this);

        KeLiRepository.loadRecords();

        LunarText.initialize();

        ImageView loadingView = (ImageView) findViewById(R.id.loadingView);
        DialogUtils.startLoadingAnimation(this, loadingView);

        // Runs after the shared initialisation above. If a current activity is already recorded,
        // the splash goes straight to MainActivity.
        if (AppGlobals.currentActivity != null) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        // The chain starts here only when requestMissingPermissions returns true; otherwise it
        // starts only from onRequestPermissionsResult.
        if (AppHelper.requestMissingPermissions(this)) {
            if (!NetworkUtil.isNetworkConnected(this)) {
                TaskRunner.startTask(this, this, 201, 250, false);
            } else {
                TaskRunner.startTask(this, this, 100, 0, false);
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Permissions and grant results are walked in parallel by index. Denied names are
            // joined into an error dialog and no task starts. When every permission is granted,
            // the chain starts at step 100 without checking the network.
            List<String> deniedPermissions = new ArrayList<>(permissions.length);
            int permissionIndex = -1;
            for (int grantResult : grantResults) {
                permissionIndex++;
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permissions[permissionIndex]);
                }
            }

            if (deniedPermissions.size() > 0) {
                String unGrantedSet = AppHelper.joinResourceStrings(this, deniedPermissions);
                String error = getString(R.string.not_permission_granted, unGrantedSet);
                AppHelper.showErrorDialog(this, error);
            } else {
                TaskRunner.startTask(this, this, 100, 0, false);
            }

            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
