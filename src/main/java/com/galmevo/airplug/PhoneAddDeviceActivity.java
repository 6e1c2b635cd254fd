/*
 * Lets the user add a smart-socket device by typing or scanning its serial number and entering its
 * password, then follows one of two paths chosen by isPhoneUser. Phone users call
 * CLib.ClUserAddDev, show a progress dialog and arm a 30-second timeout, then wait for
 * CallbackHandler events 3, 4, 11 or 27. Other users create a local user record through
 * UserManager and learn the outcome from the same events. The fields isHandling, opretAirplug and
 * current_dev_sn mark an add in progress; each success or failure path clears them, and finish()
 * undoes an add that is still pending. On success the activity returns the new device handle and
 * may open the device's control page.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.OperResult;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.SnTextWatcherUtils;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomProgressBarDialog;

import java.util.regex.Pattern;

public class PhoneAddDeviceActivity extends BaseActivity
{

    /**
     * Account handle read from the "handle" extra, 0 when absent; the phone path passes it to
     * CLib.ClUserAddDev.
     */
    private int handle = 0;
    private Bundle Extras;
    private EditText edt_username;
    private EditText edt_password;
    private Button btnLogin;
    /**
     * True while an add is pending. It blocks further clicks, lets CallbackHandler process events,
     * and tells finish() that there is an add to undo.
     */
    private boolean isHandling = false;
    /**
     * Serial number parsed from the input; 0 means none. The non-phone path uses it to find or
     * delete the user record.
     */
    private long current_dev_sn = 0;
    /**
     * Result of CLib.ClUserAddDev. Its int_out is the handle used to look up, log out or delete
     * the new device, and a non-null value means a phone-user add is in flight.
     */
    private OperResult opretAirplug;
    private CustomProgressBarDialog pDialog;
    private Handler addDevTimeOutHandler;


    /**
     * Runs after the 30 s timeout. It only dismisses the dialog and re-enables the button, leaving
     * isHandling and opretAirplug as they are, so CallbackHandler still handles a late result.
     */
    private Runnable addDevTimeOutRunnable = new Runnable() {
        
        @Override
        public void run()
        {
            dismissProgressBar();
        }
    };

    @Override
    protected void initSubView()
    {
        edt_username=(EditText) findViewById(R.id.edit_adddevice_name);
        edt_password=(EditText) findViewById(R.id.edit_adddevice_pwd);
        btnLogin = (Button) findViewById(R.id.btn_adddevice_login);
        // Both buttons are routed through baseViewOnClickListerCallBack, which dispatches on the
        // view id.
        setSubViewOnClickListener(findViewById(R.id.btn_adddevice_barcode));
        setSubViewOnClickListener(btnLogin);
    }
    
    @Override
    protected void baseViewOnClickListerCallBack(View v) 
    {
        if(v != null) {
            switch (v.getId()) {
                case R.id.btn_adddevice_barcode:
                    onClickBarCode(v);
                    break;
                case R.id.btn_adddevice_login:
                    OnClickLogin(v);
                    break;  
            }
        }
    }

    public void onClickBarCode(View v)
    {
        Intent intent=new Intent();
        intent.setClass(this, CaptureActivity.class);
        // Request code 0 is the only one onActivityResult accepts.
        startActivityForResult(intent,0);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_phone_adddevice);
        AppStyleManager.setBtnClickSelectorStyle(this, btnLogin);
        AppStyleManager.setEditTextStyle(this, edt_password, edt_username);
        Extras = getIntent().getExtras();
        String scansn = null;
        if (Extras != null)
        {
            handle = Extras.getInt("handle", 0);
            scansn = Extras.getString("scansn");
            // For non-phone users, typing into either field clears isHandling, so a fresh attempt
            // can be started after editing.
            if (!isPhoneUser) {
                setTextChangeListener(edt_username);
                setTextChangeListener(edt_password);
            }
            edt_username.addTextChangedListener(new SnTextWatcherUtils(edt_username));
            // A serial from the "scansn" extra is pre-filled and the keyboard goes to the password
            // field; otherwise the serial field gets focus.
            if (scansn != null && !scansn.equals("")) {
                edt_username.setText(scansn);
                ViewUtils.tryShowSoftInput(edt_password, 500);
            } else {
                ViewUtils.tryShowSoftInput(edt_username, 500);
            }
        }
        if (ConfigUtils.isTbEnApp()) {
            setLogoTitle();
        } else {
            setTitle(getString(R.string.phone_adddevice_title));
        }
        edt_username.setHint(getString(R.string.smart_socket_sn));
        // Created in onCreate, so the Handler is bound to the main thread's looper and the timeout
        // runnable runs on the UI thread.
        addDevTimeOutHandler = new Handler();
        setButtonEnableListener();
    }
    
    /**
     * Tag tag_id1 records "serial non-empty" and tag_id2 "password non-empty". Each listener
     * enables the button only when its own field is non-empty and the other field's tag is true.
     * Typing "1" as the serial sets tag_id1 true but leaves the button disabled while tag_id2 is
     * false; then typing "a" as the password finds tag_id1 true and enables the button. Both tags
     * are preset to false because unboxing a null (Boolean) getTag would throw.
     */
    private void setButtonEnableListener() {
        btnLogin.setTag(R.string.tag_id1, false);
        btnLogin.setTag(R.string.tag_id2, false);
        btnLogin.setEnabled(false);
        
        TextInputWatcher.TextListener nameTextListener = new TextInputWatcher.TextListener() {
            
            @Override
            public void txtChangeListener(boolean isNull) {
                if (!isNull && (Boolean) btnLogin.getTag(R.string.tag_id2)) {
                    btnLogin.setEnabled(true);
                } else {
                    btnLogin.setEnabled(false);
                }
                btnLogin.setTag(R.string.tag_id1, !isNull);
            }
        };
        
        TextInputWatcher.TextListener passwordTextListener = new TextInputWatcher.TextListener() {
            
            @Override
            public void txtChangeListener(boolean isNull) {
                if (!isNull && (Boolean) btnLogin.getTag(R.string.tag_id1)) {
                    btnLogin.setEnabled(true);
                } else {
                    btnLogin.setEnabled(false);
                }
                btnLogin.setTag(R.string.tag_id2, !isNull);
            }
        };

        edt_username.addTextChangedListener(new TextInputWatcher(edt_username)
                .setTextInputListener(nameTextListener));

        edt_password.addTextChangedListener(new TextInputWatcher(edt_password)
                .setTextInputListener(passwordTextListener));

    }

    /**
     * Re-enables the login button even when no dialog is showing.
     */
    private void dismissProgressBar() {
        if (null != pDialog && pDialog.isShowing()) {
            pDialog.dismiss();
            // Cleared so that the next initPdialog builds a fresh dialog.
            pDialog = null;
        }
        btnLogin.setEnabled(true);
    }

    private void initPdialog() {
        pDialog = new CustomProgressBarDialog(PhoneAddDeviceActivity.this);
        pDialog.setMsg(getString(R.string.handling));
        // Cancelling only removes the timeout; isHandling and opretAirplug stay set, so the
        // pending add can still complete through CallbackHandler.
        pDialog.setCancelable(true);
        pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                addDevTimeOutHandler.removeCallbacks(addDevTimeOutRunnable);
            }
        });
        pDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the runnable keeps the timeout from touching views after the activity is
        // destroyed.
        addDevTimeOutHandler.removeCallbacks(addDevTimeOutRunnable);
        dismissProgressBar();
    }

    /**
     * Starts an add only when nothing is pending; otherwise it shows the "handling" toast. An
     * empty serial or password stops with a toast before any call is made.
     */
    public void OnClickLogin(View v)
    {
        if ((!isHandling) && opretAirplug == null)
        {
        	// All spaces are removed first, so a serial made only of spaces counts as empty.
        	String username = edt_username.getText().toString().replaceAll(" ", "");
            String password = edt_password.getText().toString();
           
            if (username.length() <= 0)
            {
                AlertToast.showAlert(this, getString(R.string.v3_input_dev_sn));
                return;
            }
            if (password.length() <= 0)
            {
                AlertToast.showAlert(this, getString(R.string.info_login_pwd));
                return;
            }
            // The non-phone path returns early, with no progress dialog or timeout; its result
            // comes only through CallbackHandler.
            if (!isPhoneUser)
            {
                loginAirPlug(username,password);
                hideSoftware();
                return;
            }
            current_dev_sn = Long.valueOf(username);
            
            // A null result shows error 255, which falls to the generic failure message in
            // showErrorDialog and leaves the state clear for a retry. A non-zero ret shows the
            // library's error and clears opretAirplug. Only ret 0 waits for events.
            opretAirplug = CLib.ClUserAddDev(handle, username, password);
            if (opretAirplug == null)
            {
                showErrorDialog(255);
            }
            else if(opretAirplug.ret != 0){
                CLib.showRSErro(this, opretAirplug.ret);
                opretAirplug = null;
                return ;
            } else {
                initPdialog();
                // Removing the runnable before posting keeps at most one timeout queued.
                addDevTimeOutHandler.removeCallbacks(addDevTimeOutRunnable);
                // postDelayed takes milliseconds, so 30*1000 is a 30-second wait.
                addDevTimeOutHandler.postDelayed(addDevTimeOutRunnable, 30*1000);
                hideSoftware();
                btnLogin.setEnabled(false);
                isHandling = true;
            }
            
        }
        else
        {
            AlertToast.showAlert(this, getString(R.string.handling));
        }
    }
    
    /**
     * Refuses a serial whose existing user record already has a master device. Otherwise it marks
     * the add pending and registers the serial and password as a user; events 3, 4 and 11 then
     * decide the result.
     */
    private void loginAirPlug(String username,String password) {
        current_dev_sn = Long.valueOf(username);
        UserInfo userInfo = UserManager.sharedUserManager().findUserBySn(current_dev_sn);
        if (userInfo != null)
        {
            DevInfo dev = userInfo.getMasterDeviceInfo();
            if (dev != null)
            {
                AlertToast.showAlert(this, getString(R.string.phone_adddevice_samesn));
                isHandling = false;
                return;
            }
        }
        
        isHandling = true;
        UserManager.sharedUserManager().addUser(username, password);
        AlertToast.showAlert(this, getString(R.string.handling));
    }
    
    /**
     * Undoes a pending add when the page closes. A phone user logs out the int_out handle and
     * stops the timeout and dialog; other users have their record deleted by serial.
     * addDeviceFinish and the success branch of event 11 clear isHandling before calling finish(),
     * so a successful add is not undone.
     */
    @Override
    public void finish() {
        if (isHandling) {
            if (isPhoneUser) {
                if (opretAirplug != null) {
                    CLib.ClUserLogout(opretAirplug.int_out);
                }
                addDevTimeOutHandler.removeCallbacks(addDevTimeOutRunnable);
                dismissProgressBar();
            } else {
                if (current_dev_sn != 0) {
                    UserManager.sharedUserManager().deleteUserByName(current_dev_sn+"");
                }
            }
        }
        super.finish();
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no)
    {
        super.CallbackHandler(event, obj_handle, err_no);
        Log.Activity.d("xxxddd evnet = " + event + " errno = " + err_no);
        // Events are ignored unless an add is pending on one of the two paths.
        if (!isHandling && opretAirplug == null)
        {
            return;
        }
        switch (event)
        {
       	    case 3:
                eventCome(obj_handle);
       	    	break;
        	case 4:
        	    // For phone users only the event for the added device's handle counts. A supported
        	    // type with last_err 13 or 0 is accepted; anything else shows the error, deletes
        	    // the device and resets the state.
        	    if (isPhoneUser)
        	    {
        	        if (opretAirplug != null && obj_handle == opretAirplug.int_out)
                    {
        	            DevInfo devInfo = CLib.DevLookup(opretAirplug.int_out);
                        if (devInfo != null)
                        {
                            if (Config.getInstance(this).isAppSupportDevice(devInfo.sub_type, devInfo.ext_type)
                                    &&(devInfo.last_err==13||devInfo.last_err==0))
                            {
                                addDeviceFinish(devInfo);
                            }
                            else
                            {
                                showErrorDialog(devInfo.last_err);
                                CLib.ClUserDelDev(opretAirplug.int_out);
                                opretAirplug=null;
                                current_dev_sn=0;
                                isHandling=false;
                                addDevTimeOutHandler.removeCallbacks(addDevTimeOutRunnable);
                                dismissProgressBar();
                            }
                        }
                    }
        	    }
        	    else
        	    {
        	        eventCome(obj_handle);
        	    }
        	    break;        
        	case 11:
        	    // Phone path: a missing device with err_no 13 is ignored, so the page keeps
        	    // waiting. A supported device with err_no 13 is accepted, and every other case
        	    // goes to phoneUserAddDeviceError.
        	    if (opretAirplug != null)
                {
        	        DevInfo devInfo = CLib.DevLookup(opretAirplug.int_out);
        	        if (devInfo == null && err_no == 13)
                    {
        	            return ;
                    }
        	        if (devInfo != null
                            && Config.getInstance(this).isAppSupportDevice(devInfo.sub_type,
                                    devInfo.ext_type)
                            && err_no == 13)
                    {
                        addDeviceFinish(devInfo);
                        return ;
                    }
                    phoneUserAddDeviceError(obj_handle, err_no);
                }
        	    else
        	    {
        	        // Non-phone path: the record is found by serial. A last_err of 13 with a
        	        // supported master device saves and closes; every other case falls through to
        	        // deleting the record and showing last_err.
        	        if (current_dev_sn != 0)
                    {
                        UserInfo userInfo = UserManager.sharedUserManager().findUserBySn(current_dev_sn);
                        if (userInfo != null)
                        {
                            // break isFind leaves this labelled if and continues at the
                            // delete-and-error steps below it.
                            isFind:
                            if (userInfo.last_err == 13)
                            {
                                DevInfo devInfo = userInfo.getMasterDeviceInfo();
                                if (devInfo != null)
                                {
                                    if (!Config.getInstance(this).isAppSupportDevice(devInfo.sub_type,
                                            devInfo.ext_type))
                                    {
                                        break isFind;
                                    }
                                    UserManager.sharedUserManager().saveAllUserInfo(this);
                                    AlertToast.showAlert(this, getString(R.string.phone_adddevice_ok));
                                    isHandling = false;
                                    current_dev_sn = 0;
                                    // isHandling is already false, so finish() keeps the saved
                                    // record.
                                    finish();
                                    return ;
                                }
                            }
                            UserManager.sharedUserManager().deleteUserByName(current_dev_sn + "");
                            showErrorDialog(userInfo.last_err);
                            isHandling = false;
                            current_dev_sn = 0;
                        }
                    }
        	    }
                break;
        	case 27:
        	    // Clears the pending flag, the timeout and the dialog without reporting an error.
        	    isHandling = false;
        	    btnLogin.setEnabled(true);
        	    addDevTimeOutHandler.removeCallbacks(addDevTimeOutRunnable);
        	    dismissProgressBar();
        	    break;
        }
    }
    
    /**
     * Callers must ensure opretAirplug is non-null, because its int_out is dereferenced. Clears
     * the add and its spinner so a new attempt can be made.
     */
    private void phoneUserAddDeviceError(int obj_handle, int err) {
        showErrorDialog(err);
        CLib.ClUserDelDev(opretAirplug.int_out);
        opretAirplug = null;
        current_dev_sn = 0;
        isHandling = false;
        addDevTimeOutHandler.removeCallbacks(addDevTimeOutRunnable);
        dismissProgressBar();
    }

    /**
     * Only insertions clear the flag (count > 0). Pasting "12" gives count 2 and clears it; a
     * backspace gives count 0 and leaves it.
     */
    private void setTextChangeListener(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) 
            {
                if (isHandling && count > 0)
                {
                    isHandling = false;
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
    }
    
    /**
     * Returns RESULT_OK with "dev_handle" and clears the state before finish(), so finish() does
     * not undo the add. It then opens the control page only if the device is online and the
     * device-type callback accepts its data.
     */
    private void addDeviceFinish(DevInfo dev) {
        Intent intent = new Intent();
        intent.putExtra("dev_handle", dev.handle);
        setResult(RESULT_OK, intent);
        AlertToast.showAlert(this,  getString(R.string.phone_adddevice_ok));
        opretAirplug = null;
        isHandling = false;
        current_dev_sn=0;
        finish();
        if (dev.is_online && ShareData.getDevTypeCallback().checkDevData(dev)) {
            Bundle b = new Bundle();
            b.putInt("handle",dev.handle);
            ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type, dev.ext_type, this, b);
        }
    }
    
    /**
     * Finds the device by int_out for phone users, or through the user record matching obj_handle
     * for the others. Nothing happens until the device reports is_login. A supported type finishes
     * the add, with non-phone users saving all user info first; an unsupported type is deleted and
     * the state reset.
     */
    private void eventCome(int obj_handle) {
        DevInfo devInfo = null;
        if (isPhoneUser) {
            if (opretAirplug != null) {
                devInfo = CLib.DevLookup(opretAirplug.int_out);    
            }
        } else {
            UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(obj_handle);
            if (userInfo != null) {
                devInfo = userInfo.getMasterDeviceInfo();
            }
        }
        if (devInfo != null && devInfo.is_login)   // 添加成功
        {
            System.out.println("-----------devInfo.sub_type: " + devInfo.sub_type);
            System.out.println("-----------devInfo.ext_type: " + devInfo.ext_type);
            if (Config.getInstance(this).isAppSupportDevice(devInfo.sub_type, devInfo.ext_type)) {
                if (isPhoneUser) {
                    addDeviceFinish(devInfo);
                } else {
                    UserManager.sharedUserManager().saveAllUserInfo(this);
                    addDeviceFinish(devInfo);
                }
            } else {
                // 不识别的设备删除
                if (isPhoneUser) {
                    CLib.ClUserDelDev(opretAirplug.int_out);
                } else {
                    UserManager.sharedUserManager().deleteUserByHandle(obj_handle);
                }
                AlertToast.showAlert(this, getString(R.string.upgrade_unknown_dev));
                isHandling = false;
                opretAirplug = null;
                current_dev_sn=0;
            }
        }
    }

    /**
     * Maps an error code to a message shown as a toast; any code without a case, such as the 255
     * from OnClickLogin, gets the generic add-failure text.
     */
    private void showErrorDialog(int errno)
    {
        String msg ="";
        switch (errno)
        {
            case -2:
                msg = getString(R.string.sys_dev_err_nikname);
                break;
            case 1:
                msg = getString(R.string.sys_dev_err_sn);
                break;
            case 3:
                msg = getString(R.string.sys_dev_err_pwd);
                break;
            case 4:
                msg = getString(R.string.sys_dev_err_phone);
                break;
            case 5:
                msg = getString(R.string.bind_tip);
                break;
            case 6:
                msg = getString(R.string.bind_full);
                break;
            case 8:
                msg = getString(R.string.sys_dev_net_err);
                break;
            case 9:
                msg =  getString(R.string.sys_dev_server_busy);
                break;
            case 13:
                msg = getString(R.string.sys_dev_offline);
                break;
            case 14:
                msg =  getString(R.string.sys_clone_dev);
                break;
            default:
                msg =  getString(R.string.phone_adddevice_fail);
                break;
        }
        AlertToast.showAlert(this, msg);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Only a successful result for request code 0, the scan started by onClickBarCode, is
        // handled.
        if (requestCode != 0 || resultCode != RESULT_OK)
        {
            return;
        }
        String num = intent.getStringExtra("RESULT");
        String new_num = "";
        // The pattern is matched against one character at a time, so only digits are kept. A scan
        // of "AB-1234 5678 9012" becomes "123456789012".
        Pattern pattern = Pattern.compile("[0-9]*");
        for (int i = 0; i < num.length(); i++)
        {
            if (pattern.matcher(num.charAt(i) + "").matches())
            {
                new_num += num.charAt(i);
            }
        }
        // Exactly 12 digits are required; the example above has 12 and is accepted, while any
        // other count shows the scan hint.
        if (new_num.length() == 12)
        {
            edt_username.setText(new_num);
            edt_username.setSelection(edt_username.getText().toString().length());
            // The password is cleared so an earlier one is not sent with the newly scanned serial.
            edt_password.setText("");
        }
        else
        {
            AlertToast.showAlert(this,getString(R.string.scan_our_bar_code));
        }
    }
    
    /**
     * Hides the keyboard for the focused view; it does nothing when no view has focus or no window
     * token is available.
     */
    private void hideSoftware() {
        InputMethodManager immManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null && immManager != null) {
                immManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
