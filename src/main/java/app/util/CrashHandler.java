package app.util;

class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Only writes the log and does not pass the exception on to any earlier handler.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		AppHelper.saveErrorLog(ex);
	}

}
