package app.util;

class CrashHandler implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler defaultHandler;

	CrashHandler(Thread.UncaughtExceptionHandler defaultHandler) {
		this.defaultHandler = defaultHandler;
	}

	/**
	 * Writes the log, then passes the exception on to the earlier handler, which ends the process.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		AppHelper.saveErrorLog(ex);
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}

}
