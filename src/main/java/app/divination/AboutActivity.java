package app.divination;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import framework.BaseActivity;
import app.util.ScreenUtils;

/**
 * 关于本系统界面
 */
@TargetApi(23)
public class AboutActivity extends BaseActivity
{
	/**
	 * adjustCopyrightSize reads the screen width from ScreenUtils, so the metrics are loaded here.
	 */
	public static void initialize(Activity activity)
	{
		ScreenUtils.loadDisplayMetrics(activity);
	}
	
	public static void adjustCopyrightSize(Activity activity)
	{
		// Only screens 480 px wide or narrower get the smaller 10sp text; wider screens keep the
		// size set in the layout. This reads ScreenUtils.displayMetrics, so the metrics must
		// already have been loaded.
		if(ScreenUtils.displayMetrics.widthPixels <= 480)
		{
			TextView textView = (TextView)activity.findViewById(R.id.copyrightView);
			textView.setTextSize(10f);
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        adjustCopyrightSize(this);
    }
}
