/*
 * Lets the user set a nickname and password, and for a heat pump also a scanned bar code, on the
 * device found by the handle in the intent, then moves on once the library reports back. onCreate
 * reads the intent, looks up the device, and shows the bar code row only when the device's type
 * class is HtchpDev. The OK button runs checkInput, then doModify sends each change to CLib and
 * marks its state START. CallbackHandler turns library events into SUCESS or FAIL and calls
 * doEvent, which acts only when checkMod sees no state still at START. On a failure the states
 * reset to NONE so the user can retry; otherwise the page opens the class named in the intent, or
 * else the device's control page, and finishes.
 */
package com.galmevo.eplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HtcHp;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.HtchpDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

public class EplugModInfoActivity extends BaseActivity {
    /**
     * Limit on the nickname in UTF-8 bytes, not characters: five three-byte characters already
     * reach 15.
     */
    private static final int MAX_NICKNAME_LEN = 15;
    /**
     * Password that checkInput reports as the default; entering it brings up a dialog instead of
     * saving at once.
     */
    private static String defPasswd = "123456";
    /**
     * Intent extra key for the class name of the page opened after a successful save; when it is
     * absent, doEvent goes to the device's control page instead.
     */
    public static final String CLASS_NAME = "class_name";
    /**
     * Intent extra key read into slaveDevName; a missing value becomes an empty string.
     */
    public static final String SLAVE_DEV_NAME_STRING = "slave_dev_name";
    /**
     * Progress of one change request: NONE before sending, START while waiting for the library
     * event, SUCESS or FAIL after it.
     */
    private enum MOD_STATE {
        NONE,
        START,
        SUCESS,
        FAIL,
    }
    private EditText etDevSn;
    private EditText etDevName;
    private EditText etDevPwd;
    private EditText etDevBarCode;
    private RelativeLayout rl_info_page;
    private Button btnCloudMatch;
    private Button btnOtherWayMatch;
    private Button btnDonotMatch;
    private LinearLayout llBarCode;

    /**
     * Handle from the intent, 0 when absent; phone users look it up as a device, others as a user
     * whose master device is used.
     */
    private int devHandle = 0;
    private String slaveDevName = "";
    private String NextPageClassName = null;
    private MOD_STATE modNickname = MOD_STATE.NONE;
    private MOD_STATE modPasswd = MOD_STATE.NONE;
    private MOD_STATE modBarCode = MOD_STATE.NONE;
    private DevInfo dev = null;
    private boolean isHtchp = false;
    private boolean isBarcodeFinish = false;

    @Override
    protected void initSubView() {
        super.initSubView();

        etDevSn = (EditText) findViewById(R.id.edit_socket_sn);
        etDevName = (EditText) findViewById(R.id.edit_socket_name);
        etDevPwd = (EditText) findViewById(R.id.edit_socket_pwd);
        etDevBarCode = (EditText) findViewById(R.id.edit_stripe_code);
        rl_info_page = (RelativeLayout) findViewById(R.id.rl_smart_socket_info_entry);
        btnCloudMatch = (Button) findViewById(R.id.btn_begin_match);
        btnOtherWayMatch = (Button) findViewById(R.id.btn_otherway_match);
        btnDonotMatch = (Button) findViewById(R.id.btn_pass_and_next_match);
        llBarCode = (LinearLayout) findViewById(R.id.layout_bar_code);

        // With no input type and disabled, the serial number field only displays the value.
        etDevSn.setInputType(InputType.TYPE_NULL);
        etDevSn.setEnabled(false);
        etDevName.setText("");
        etDevName.setHint(R.string.hint_nickname);
        etDevPwd.setHint(R.string.hint_passwd);
        etDevBarCode.setHint(R.string.hint_stripe_code);
        // Being unfocusable, a tap reaches the click listener, which opens the scanner instead of
        // a keyboard.
        etDevBarCode.setFocusable(false);

        // Only one button is used on this page, and it is relabelled as OK.
        btnDonotMatch.setVisibility(View.GONE);
        btnOtherWayMatch.setVisibility(View.GONE);
        btnCloudMatch.setText(R.string.common_ok);

        setSubViewOnClickListener(btnCloudMatch);
        setSubViewOnClickListener(etDevBarCode);
    }

