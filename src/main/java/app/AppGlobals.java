/*
 * A single static field shares the main screen Activity across the app's classes.
 */
package app;

import android.app.Activity;

public class AppGlobals {

	/**
	 * The main screen, set when it is created and cleared when it is destroyed. SplashActivity goes
	 * straight to it when this is set.
	 */
	public static Activity currentActivity;

}
