package com.galmevo.airplug;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ixnezo.utils.Log;

/**
 * The app's self-update download, driven through DownloadBinder: setVersion names the newest
 * version, start() begins its download, isCancelled() tells whether no download is running.
 * This build knows no address of the app package (the SDK's newest-version info carries none),
 * so a started download ends at once as cancelled and the service stops.
 */
public class UpdateService extends Service {

	private final DownloadBinder binder = new DownloadBinder();
	private String version;
	private boolean cancelled = true;

	public class DownloadBinder extends Binder {

		public void setVersion(String ver) {
			version = ver;
		}

		public void start() {
			cancelled = false;
			Log.Activity.d("app update to version " + version + ": no package address, download ended");
			cancelled = true;
			stopSelf();
		}

		public boolean isCancelled() {
			return cancelled;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