    @Override
    protected void onBackBtnClick() {
        // For a heat pump, leaving is blocked until a scanned bar code has been accepted in
        // onActivityResult; other devices have no bar code to scan.
        if (isHtchp && !isBarcodeFinish) {
            AlertToast.showAlert(this,
                    getString(R.string.htchp_personal_unbind));
        } else {
            super.onBackBtnClick();
        }
    }

    @Override
    public void onBackPressed() {

        if (isHtchp && !isBarcodeFinish) {
            AlertToast.showAlert(this,
                    getString(R.string.htchp_personal_unbind));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns the first error message found, or null when every check passes. The order is: empty
     * nickname, nickname over 15 UTF-8 bytes, empty password, then for a heat pump a bar code
     * whose length differs from HtcHp.BAR_CODE_LENGTH, and last the default password. onClickMod
     * recognises the default-password case by comparing the returned text.
     */
    private String checkInput()
    {
        String ret = null;
        String nickname = null;
        int len = 0;
        String barCode = "";

        nickname = etDevName.getText().toString();
        String passwd = etDevPwd.getText().toString();
        barCode = etDevBarCode.getText().toString();
        if(nickname.length() == 0)
        {
            ret = this.getString(R.string.eplug_modinfo_nickname_empty);
        }
        else{
            try {
                len = nickname.getBytes("utf-8").length;
            } catch (UnsupportedEncodingException e) {
                ret = this.getString(R.string.eplug_modinfo_nickname_invalid);
                return ret;
            }
            if(len > MAX_NICKNAME_LEN){
                ret = this.getString(R.string.eplug_modinfo_nickname_toolong);
            }
            else
            {
                if(passwd.length() == 0)
                {
                    ret = this.getString(R.string.eplug_modinfo_passwd_empty);
                }
                else
                {
                    if(isHtchp) {
                        if (barCode.length() == 0
                                || barCode.length() != HtcHp.BAR_CODE_LENGTH) {
                            // The message's X placeholder is replaced by the required length.
                            ret = this.getString(
                                    R.string.plug_modinfo_barcode_empty).replace(
                                    "X", String.valueOf(HtcHp.BAR_CODE_LENGTH));
                        }

                    }

                    // The default password is checked only after every other check passes, so its
                    // dialog never hides another error.
                    if(ret == null){
                        if(passwd.equals(defPasswd)){
                            ret = this.getString(R.string.eplug_modinfo_passwd_is_def);
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * The yes button clears the password and focuses it for retyping; the no button keeps the
     * default password and saves through doModify, skipping checkInput.
     */
    private void showDefPasswordNotice() {
        CustomDialog cDialog = new CustomDialog(this);
        cDialog.setTitle(getString(R.string.smart_config_mode_change));
        cDialog.setMessage(getString(R.string.eplug_modinfo_passwd_is_def));
        cDialog.setNegativeButton(
                getString(R.string.eplug_modinfo_dialog_yes),
                new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomDialogInterface dialog,
                            int which, CharSequence item) {
                        etDevPwd.setText("");
                        etDevPwd.setFocusableInTouchMode(true);
                        etDevPwd.requestFocus();
                        dialog.dismiss();
                    }
                }).setPositiveButton(
                getString(R.string.eplug_modinfo_dialog_no),
                new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomDialogInterface dialog,
                            int which, CharSequence item) {
                        doModify();
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * A non-zero return is reported at once and modBarCode stays NONE, so checkMod does not wait
     * for a bar code callback. START is set only when the request was accepted.
     */
    private void bindBarCode() {
        String barCode = etDevBarCode.getText().toString();
        if (isHtchp) {
            if (barCode.length() > 0) {
                if (CLib.ClTbBindDevBarCode(dev.handle, barCode) != 0) {
                    AlertToast.showAlertCenter(this,
                            getString(R.string.sys_settings_barcode_fail));
                } else {
                    modBarCode = MOD_STATE.START;
                }
            }
        }
    }

    /**
     * If onCreate did not find dev, it is looked up again; if it is still missing, the page
     * closes. A field is sent only when it is not empty, and its state becomes START before the
     * call. Results arrive later through CallbackHandler.
     */
    private void doModify() {
        if(dev == null)
        {
            if (isPhoneUser) {
                dev = CLib.DevLookup(devHandle);
            } else {
                UserInfo user = UserManager.sharedUserManager()
                        .findUserByHandle(devHandle);
                if (user != null) {
                    dev = user.getMasterDeviceInfo();
                }
            }
        }
        if(dev == null)
        {
            AlertToast.showAlertCenter(this, getString(R.string.eplug_modinfo_dev_not_find));
            finish();
        }
        else {
            String nickname = etDevName.getText().toString();
            String passWd = etDevPwd.getText().toString();
            if (nickname.length() > 0) {
                modNickname = MOD_STATE.START;
                CLib.ClUserModifyNickname(dev.handle, nickname);
            }
            if (passWd.length() > 0) {
                modPasswd = MOD_STATE.START;
                CLib.ClUserModifyPassword(dev.handle, passWd);
            }
            bindBarCode();
            hideSoftware();
        }

    }
    /**
     * Ignored while any request state is not NONE; for a device that is not a heat pump the bar
     * code state is not considered. States go back to NONE only in doEvent after a failure.
     */
    public void onClickMod(View v)
    {
        if(modNickname == MOD_STATE.NONE && modPasswd == MOD_STATE.NONE
                && (isHtchp == false || modBarCode == MOD_STATE.NONE)){
            String failStr = checkInput();

            if(failStr != null){
                if(failStr.equals(this.getString(R.string.eplug_modinfo_passwd_is_def)))
                    showDefPasswordNotice();
                else
                    AlertToast.showAlertCenter(this, failStr);
            }
            else{
                doModify();
            }
        }
    }

    /**
     * Request code 0 is the value onActivityResult matches on.
     */
    private void onClickBarCode() {
        Intent intent = new Intent();
        intent.setClass(this, CaptureActivity.class);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Keeps only ASCII letters and digits from the scanned text, so "AB-12 34" becomes
        // "AB1234". The result is accepted only when its length equals HtcHp.BAR_CODE_LENGTH.
        final int FILTER_COUNT = HtcHp.BAR_CODE_LENGTH;

        if(requestCode == 0 && resultCode == RESULT_OK) {
            String num = intent.getStringExtra("RESULT");
            String new_num = "";
            Pattern p = Pattern.compile("[a-zA-Z0-9]*");
            for (int i = 0; i < num.length(); i++) {
                if (p.matcher(new StringBuilder().append(num.charAt(i)).toString())
                        .matches()) {
                    new_num = new StringBuilder().append(new_num)
                            .append(num.charAt(i)).toString();
                }
            }
            if (new_num.length() == FILTER_COUNT) {
                etDevBarCode.setText(new_num);
                // This is the only place the flag is set. Leaving a heat pump's page by back is
                // therefore possible only after a successful scan.
                isBarcodeFinish = true;
            } else {
                AlertToast.showAlert(this,
                        getString(R.string.htchp_scan_barcode_fail));
            }
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        if(v != null){
            int resid = v.getId();
            if(resid == R.id.btn_begin_match)
            {
                onClickMod(v);
            }
            if(resid == R.id.edit_stripe_code){
                onClickBarCode();
            }
        }
    }

    /**
     * Must run after refreshViews has set dev. The heat pump flag turns on the bar code check,
     * blocks back navigation until a scan succeeds, and makes checkMod wait for the bar code
     * event.
     */
    private void initHtchpView() {
        if (dev != null) {
            WuDev dv=ShareData.getDevTypeCallback().getDevTypeClass(dev);
            if (dv != null &&dv instanceof HtchpDev) {
                isHtchp = true;
                llBarCode.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_socket_edit_info_entry);

        // The order matters: initData reads the handle, refreshViews looks up dev with it, and
        // initHtchpView needs dev.
        initData();
        refreshViews();
        initHtchpView();

        AppStyleManager.setBtnClickSelectorStyle(this, btnCloudMatch);
        AppStyleManager.setEditTextStyle(this, etDevName, etDevSn, etDevPwd);

         // The nickname field starts with a text resource chosen from the device's sub and ext
         // type.
         if(dev != null){
             etDevName.setText(ShareData.getDevTypeCallback().getGroupTextRid(dev.sub_type, dev.ext_type));
         }
    }

    /**
     * Prefills the nickname with a fixed string when no next-page class is given, otherwise with
     * the name from the intent.
     */
    private void initDefNickname(){
        if(NextPageClassName == null)
        {
            etDevName.setText(R.string.slave_101);
        }
        else
        {
            etDevName.setText(slaveDevName);
        }
    }

    private void initData()
    {
        setTitleVisibility(true);
        setTitle(getString(R.string.e_plug_info_title));
        Intent di = getIntent();
        devHandle = di.getIntExtra("handle", 0);
        NextPageClassName = di.getStringExtra(CLASS_NAME);
        slaveDevName = (di.getStringExtra(SLAVE_DEV_NAME_STRING));
        if(slaveDevName == null)
            slaveDevName  = "";
        setPageHideSoftWare();
    }

    private void refreshViews()
    {
    	if(isPhoneUser) {
			dev = CLib.DevLookup(devHandle);
    	}
    	else {
    		UserInfo user = UserManager.sharedUserManager().findUserByHandle(devHandle);
            if (user != null) {
                dev = user.getMasterDeviceInfo();
            }
    	}
        if(dev != null)
        {
            etDevSn.setText(Long.toString(dev.sn));
        }
    }
    /**
     * Touching the page background hides the keyboard. The down event is consumed; other events
     * call performClick and are left unconsumed.
     */
    private void setPageHideSoftWare() {
        rl_info_page.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideSoftware();
                    return true;
                } else {
                    v.performClick();
                    return false;
                }
            }
        });
    }

    private void hideSoftware()
    {
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);      

        if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null && imm != null)
          imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 

    }

    /**
     * True when no sent request is still waiting for its event; the bar code state counts only for
     * a heat pump.
     */
    private boolean checkMod(){
        boolean ret = true;
        if (isHtchp) {
            if (modPasswd == MOD_STATE.START
                    || modNickname == MOD_STATE.START
                    || modBarCode == MOD_STATE.START) {
                ret = false;
            }
        } else {
            if (modPasswd == MOD_STATE.START
                   || modNickname == MOD_STATE.START) {
                    ret = false;
            }
        }
        return ret;
    }
    /**
     * Runs after each event but acts only once every sent request has answered. Failure texts are
     * joined with spaces, so failures of both password and nickname show both messages in one
     * toast, and all states return to NONE so OK works again. With no failure it passes the handle
     * to the intent's next page, or else to dev's control page, and finishes.
     */
    private void doEvent()
    {
        if(checkMod())
        {
            String failString = "";
            if(modPasswd == MOD_STATE.FAIL)
            {
                failString += this.getString(R.string.sys_settings_pwd_fail);
            }
            if(modNickname == MOD_STATE.FAIL )
            {
                if(failString.length() > 0)
                    failString += " ";
                failString += this.getString(R.string.sys_settings_nickname_fail);
            }
            if (isHtchp && modBarCode == MOD_STATE.FAIL) {
                if (failString.length() > 0)
                    failString += " ";
                failString += this.getString(R.string.sys_settings_barcode_fail);
            }
            if(failString.length() > 0){
                AlertToast.showAlertCenter(this, failString);
                modPasswd = MOD_STATE.NONE;
                modNickname = MOD_STATE.NONE;
                modBarCode = MOD_STATE.NONE;
            }
            else{
                if(NextPageClassName != null) {
                    Bundle b = new Bundle();
                    b.putInt("handle", devHandle);
                    UIHelper.showPage(this, NextPageClassName, b);
                    finish();
                }
                else if(dev != null){
                    Bundle b = new Bundle();
                    b.putInt("handle", devHandle);
                    ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type, dev.ext_type, this, b);
                    finish();
                }
            }
        }
    }
    /**
     * Maps library events to request states, then calls doEvent. A successful password or nickname
     * change also saves all user info before the state changes.
     */
    @Override
    protected void CallbackHandler(int event, int handle, int err_no)
    {
        super.CallbackHandler(event, handle, err_no);
        Log.Activity.d("mod, event = "+event+" err = "+err_no);
        switch(event)
        {
        // password changed
        case 5:
        	UserManager.sharedUserManager().saveAllUserInfo(this);
            modPasswd = MOD_STATE.SUCESS;
            doEvent();
            break;
        // password change failed
        case 6:
            modPasswd = MOD_STATE.FAIL;
            doEvent();
            break;
        // nickname changed
        case 7:
        case 1214:
        	UserManager.sharedUserManager().saveAllUserInfo(this);
            modNickname = MOD_STATE.SUCESS;
            doEvent();
            break;
        // nickname change failed
        case 8:
        case 1260:
            modNickname = MOD_STATE.FAIL;
            doEvent();
            break;
        // bar code bound
        case 1297:
            modBarCode = MOD_STATE.SUCESS;
            doEvent();
            break;
        // bar code binding failed
        case 1298:
            modBarCode = MOD_STATE.FAIL;
            doEvent();
            break;
        default:
            break;
        }
    }
}
