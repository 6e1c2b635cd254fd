package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * STAND-IN for the phone camera's bar-code scanner, which cannot run here: a plain page where the
 * code is typed. It keeps the scanner's contract: started for a result, it returns RESULT_OK with
 * the code as the String extra "RESULT" (back returns RESULT_CANCELED). Both scanner names of the
 * app (serial numbers in PhoneAddDeviceActivity, device bar codes in EplugModInfoActivity and
 * HtcHpPersonalInfo) open this page.
 */
public class CaptureActivity extends BaseActivity {

	private EditText edtCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_capture);
		setTitle(getString(R.string.d1_capture_title));
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		edtCode = (EditText) findViewById(R.id.edit_capture_code);
		setSubViewOnClickListener(findViewById(R.id.btn_capture_ok));
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v != null && v.getId() == R.id.btn_capture_ok) {
			Intent intent = new Intent();
			intent.putExtra("RESULT", edtCode.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
