package com.galmevo.airplug;

import com.ixnezo.waterpump.enoem.WaterPumpApplication;

/**
 * The generic app as a new process: Robolectric keeps static state between tests, so the
 * app's singletons and the simulated devices are forgotten before the application starts.
 */
public class HostApplication extends CLibApplication {
	@Override
	public void onCreate() {
		AppHost.newProcess();
		super.onCreate();
	}

	/** The water-pump app as a new process. */
	public static class WaterPump extends WaterPumpApplication {
		@Override
		public void onCreate() {
			AppHost.newProcess();
			super.onCreate();
		}
	}
}
