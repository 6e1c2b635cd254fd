/*
 * show builds the dialog on demand. It looks up the device and gets its electricity API from the
 * device-type callback. It fills two 24-hour pickers from the stored period. On OK it turns the
 * pickers back into a begin minute and a wrapped duration and calls the matching setter.
 */
package com.ixnezo.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TimePicker;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.ElecStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.R;

/**
 * Picks the peak (kind 1) or valley (kind 2) tariff period of a device: a dialog with its begin
 * and end time, saved through the device's ElecApi as begin minute and length in minutes. The
 * device then reports the new period (event 1201).
 */
public class ElecSetUtils {
	public static final int KIND_PEAK = 1;
	public static final int KIND_VALLEY = 2;

	private Activity activity;
	private int handle;
	private int subType;
	private int kind;

	public ElecSetUtils(Activity activity, int handle, int subType, int kind) {
		this.activity = activity;
		this.handle = handle;
		this.subType = subType;
		this.kind = kind;
	}

	public void show() {
		// Without a device there is nothing to set, so no dialog appears.
		final DevInfo dev = getDev();
		if (dev == null) {
			return;
		}
		WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		// A device type without electricity settings gives a null API; the error is logged and no
		// dialog opens.
		final ElecApi elecApi = wuDev == null ? null : wuDev.getElecApi(dev);
		if (elecApi == null) {
			Log.Activity.e("ElecSetUtils: sub_type " + subType + " has no electricity settings");
			return;
		}

		// Both start at zero, so with no stored statistics the pickers show 00:00 to 00:00.
		int begin = 0;
		int last = 0;
		ElecStatInfo stat = elecApi.getElecStatInfo();
		if (stat != null) {
			// Any kind other than KIND_PEAK reads the valley period, as the setter choice below
			// does.
			ElecStatInfo.ElecTime time = kind == KIND_PEAK ? stat.peak_time : stat.valley_time;
			begin = time.begin_minute;
			last = time.last_minute;
		}
		View layout = activity.getLayoutInflater().inflate(R.layout.dialog_elec_set, null);
		final TimePicker beginPicker = (TimePicker) layout.findViewById(R.id.elec_set_begin);
		final TimePicker endPicker = (TimePicker) layout.findViewById(R.id.elec_set_end);
		setTime(beginPicker, begin);
		// The end picker shows begin plus length, wrapped by setTime: begin 1380 and length 480
		// give 1860, shown as 07:00.
		setTime(endPicker, begin + last);

		new CustomDialog(activity)
			.setTitle(activity.getString(kind == KIND_PEAK ? R.string.elec_set_peak_title : R.string.elec_set_valley_title))
			.setView(layout)
			.setPositiveButton(activity.getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
				@Override
				public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
					int beginMinute = getTime(beginPicker);
					// The period may run past midnight: 23:00 to 07:00 lasts 480 minutes.
					int duration = (getTime(endPicker) - beginMinute + 24 * 60) % (24 * 60);
					int ret;
					if (kind == KIND_PEAK) {
						ret = elecApi.setPeakTime(dev.handle, beginMinute, duration);
					} else {
						ret = elecApi.setValleyTime(dev.handle, beginMinute, duration);
					}
					// A nonzero result is an error code shown to the user; the dialog closes
					// either way.
					if (ret != 0) {
						CLib.showRSErro(activity, ret);
					}
					dialog.dismiss();
				}
			})
			.setNegativeButton(activity.getString(R.string.common_cancle), new CustomDialogInterface.OnClickListener() {
				@Override
				public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
					dialog.dismiss();
				}
			})
			.show();
	}

	/**
	 * The device of the handle: the master device of the user with that handle, or the device
	 * itself.
	 */
	private DevInfo getDev() {
		DevInfo dev = null;
		UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
		if (user != null) {
			dev = user.getMasterDeviceInfo();
		}
		if (dev == null) {
			dev = CLib.DevLookup(handle);
		}
		return dev;
	}

	private static void setTime(TimePicker picker, int minute) {
		// Wraps into one day so begin plus length past midnight still shows: 1500 becomes 60, that
		// is 01:00. Callers pass non-negative minutes.
		minute %= 24 * 60;
		picker.setIs24HourView(true);
		picker.setHour(minute / 60);
		picker.setMinute(minute % 60);
	}

	private static int getTime(TimePicker picker) {
		// Minute of the day, 0 to 1439: 23:00 gives 1380.
		return picker.getHour() * 60 + picker.getMinute();
	}
}
