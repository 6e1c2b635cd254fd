package com.galmevo.ledelight;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.BitmapRGBPicker;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picture tab of the lamp: the colour under the finger on a picture is sent to the lamp the way
 * the colour panel sends its colour (r, g, b in colour mode, through LEDECtrState). The picture is
 * one the user chooses on the phone; a copy of it stays for the next visit. Extras: handle,
 * ShowTitle.
 */
public class LedePictureColorPickActivity extends BaseActivity {

	// 主界面多发命令的最小时间间隔
	private static final int SEND_CTRL_SIGN_SPACE_LANDEV = 100;
	private static final int SEND_CTRL_SIGN_SPACE_WLANDEV = 1000;
	private static final int REQUEST_PICTURE = 1;
	private static final String PICTURE_FILE = "lede_picture";

	private int handle;
	private int sendSpace = SEND_CTRL_SIGN_SPACE_WLANDEV;
	private DevInfo devInfo;
	private LedeLampInfo lampInfo;
	private BitmapRGBPicker picker;
	private ImageView viewCurColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_lede_picture);
		setStatusErrFullScreenEnabled(false);
		Bundle extras = getIntent().getExtras();
		if (extras != null)
			handle = extras.getInt("handle", 0);
		setTitleVisibility(extras == null || extras.getBoolean("ShowTitle", true));
		setTitle(getString(R.string.lede_panel_title));

		initDevInfo();
		setNetType();

		final File file = new File(getFilesDir(), PICTURE_FILE);
		if (file.exists()) {
			// The picker fits the picture to its size, so it gets it once it has been measured.
			picker.post(new Runnable() {
				@Override
				public void run() {
					picker.setPictruePath(file.getAbsolutePath());
				}
			});
		}
		// The picker reports clicks only while it has no picture.
		View.OnClickListener choose = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(Intent.ACTION_GET_CONTENT);
				it.setType("image/*");
				startActivityForResult(it, REQUEST_PICTURE);
			}
		};
		picker.setOnClickListener(choose);
		findViewById(R.id.btn_lede_picture_choose).setOnClickListener(choose);
		picker.setMoveListener(new BitmapRGBPicker.BitmapPickerPixel() {
			@Override
			public void pixelListener(int pixel) {
				// Drag values closer together than sendSpace are dropped; the lifted one always goes.
				if (!AppTimerManager.appearInTime(sendSpace))
					sendColor(pixel);
			}
		});
		picker.setFinishListener(new BitmapRGBPicker.BitmapPickerPixel() {
			@Override
			public void pixelListener(int pixel) {
				sendColor(pixel);
			}
		});
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		picker = (BitmapRGBPicker) findViewById(R.id.picker_lede_picture);
		viewCurColor = (ImageView) findViewById(R.id.imgv_lede_picture_color);
		setErrStausClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		initDevInfo();
		checkStatus(0, devInfo);
		refreshUI();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PICTURE || resultCode != RESULT_OK || data == null || data.getData() == null)
			return;
		String path = copyPicture(data);
		if (path != null)
			picker.setPictruePath(path);
	}

	/**
	 * Copies the chosen picture into the app's files (the picker reads a file path) and returns
	 * the copy's path, or null when it cannot be read.
	 */
	private String copyPicture(Intent data) {
		File file = new File(getFilesDir(), PICTURE_FILE);
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = getContentResolver().openInputStream(data.getData());
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
		} catch (IOException e) {
			Log.Activity.e("picture not copied: " + e.getMessage());
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file.getAbsolutePath();
	}

	/**
	 * 设置通讯方式：LAN，WAN。以自适应不同的通讯发送命令时间间隔
	 */
	private void setNetType() {
		LanDevInfo[] lan_dev = CLib.ClGetProbeList();
		if (devInfo != null && lan_dev != null) {
			for (LanDevInfo lanDevInfo : lan_dev) {
				if (lanDevInfo.dev_sn == devInfo.sn) {
					sendSpace = SEND_CTRL_SIGN_SPACE_LANDEV;
					break;
				}
			}
		}
	}

	/**
	 * Phone users look up the device by handle; otherwise the handle names a user, whose master
	 * device is the lamp.
	 */
	private boolean initDevInfo() {
		if (isPhoneUser) {
			devInfo = CLib.DevLookup(handle);
		} else {
			UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(handle);
			if (userInfo != null)
				devInfo = userInfo.getMasterDeviceInfo();
		}
		if (devInfo != null && devInfo.com_udp_info != null
				&& devInfo.com_udp_info.device_info instanceof LedeLampInfo)
			lampInfo = (LedeLampInfo) devInfo.com_udp_info.device_info;
		return lampInfo != null;
	}

	/**
	 * Same values as the colour panel's RGB mode: the colour, the lamp's brightness, cold 0,
	 * action 0 and no scene.
	 */
	private void sendColor(int pixel) {
		viewCurColor.setColorFilter(0xff000000 | pixel);
		if (lampInfo == null)
			return;
		lampInfo.r = Color.red(pixel);
		lampInfo.g = Color.green(pixel);
		lampInfo.b = Color.blue(pixel);
		lampInfo.cold = 0;
		lampInfo.action = 0;
		lampInfo.modeId = 0;
		int ret = lampInfo.LEDECtrState(handle);
		if (ret != 0)
			CLib.showRSErro(getBaseContext(), ret);
	}

	/** The preview shows the lamp's colour, or plain white in white mode. */
	private void refreshUI() {
		if (lampInfo == null)
			return;
		if (0 == lampInfo.action)
			viewCurColor.setColorFilter(Color.rgb(lampInfo.r, lampInfo.g, lampInfo.b));
		else
			viewCurColor.clearColorFilter();
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 11:
			initDevInfo();
			checkStatus(event, devInfo);
			break;
		case 4:
			if (initDevInfo()) {
				refreshUI();
				checkStatus(event, devInfo);
			}
			break;
		default:
			break;
		}
	}
}
