package com.lorretia.cash;

import android.content.Context;

import java.io.File;

/**
 * 崩溃收集: writes each uncaught exception to its own report file in the app's files/crash folder,
 * then hands the crash on to the handler that was installed before.
 */
public class AppCR implements Thread.UncaughtExceptionHandler {

	private final Context context;
	private final boolean isWrite;
	private final Thread.UncaughtExceptionHandler defaultHandler;

	private AppCR(Context context, boolean isWrite) {
		this.context = context;
		this.isWrite = isWrite;
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * @param isWrite false installs the handler without writing reports
	 */
	public static void init(Context context, boolean isWrite) {
		Thread.setDefaultUncaughtExceptionHandler(new AppCR(context, isWrite));
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		if (isWrite) {
			File folder = new File(context.getFilesDir(), "crash");
			folder.mkdirs();
			CrashReportData.produce(thread, throwable, context).writeToFile(
					new File(folder, CrashReportData.getCurrentTime() + ".txt"));
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, throwable);
		}
	}
}
