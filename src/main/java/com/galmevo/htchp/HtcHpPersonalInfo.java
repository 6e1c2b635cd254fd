/*
 * Collects a customer's contact details and the device's current faults, then posts them as a
 * URL-encoded form to a remote `/cgi-bin/htc` endpoint. onCreate reads the device handle and
 * resolves an HtchpDev handler and its info object, and both are consulted again when the form is
 * submitted. If no barcode is bound yet, the user can scan one through CaptureActivity, and the
 * result is bound through CLib. Submission validates the fields, builds an MD5 `auth` value, and
 * sends the request on a new thread. The reply is handed to postResultHandle, which parses its
 * leading code and either reports failure or finishes the activity.
 */
package com.galmevo.htchp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HtcHp;
import com.ixnezo.devtype.HtchpDev;
import com.ixnezo.devtype.HtchpPoolDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.TbInterface;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyCrypt;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.CaptureActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HtcHpPersonalInfo extends BaseActivity {

	/**
	 * Device handle read from the `handle` intent extra, defaulting to 0. It keys the device
	 * lookups, the barcode bind and each refresh of localInfo.
	 */
	private int handle;

	/**
	 * Info object from tbHandler.getTbInfo, replaced on event 4. It is passed back to getBindSn
	 * and getFault, so those calls see the latest device state.
	 */
	private Object localInfo;
	/**
	 * Assigned only when the device's type class is an HtchpDev; otherwise it keeps its default of
	 * null.
	 */
	private TbInterface tbHandler;
	/**
	 * Only element 0 is ever shown, in tvDevType.
	 */
	private String[] devTypes;
	private Button btOk;
	private EditText etName, etPhone, etPasswd, etEmail, etAddr;
	private TextView tvSn, tvDevType;
	private ImageView ivName, ivPhone, ivPasswd, ivEmail, ivAddr, ivSn, ivDevType;
	/**
	 * The scanned text with every character that is not an ASCII letter or digit removed.
	 */
	private String newBarCode;
	/**
	 * Cleared and refilled on each submit, in the field order the form is sent in.
	 */
	private List<NameValuePair> pairList = new ArrayList<NameValuePair>();
	private final String TEST_UDBAOGUO = "";
	/**
	 * The base address can be overridden by the `stub.http.base` system property. onCreate
	 * replaces url with aboardUrl when ConfigUtils.isTbEnApp() is true.
	 */
	private String url = (TEST_UDBAOGUO.length() == 0 ? System.getProperty("stub.http.base", "http://www.vendor-service.example") + "/cgi-bin/htc"
			: System.getProperty("stub.http.base", "http://203.0.113.45") + "/cgi-bin/htc");
	private String aboardUrl = System.getProperty("stub.http.base", "http://www.overseas-service.example") + "/cgi-bin/htc";

	// 解析服务器返回结果，形如 "code":0,...
	private Handler postResultHandle = new Handler(new Handler.Callback() {
		// Runs on the thread that created the Handler, so it can show alerts and call finish. Only
		// the text before the first comma and after its first colon is read. For example,
		// `"code":0,"x":1` gives the field `"code":0`, which gives `0`, so success is shown and
		// the page closes. A non-numeric code becomes -1 and counts as failure.
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				String result = msg.getData().getString("result");
				if (result != null) {
					String[] fields = result.split(",");
					if (fields != null && fields.length > 0) {
						String[] codeField = fields[0].split(":");
						if (codeField != null && codeField.length >= 2) {
							String codeStr = codeField[1].replace("\"", "").trim();
							int code;
							try {
								code = Integer.valueOf(codeStr);
							} catch (Exception e) {
								e.printStackTrace();
								code = -1;
								Log.Activity.e("htchp \u9519\u8bef\u7533\u62a5\uff0c\u670d\u52a1\u5668\u8fd4\u56de\u9519\u8bef,\u8fd4\u56de\u503c\u4e3a "
										+ result);
							}
							if (code != 0) {
								AlertToast.showAlert(HtcHpPersonalInfo.this,
										getString(R.string.htchp_breakdow_appl_fail));
							} else {
								AlertToast.showAlert(HtcHpPersonalInfo.this,
										getString(R.string.htchp_breakdow_appl_success));
								finish();
							}
						} else {
							// The first field had no colon, so no code could be read.
							AlertToast.showAlert(HtcHpPersonalInfo.this,
									getString(R.string.htchp_breakdow_appl_fail));
						}
					}
				}
			}
			// Returning false lets the Handler's own handleMessage run as well, but that method is
			// not overridden here.
			return false;
		}
	});

	@Override
	protected void initSubView() {
		btOk = (Button) findViewById(R.id.button_ok);
		etName = (EditText) findViewById(R.id.name_et);
		etPhone = (EditText) findViewById(R.id.phone_et);
		etPasswd = (EditText) findViewById(R.id.passwd_et);
		etEmail = (EditText) findViewById(R.id.email_et);
		etAddr = (EditText) findViewById(R.id.addr_et);
		tvSn = (TextView) findViewById(R.id.sn_tv);
		tvDevType = (TextView) findViewById(R.id.dev_type_tv);

		ivName = (ImageView) findViewById(R.id.name_img);
		ivPhone = (ImageView) findViewById(R.id.phone_img);
		ivPasswd = (ImageView) findViewById(R.id.passwd_img);
		ivEmail = (ImageView) findViewById(R.id.email_img);
		ivAddr = (ImageView) findViewById(R.id.addr_img);
		ivSn = (ImageView) findViewById(R.id.sn_img);
		ivDevType = (ImageView) findViewById(R.id.dev_type_img);

		// Only these two views route taps to baseViewOnClickListerCallBack.
		setSubViewOnClickListener(findViewById(R.id.button_ok));
		setSubViewOnClickListener(findViewById(R.id.sn_img));
	}

	private void onClickBarcode() {
		Intent intent = new Intent();
		intent.setClass(HtcHpPersonalInfo.this, CaptureActivity.class);
		// Request code 0 is the one onActivityResult checks for.
		this.startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == RESULT_OK) {
			String num = data.getStringExtra("RESULT");
			newBarCode = "";
			// Each character is tested on its own, so only letters and digits are kept: "AB-12 34"
			// becomes "AB1234".
			Pattern pattern = Pattern.compile("[a-zA-Z0-9]*");
			for (int i = 0; i < num.length(); i++) {
				if (pattern.matcher(new StringBuilder().append(num.charAt(i)).toString()).matches()) {
					newBarCode += num.charAt(i);
				}
			}
			Log.Activity.d("xxxddd scan barcode = " + newBarCode);

			// Binding is attempted only when the filtered code has exactly HtcHp.BAR_CODE_LENGTH
			// characters. If CLib returns nonzero, an alert is shown and tvSn is left as it was.
			if (newBarCode.length() == HtcHp.BAR_CODE_LENGTH) {
				int nRet = CLib.ClTbBindDevBarCode(handle, this.newBarCode);
				if (nRet != 0) {
					AlertToast.showAlert(this, getString(R.string.sys_settings_barcode_fail));
					return;
				}

				tvSn.setText(newBarCode);
				// Once the bind succeeds, the scan icon stops accepting taps, which prevents a
				// second bind.
				ivSn.setClickable(false);
			} else {
				AlertToast.showAlert(this, getString(R.string.htchp_scan_barcode_fail));
			}

		}
	};

	private void onClickOk() {
		// The barcode checked and sent comes from the device info, not from newBarCode. A fresh
		// scan therefore only counts once event 4 has refreshed localInfo.
		String sn = tbHandler.getBindSn(localInfo);
		if (sn == null || sn.length() != HtcHp.BAR_CODE_LENGTH) {
			AlertToast.showAlert(HtcHpPersonalInfo.this, getString(R.string.htchp_personal_unbind));
			return;
		}

		DevInfo dev = MyUtils.getDevByHandle(handle, false);
		String name = etName.getText().toString();
		String phone = etPhone.getText().toString();
		String passwd = etPasswd.getText().toString();
		String email = etEmail.getText().toString();
		String addr = etAddr.getText().toString();
		String dev_sn = String.valueOf(dev.sn);
		String dev_type = tvDevType.getText().toString();
		// The same timestamp goes into both the `auth` input and the `time` field, so the two
		// values stay paired.
		String tm = TimeUtils.getUtcTimer();
		// Fields are checked in on-screen order, and the first failure focuses that field and
		// stops. The password must be non-empty and also equal dev.password.
		if (name.length() == 0) {
			ViewUtils.tryShowSoftInput(etName, 300);
			AlertToast.showAlert(HtcHpPersonalInfo.this, getString(R.string.htchp_input_name));
			return;
		}
		if (phone.length() == 0) {
			ViewUtils.tryShowSoftInput(etPhone, 300);
			AlertToast.showAlert(HtcHpPersonalInfo.this, getString(R.string.htchp_input_phone));
			return;
		}
		if (passwd.length() == 0) {
			ViewUtils.tryShowSoftInput(etPasswd, 300);
			AlertToast.showAlert(HtcHpPersonalInfo.this, getString(R.string.htchp_input_password));
			return;
		}
		if(!passwd.equals(dev.password)){
			ViewUtils.tryShowSoftInput(etPasswd, 300);
			AlertToast.showAlert(HtcHpPersonalInfo.this, getString(R.string.sys_dev_err_pwd));
			return;
		}
		if (email.length() == 0) {
			ViewUtils.tryShowSoftInput(etEmail, 300);
			AlertToast.showAlert(HtcHpPersonalInfo.this, getString(R.string.htchp_input_email));
			return;
		}
		if (addr.length() == 0) {
			ViewUtils.tryShowSoftInput(etAddr, 300);
			AlertToast.showAlert(HtcHpPersonalInfo.this, getString(R.string.htchp_input_addr));
			return;
		}

		// The MD5 input is the device sn, barcode and timestamp joined with a fixed suffix. The
		// digest is sent as lowercase hex.
		String authTemp = dev_sn + sn + tm + "AUTH_SALT_PLACEHOLDER";
		byte[] auth;
		try {
			auth = MyCrypt.encodeByMd5(authTemp.getBytes("UTF-8"), authTemp.getBytes("UTF-8").length);
		} catch (Exception e1) {
			e1.printStackTrace();
			AlertToast.showAlert(HtcHpPersonalInfo.this, getString(R.string.htchp_breakdow_appl_fail));
			return;
		}
		if (auth == null) {
			AlertToast.showAlert(HtcHpPersonalInfo.this, getString(R.string.htchp_breakdow_appl_fail));
			return;
		}

		NameValuePair opPair = new BasicNameValuePair("req_op", "upload");
		NameValuePair devSnPair = new BasicNameValuePair("dev_sn", dev_sn);
		NameValuePair devTypePair = new BasicNameValuePair("dev_type", dev_type);
		NameValuePair barcodePair = new BasicNameValuePair("barcode", sn);

		NameValuePair usernamePair = new BasicNameValuePair("username", name);
		NameValuePair phonePair = new BasicNameValuePair("phone", phone);
		NameValuePair emailPair = new BasicNameValuePair("email", email);
		NameValuePair addressPair = new BasicNameValuePair("address", addr);
		NameValuePair errorCodePair;
		{
			ArrayList<HtchpFaultItem> faultList = tbHandler.getFault(localInfo);
			String errorCode = "";
			int iOffset = 0;
			String[] breakDown = null;
			// Pool devices index their code array directly by fault ordinal. Other devices shift
			// the ordinal by minus HOME_1's ordinal, so HOME_1 maps to index 0. For example, if
			// HOME_1 had ordinal 10, a fault with ordinal 12 would read index 2.
			if (tbHandler instanceof HtchpPoolDev) {
				breakDown = getResources().getStringArray(R.array.tb_pool_fault_codes);
			} else {
				breakDown = getResources().getStringArray(R.array.htchp_breakdown_codes);
				iOffset = -HtchpPoolDev.FAULT_ID.HOME_1.ordinal();
			}

			// Several faults are joined with commas, such as "E1,E3". One fault gives its code
			// alone, and no faults give an empty string.
			if (faultList.size() > 0) {
				if (faultList.size() != 1) {
					errorCode = breakDown[faultList.get(0).id.ordinal() + iOffset];
					for (int i = 1; i < faultList.size(); i++) {
						errorCode += "," + breakDown[faultList.get(i).id.ordinal() + iOffset];
					}
					errorCodePair = new BasicNameValuePair("error_code", errorCode);
				} else {
					errorCodePair = new BasicNameValuePair("error_code",
							breakDown[faultList.get(0).id.ordinal() + iOffset]);
				}
			} else {
				errorCodePair = new BasicNameValuePair("error_code", "");
			}
		}
		NameValuePair timePair = new BasicNameValuePair("time", tm);
		NameValuePair authPair = new BasicNameValuePair("auth", MyCrypt.byte2hex(auth).toLowerCase());

		pairList.clear();
		pairList.add(opPair);
		pairList.add(devSnPair);
		pairList.add(devTypePair);
		pairList.add(barcodePair);
		pairList.add(usernamePair);
		pairList.add(phonePair);
		pairList.add(emailPair);
		pairList.add(addressPair);
		pairList.add(errorCodePair);
		pairList.add(timePair);
		pairList.add(authPair);
		// Each send takes its own copy, as a second tap refills pairList while this one is sent.
		final List<NameValuePair> pairs = new ArrayList<NameValuePair>(pairList);

		// The request runs off the main thread because Android rejects network calls there. The
		// reply is passed to showResponseResult, which hands it back to the main thread through
		// postResultHandle.
		new Thread() {
			@Override
			public void run() {
				try {
					HttpEntity requestHttpEntity = new UrlEncodedFormEntity(pairs);
					HttpPost httpPost = new HttpPost(url);
					httpPost.setEntity(requestHttpEntity);
					HttpClient mHttpClient = new DefaultHttpClient();
					HttpResponse httpResponse = mHttpClient.execute(httpPost);
					showResponseResult(httpResponse);
				} catch (Exception e) {
					e.printStackTrace();
					AlertToast.showAlert(HtcHpPersonalInfo.this, getString(R.string.htchp_breakdow_appl_fail));
				}
			}
		}.start();
	}

	// 服务器 返回 数据
	private void showResponseResult(HttpResponse response) {
		// A null response ends here silently, with no alert.
		if (null == response) {
			return;
		}

		HttpEntity httpEntity = response.getEntity();
		try {
			InputStream inputStream = httpEntity.getContent();
			// Lines are joined without separators, so postResultHandle parses a single line of
			// text.
			BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
			String str = new String();
			String result = "";
			while (null != (str = in.readLine())) {
				result += str;
			}
			Log.Activity.d("xxxddd fault apply result = " + result);
			// 通过handle 更新UI界面
			if (null != postResultHandle) {
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("result", result);
				msg.what = 0;
				msg.setData(data);
				// `what` 0 is the only value that postResultHandle acts on.
				postResultHandle.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		if (view != null) {
			int resid = view.getId();
			// Dispatches by view id to the two handlers registered in initSubView.
			if (resid == R.id.button_ok) {
				onClickOk();
			} else if (resid == R.id.sn_img) {
				onClickBarcode();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_htchp_personal_info);
		// Order matters here. getTbInterface needs the handle read first, and initView needs
		// devTypes, tbHandler and localInfo already set.
		getIntentData();
		initData();
		getTbInterface();
		initView();
		// The overseas build switches to aboardUrl. Only the other build gets the themed button
		// style.
		if (ConfigUtils.isTbEnApp()) {
			url = aboardUrl;
		} else {
			AppStyleManager.setBtnClickSelectorStyle(this, btOk);
		}
	}

	private void getIntentData() {
		// Assumes the intent carries extras, and falls back to handle 0 when the key is absent.
		handle = getIntent().getExtras().getInt("handle", 0);
	}

	private void initData() {
		devTypes = getResources().getStringArray(R.array.htchp_dev_types);
	}

	private void getTbInterface() {
		// tbHandler and localInfo stay unset unless the device exists, has a type class, and that
		// class is an HtchpDev.
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (dev != null) {
			WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			if (wuDev != null) {
				if (wuDev instanceof HtchpDev) {
					tbHandler = (HtchpDev) wuDev;
					if (tbHandler != null) {
						localInfo = tbHandler.getTbInfo(handle);
					}
				}
			}
		}
	}

	private void initView() {
		if (ConfigUtils.isTbEnApp()) {
			setLogoTitle();
		} else {
			setTitle(getString(R.string.htchp_person_info_title));
		}
		ivName.setColorFilter(main_color);
		ivPhone.setColorFilter(main_color);
		ivPasswd.setColorFilter(main_color);
		ivEmail.setColorFilter(main_color);
		ivAddr.setColorFilter(main_color);
		ivSn.setColorFilter(main_color);
		ivDevType.setColorFilter(main_color);

		String sn = tbHandler.getBindSn(localInfo);
		// An unbound or wrong-length barcode shows a hint and leaves the scan icon tappable. A
		// valid bound barcode is shown and blocks rescanning.
		if (sn == null || sn.length() != HtcHp.BAR_CODE_LENGTH) {
			tvSn.setText(getString(R.string.hint_stripe_code));
			ivSn.setClickable(true);
		} else {
			tvSn.setText(sn);
			ivSn.setClickable(false);
		}

		tvDevType.setText(devTypes[0]);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 自动弹开输入法
		ViewUtils.tryShowSoftInput(etName, 300);
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		switch (event) {
		case 4: // 设备信息更新
			if (tbHandler != null) {
				// Refreshing localInfo here is what lets onClickOk and getFault see a barcode
				// bound after a scan.
				localInfo = tbHandler.getTbInfo(handle);
			}
			break;
		case 1298: // 绑定条码失败
			Log.Activity.d("xxxddd errno = " + err_no);
			// The failure text replaces whatever tvSn showed, whether the hint or an earlier
			// barcode.
			tvSn.setText(getString(R.string.sys_settings_barcode_fail));
			break;
		default:
			break;
		}
	}

}
