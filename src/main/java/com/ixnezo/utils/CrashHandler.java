/*
 * One shared handler is installed as the process-wide default for uncaught exceptions. init must
 * run first: it sets the context that saving needs and remembers the previous handler. Each crash
 * is written, optionally posted, then passed to that previous handler.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.os.Bundle;

import com.ixnezo.http.HttpPacket;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches an exception no thread handled: writes its stack trace to a file in the app's files
 * folder "crash" (crash_yyyyMMdd_HHmmss.log), uploads it (PostDebugInfo) when Config.SENDCRASH_LOG
 * is on, then hands it to the system's handler, which ends the app as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler _instance = null;

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static synchronized CrashHandler getInstance() {
		if (_instance == null)
			_instance = new CrashHandler();
		return _instance;
	}

	private CrashHandler() {
	}

	public void init(Context context) {
		this.context = context;
		// Saved before being replaced, so a crash still reaches the previous handler, which ends
		// the process.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The report is saved first because the default handler normally kills the process.
		saveCrashInfo(thread, ex);
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}

	private void saveCrashInfo(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("thread: " + thread.getName());
		ex.printStackTrace(pw);
		pw.close();
		String text = sw.toString();
		Log.Activity.e(text);
		try {
			File dir = new File(context.getFilesDir(), "crash");
			// mkdirs returns false when the folder already exists; if the folder truly cannot be
			// made, the file open below throws into the catch.
			dir.mkdirs();
			String name = "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".log";
			FileOutputStream fos = new FileOutputStream(new File(dir, name));
			fos.write(text.getBytes("utf-8"));
			fos.close();
		} catch (Exception e) {
			// A failed write only prints its trace, so the upload and the system handler still
			// run.
			e.printStackTrace();
		}
		if (Config.SENDCRASH_LOG) {
			HttpPacket pkt = HttpPacket.clone(context, "PostDebugInfo", null);
			if (pkt != null) {
				Bundle b = new Bundle();
				b.putString("data", text);
				pkt.makeSendBuffer(b);
				pkt.SendRequest("POST");
			}
		}
	}
}
