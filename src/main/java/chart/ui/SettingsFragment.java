/*
 * Settings page that turns button clicks into actions: a signed account-binding web page,
 * SetupActivity started for result 8000, an update check, a language chooser and the about screen.
 * The update check runs as task 100. Its doInBackground always leaves a JSON object in msg.obj,
 * which onPostExecute turns into an error, a no-update notice or an update prompt. Choosing a
 * different language stores it and shows a prompt that exits the app.
 */
package chart.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import app.util.AppHelper;
import app.util.DeviceInfo;
import app.util.DialogUtils;
import app.util.JsonUtils;
import app.util.NetworkUtil;
import app.util.PrefsStore;
import app.util.StringUtils;

import framework.BasePage;
import framework.TaskCallback;
import framework.TaskRunner;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.divination.AboutActivity;
import app.divination.ApkUpdater;
import app.divination.R;
import app.divination.ServerSigner;
import app.divination.SetupActivity;
import app.divination.WebActivity;

import util.HttpUtils;

import yt.ypqm.almanac.CalendarData;

public class SettingsFragment extends BasePage implements DialogInterface.OnClickListener, View.OnClickListener, AdapterView.OnItemClickListener, TaskCallback {
	/**
	 * Task code that onClick(DialogInterface, int) restarts when a dialog's positive button is
	 * pressed.
	 */
	private int pendingRequest;

	private void openBindAccount() {
		String query = DeviceInfo.buildRequestJson(activity, 1, null, false);
		Intent intent = new Intent(activity, WebActivity.class);
		String url = app.divination.AppConstants.BASE_URL + "/member/bindAccount/index.do";
		try {
			// If signing throws, the page opens without a query string.
			url += "?" + HttpUtils.sign(query);
		} catch (UnsupportedEncodingException e) {
		}
		intent.putExtra("WEB_URL", url);
		activity.startActivity(intent);
	}

	private void checkUpdate() {
		// The && short-circuits, so permissions are only requested when the network check passes.
		if (NetworkUtil.checkNetworkOrWarn(getActivity(), false)
			&& AppHelper.requestMissingPermissions(getActivity())) {
			TaskRunner.startTask(getActivity(), this, 100,
				0L, false);
		}
	}

	private void openAbout() {
		Intent intent = new Intent(activity, AboutActivity.class);
		activity.startActivity(intent);
	}

	private void chooseLanguage() {
		// CalendarData.mode is passed as the checked entry, and the pick comes back through
		// onItemClick.
		DialogUtils.showSingleChoiceDialog(activity, R.string.choose_language_title, R.array.language_list, CalendarData.mode, this, true);
	}

	@Override
	public void onPreExecute(Message msg) {
	}

	@Override
	public boolean onComplete(Message msg, Exception error) {
		return false;
	}

	@Override
	public void doInBackground(Message msg) throws JSONException {
		switch (msg.what) {
		case 100: {
			JSONObject response;
			try {
				response = ServerSigner.fetchSignedParams(getActivity(), false, null);
			} catch (Exception error) {
				// Any failure becomes a result of -1 carrying the exception message, so
				// onPostExecute always finds the same fields.
				response = new JSONObject();
				response.put("result", -1);
				response.put("msg", error.getMessage());
			}
			msg.obj = response;
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onPostExecute(Message msg) throws JSONException {
		switch (msg.what) {
		case 100: {
			JSONObject data = (JSONObject) msg.obj;
			String msgText = JsonUtils.getStringOrDefault(data, "msg", null);
			// Only a result of 1 counts as success; a -1 from a failed fetch shows its message in
			// an error dialog.
			if (data.getInt("result") != 1) {
				DialogUtils.showAlertDialog(activity, R.string.error, msgText, R.string.ok, null, null, null, null);
			} else {
				int tag = JsonUtils.getIntOrDefault(data, "upgradeTag", 0);
				// An upgradeTag of 0, or no tag at all, means there is no newer version.
				if (tag == 0) {
					DialogUtils.showAlertDialog(activity, R.string.prompt, R.string.no_software_new_version, R.string.ok, null, null, null, null);
				} else {
					String downloadPath = JsonUtils.getStringOrDefault(data, "downloadPath", null);
					ApkUpdater updater = new ApkUpdater(getActivity(), downloadPath);
					String upgradeMsg = JsonUtils.getStringOrDefault(data, "upgradeMsg", null);
					updater.showUpdatePrompt(this, upgradeMsg);
				}
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onRetryCancelled(Message msg) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Other buttons only dismiss the dialog.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			int nextRequest = pendingRequest;
			TaskRunner.startTask(activity, this, pendingRequest, 0L, true);
		}
	}

	@Override
	public void onClick(View sender) {
		switch (sender.getId()) {
		case R.id.bind_account:
			openBindAccount();
			break;
		case R.id.setup: {
			Intent intent = new Intent(activity, SetupActivity.class);
			activity.startActivityForResult(intent, 8000);
			break;
		}
		case R.id.update_software:
			checkUpdate();
			break;
		case R.id.choose_language:
			chooseLanguage();
			break;
		case R.id.about:
			openAbout();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View itemView, int pos, long id) {
		// The list's tag is expected to hold the dialog the list sits in, and that dialog is
		// closed before the choice is applied.
		Dialog dialog = (Dialog) (parent.getTag());
		dialog.dismiss();
		String lang;
		// Position 0 maps to Locale.CHINA, giving zh_CN, and any other position maps to
		// Locale.TRADITIONAL_CHINESE, giving zh_TW.
		if (pos == 0) {
			lang = Locale.CHINA.toString();
		} else {
			lang = Locale.TRADITIONAL_CHINESE.toString();
		}
		String current = PrefsStore.getLocalLanguage(activity);
		// Choosing the language already stored changes nothing and shows no prompt.
		if (!StringUtils.isEqual(lang, current)) {
			PrefsStore.setLocalLanguage(activity, lang);
			// The app exits once the prompt is confirmed so the new language takes effect
			DialogUtils.showAlertDialog(activity, R.string.prompt, R.string.switch_language_sucessful, R.string.ok, new ExitAppListener(this), null, null, null);
		}
	}
}
