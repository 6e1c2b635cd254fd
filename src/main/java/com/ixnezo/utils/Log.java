package com.ixnezo.utils;

/**
 * Named loggers of the app: Log.Activity.d("..."), Log.CLib.e("..."), ... each writes to
 * android.util.Log with its own name as the tag.
 */
public class Log {

	public static final Logger Activity = new Logger("Activity");
	public static final Logger AirPlug = new Logger("AirPlug");
	public static final Logger Annotation = new Logger("Annotation");
	public static final Logger CLib = new Logger("CLib");
	public static final Logger CLibService = new Logger("CLibService");
	public static final Logger File = new Logger("File");
	public static final Logger Http = new Logger("Http");

	public static class Logger {
		private final String tag;

		Logger(String tag) {
			this.tag = tag;
		}

		public void d(String msg) {
			android.util.Log.d(tag, String.valueOf(msg));
		}

		public void e(String msg) {
			android.util.Log.e(tag, String.valueOf(msg));
		}

		public void i(String msg) {
			android.util.Log.i(tag, String.valueOf(msg));
		}
	}
}
