/*
 * Lets the user pick one LED colour for a plug and sends it to the device at once. initViewAndData
 * finds the device and its AirPlug from the passed handle, closing the page with an error toast if
 * either is missing, and preselects the current colour. Each pick or reset sets currentColor, and
 * setColor sends it as both the on and off LED colour. Failures surface either as a non-zero
 * return or as SAE_CTRL_LED_COLOR_FAILED in CallbackHandler.
 */
package com.galmevo.airplug;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.ColorPicker;

public class AirconSetLedColorActivity extends BaseActivity {

    private ColorPicker cpAircon;
    private ImageView ivPickerColor;
    private Button btnReset;

    private int handle;
    private AirPlug airPlug;

    /**
     * A value of -1 means nothing chosen, and setColor then sends nothing; 0 is the reset value, 1
     * to 6 index colorArray and 7 is white.
     */
    private int currentColor = -1;
    private int srcColor;
    /**
     * Read from R.array.arr_led_color and indexed by currentColor 1 to 6, so it needs at least
     * seven entries.
     */
    private int[] colorArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aircon_color_pikcer_page);
        setTitle(getString(R.string.v3_style_color_select));
        AppStyleManager.setBtnClickSelectorStyle(this, btnReset);
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            handle = extra.getInt("handle");
        }
        initViewAndData();
        setSubViewOnClickListener(btnReset);
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        cpAircon = (ColorPicker) findViewById(R.id.cp_aircon);
        ivPickerColor = (ImageView) findViewById(R.id.iv_current_pickcolor);
        btnReset = (Button) findViewById(R.id.btn_reset_color);
    }

    @Override
    protected void onBackBtnClick() {
        super.onBackBtnClick();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v.getId() == R.id.btn_reset_color) {
            resetColor(v);
        }
    }

    public void resetColor(View v) {
        // Reset sends 0 for both colours and shows the default image on black.
        currentColor = 0;
        ivPickerColor.setBackgroundColor(Color.BLACK);
        ivPickerColor.setImageResource(R.drawable.air_plug_led_default_color_bw);
        setColor();
    }

    private void initViewAndData() {
        DevInfo dev = null;
        if (isPhoneUser) {
            dev = CLib.DevLookup(handle);
        } else {
            UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(handle);
            if (userInfo != null) {
                dev = userInfo.getMasterDeviceInfo();
            }
        }

        if (dev == null) {
            AlertToast.showAlert(this, getString(R.string.error_param));
            Log.CLib.e("AirconSetLedColorActivity---> devInfo==null");
            finish();
        } else {
            airPlug = dev.airPlug;
            if (airPlug == null) {
                AlertToast.showAlert(this, getString(R.string.error_param));
                Log.CLib.e("AirconSetLedColorActivity---> airPlug==null");
                finish();
            } else {
                // A colour is preselected only when the on and off colours are equal, matching
                // setColor, which sends one value for both. For example, on 3 and off 3 gives
                // srcColor 3, while on 3 and off 5 gives 0 and no preselection.
                if (airPlug.led_color_off != airPlug.led_color_on) {
                    srcColor = 0;
                } else {
                    srcColor = airPlug.led_color_on;
                }
                colorArray = getResources().getIntArray(R.array.arr_led_color);
                initView();
            }
        }
    }

    private void initView() {
        if (srcColor != 0) {
            // Clears the black background that white or reset leaves behind before a plain colour
            // is shown.
            ivPickerColor.setBackgroundDrawable(null);
            if (srcColor == 7) {
                selectedWhiteColor();
            } else {
                selectedColor(srcColor);
            }
        }
        cpAircon.setCallback(new ColorPicker.ColorSelectorCallback() {

            @Override
            public void colorSelectedListener(View v, int selected) {
                // While AppTimerManager.clickInTime(300) returns true, picks are dropped with a
                // busy toast and nothing is sent.
                if (AppTimerManager.clickInTime(300)) {
                    AlertToast.showAlert(getBaseContext(), getString(R.string.handling));
                } else {
                    ivPickerColor.setBackgroundDrawable(null);
                    // Picker codes map to colour indexes: 1 gives 1, 10 gives 2, 11 gives 4, 100
                    // gives 3, 101 gives 5, 110 gives 6, and 111 selects white (7). Any other code
                    // leaves currentColor unchanged, so setColor resends the previous choice, or
                    // sends nothing while it is still -1.
                    switch (selected) {
                        case 1:
                            selectedColor(1);
                            break;
                        case 10:
                            selectedColor(2);
                            break;
                        case 11:
                            selectedColor(4);
                            break;
                        case 100:
                            selectedColor(3);
                            break;
                        case 101:
                            selectedColor(5);
                            break;
                        case 110:
                            selectedColor(6);
                            break;
                        case 111:
                            selectedWhiteColor();
                            break;
                    }
                    setColor();
                }
            }

        });
    }

    private void selectedColor(int color) {
        currentColor = color;
        ivPickerColor.setImageDrawable(new ColorDrawable(colorArray[currentColor]));
    }

    private void selectedWhiteColor() {
        currentColor = 7;
        // White is shown over a black background, which the picker callback clears again before
        // the next plain colour.
        ivPickerColor.setBackgroundColor(Color.BLACK);
        ivPickerColor.setImageDrawable(new ColorDrawable(Color.WHITE));
    }

    private void setColor() {
        if (airPlug != null && currentColor != -1) {
            // The same index is sent as the on and off colour; a non-zero return is shown through
            // CLib.showRSErro.
            int ret = airPlug.SaAirSetLedColor(currentColor, currentColor);
            if (ret != 0) {
                CLib.showRSErro(this, ret);
            }
        }
    }

    @Override
    public void CallbackHandler(int event, int obj_handle, int err_no) {
        Log.CLib.i(String.format(
                "Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event,
                obj_handle, err_no));
        super.CallbackHandler(event, obj_handle, err_no);
        // Only events for this page's handle are acted on; the LED colour failure event shows a
        // failure toast in addition to the return-code check in setColor.
        if (handle == obj_handle) {
            switch (event) {
                case AirPlug.SAE_CTRL_LED_COLOR_FAILED:
                    AlertToast.showAlert(getBaseContext(),
                            getString(R.string.v3_board_control_unsuccessfully));
                    break;
            }
        }
    }

}
