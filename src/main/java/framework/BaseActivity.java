package framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import app.util.AppHelper;
import app.util.NotchUtil;
import app.util.PrefsStore;
import app.util.StatusBarUtil;
import app.divination.R;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public abstract class BaseActivity extends Activity {
	/**
	 * Forces simplified Chinese unless traditional was saved, so any other saved value also gives
	 * simplified. Resources are updated only when the locale differs.
	 */
	public static void applyLocale(Context context) {
		Locale locale = Locale.CHINA;
		String local = PrefsStore.getLocalLanguage(context);
		if (Locale.TRADITIONAL_CHINESE.toString().equals(local)) {
			locale = Locale.TRADITIONAL_CHINESE;
		}
		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();

		if (!locale.equals(configuration.locale)) {
			configuration.locale = locale;
			resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		}
	}

	public void onClick(View view) throws UnsupportedEncodingException {
		switch (view.getId()) {
			case R.id.backView:
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppHelper.context = getApplicationContext();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reapplied after every configuration change so that the forced locale stays in place.
		super.onConfigurationChanged(newConfig);
		applyLocale(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		AppHelper.installCrashHandler();
		// The locale is applied before inflating so that the layout picks up strings in the chosen
		// language.
		applyLocale(this);
		super.setContentView(layoutResID);
		//状态栏适配
		StatusBarUtil.applyStatusBar(this);
		View navigator = this.findViewById(R.id.navigator);
		if (navigator != null) {
			int paddingTop = StatusBarUtil.getStatusBarHeight(this);
			// Without a notch, the status-bar padding drops to 70%, truncated to int, so 80 px
			// becomes 56.
			if (!NotchUtil.hasNotch(this)) {
				paddingTop *= 0.7;
			}
			navigator.setPadding(navigator.getPaddingLeft(), paddingTop, navigator.getPaddingRight(), navigator.getPaddingBottom());
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// The request code is also passed as an extra so that the started activity can read it.
		intent.putExtra("requestCode", requestCode);
		super.startActivityForResult(intent, requestCode);
	}
}
