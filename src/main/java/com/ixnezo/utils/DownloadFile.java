/*
 * Downloads one file from a URL on a background thread into a banner_imgs directory on external
 * storage, then notifies the caller's Handler. StartDownloadFile stores the URL, file name, alert
 * mode and handler in instance fields and starts a thread that runs startDownload, which reads
 * those fields. Because getInstance shares one instance, each new call replaces those fields. The
 * stop flag is false only while a download runs; a failed download shows an alert only in alert
 * mode.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFile {
	private Handler handler;
	private Context context;
	private String dowUrl;
	public final int DOWNLOAD_TYPE_ALERT = 1;
	public final int DOWNLOAD_TYPE_NO_ALERT = 2;
	private int down_type;
	private String FileName;
	/**
	 * True when idle; startDownload sets it to false on entry and back to true in finally.
	 */
	private boolean stop = true;
	private long serialNumber;
	private File downFile;

	/**
	 * The content length reported by the connection, or -1 when it is unknown.
	 */
	private int fileSize;
	/**
	 * The last read count; it ends at -1 after a complete copy.
	 */
	private int readSize;

	public boolean getStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	private static DownloadFile _instance = null;

	/**
	 * Creates the instance lazily on the first call and keeps that first context.
	 */
	public static DownloadFile getInstance(Context context) {
		if (_instance == null) {
			_instance = new DownloadFile(context);
		}
		return _instance;
	}

	public DownloadFile(Context context) {
		this.context = context;
		stop = true;

	}

	public void onSuccess(long rspLen) {

	}

	private void startDownload() {
		fileSize = 0;
		readSize = 0;
		stop = false;
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			URL myURL = new URL(dowUrl);
			URLConnection conn = myURL.openConnection();
			conn.connect();
			fileSize = conn.getContentLength();
			inputStream = conn.getInputStream();

			if (inputStream == null) {
				Log.Http.d(dowUrl + " Download error");
				throw new RuntimeException("stream is null");
			}
			FileUtils fileUtils = new FileUtils(context);
			// With no external storage nothing is written, and finally only closes the input
			// stream.
			if (fileUtils.hasSD()) {

				String savePathT = fileUtils.dirForApp() + "/banner_imgs/";
				fileUtils.createSDDir(savePathT);
				String savePath = savePathT + FileName;
				String Path = fileUtils.getSDPATH() + "/" + savePath;
				if (savePath == null || savePath.equals(""))
					return;
				try {
					outputStream = new FileOutputStream(new File(Path));
					// A 1 MiB buffer; each pass writes only the readSize bytes actually read.
					byte[] buf = new byte[1024 * 1024 * 1];
					while ((readSize = inputStream.read(buf)) != -1) {
						outputStream.write(buf, 0, readSize);
					}
					// Without a handler, the streams are closed in finally instead; setting them
					// to null here stops finally from closing them a second time.
					if (handler != null) {
						// close the file before telling the handler it is ready
						outputStream.close();
						inputStream.close();
						outputStream = null;
						inputStream = null;
						handler.sendEmptyMessage(1193046);
					}

				} catch (IOException e) {
					// Deletes the partial file so that a failed copy leaves nothing behind.
					fileUtils.deleteSDFile(savePath);
					e.printStackTrace();
				}
			}
		} catch (MalformedURLException e) {
			// The worker thread has no Looper, so one is prepared before the alert. The alert is
			// shown only for DOWNLOAD_TYPE_ALERT.
			Looper.prepare();
			if (down_type == DOWNLOAD_TYPE_ALERT)
				AlertToast.showAlert(context, context
						.getString(R.string.err_connection_fail));
			e.printStackTrace();
		} catch (IOException e) {
			Looper.prepare();
			if (down_type == DOWNLOAD_TYPE_ALERT)
				AlertToast.showAlert(context, context
						.getString(R.string.err_file_does_not_exist));
			e.printStackTrace();
		} catch (Exception e) {
			Looper.prepare();
			if (down_type == DOWNLOAD_TYPE_ALERT)
				AlertToast.showAlert(context, context
						.getString(R.string.err_connection_fail));
			e.printStackTrace();
		} finally {
			try {
				stop = true;
				if (outputStream != null) {
					outputStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void CreateDir(String dir) {
		File dirFile = new File(context.getFilesDir() + "/" + dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
	}

	/**
	 * Returns the file under internal storage and creates it empty only if it does not exist.
	 */
	public File createFile(String filename) throws IOException {

		File myCaptureFile = new File(context.getFilesDir() + "/" + filename);
		if (!myCaptureFile.exists()) {
			myCaptureFile.createNewFile();
		}
		return myCaptureFile;
	}

	public void StartDownloadFile(String url, String fileName,
			int downloadType, Handler handler) {
		dowUrl = url;
		FileName = fileName;
		this.handler = null;
		down_type = downloadType;
		this.handler = handler;
		// Each call starts its own thread, which reads the fields set above when startDownload
		// runs.
		new Thread() {
			@Override
			public void run() {
				startDownload();
			}
		}.start();
	}
}
