/*
 * Changes the current account's password. The three fields are checked locally, the old password
 * is verified with CLib.ClUserSamePassword, and the change is sent with ClUserModifyPassword; the
 * outcome arrives later as callback event 5 or 6. The OK button is enabled only while all three
 * fields are non-empty, tracked through three button tags. Events 7 and 8 show nickname messages,
 * and event 7 also closes the page.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.view.AlertToast;

public class PhoneChangePwdActivity extends BaseActivity
{

    private Bundle Extras;
    private EditText edit_old;
    private EditText edit_new;
    private EditText confirm;
    private Button BtnOk;
    /**
     * Account handle from the "handle" extra, 0 when absent; it is used for the password check,
     * the change request and the user lookup.
     */
    private int handle = 0;
    /**
     * The new password of an accepted request, stored for phone users once event 5 reports it.
     */
    private String newPwd;

    @Override
    protected void initSubView()
    {
        edit_old = (EditText) findViewById(R.id.edit_changepwd_input1);
        edit_new = (EditText) findViewById(R.id.edit_changepwd_input2);
        confirm = (EditText) findViewById(R.id.edit_changepwd_input3);
        BtnOk = (Button) findViewById(R.id.btn_changepwd_ok);
        setSubViewOnClickListener(BtnOk);
    }
    
    @Override
    protected void baseViewOnClickListerCallBack(View v)
    {
        if(v != null) {
            switch (v.getId()) {
            case R.id.btn_changepwd_ok:
                ChangePwdClick(v);
                break;
            }    
        }
    }

    /**
     * Checks run in a fixed order and the first failure shows a toast and returns. For example, an
     * old and new password of "abc" gets the "same password" message before length or confirmation
     * are checked.
     */
    public void ChangePwdClick(View v)
    {
        String str_old = edit_old.getText().toString();
        String str_new = edit_new.getText().toString();
        String str_confirm = confirm.getText().toString();
        // Compared against String.length(), so the limit is counted in chars. If the limit were
        // 16, a 17-char password would be rejected. Without the library's limits no length is.
        int maxPwdLen = ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null
                ? ConfigUtils.getCLibInfo().limit.max_user_passwd_len : Integer.MAX_VALUE;
        // A null value or a length below 1 both count as an empty field.
        if (str_old == null || str_old.length() < 1)
        {
            AlertToast.showAlert(this, getString(R.string.layout_change_oldpwd));
            return;
        }
        if (str_new == null || str_new.length() < 1)
        {
            AlertToast.showAlert(this, getString(R.string.layout_change_newpwd));
            return;
        }
        if (str_old.equals(str_new))
        {
            AlertToast.showAlert(this, getString(R.string.info_changepwd_same));
            return;
        }
        if(str_new.length() > maxPwdLen) {
            AlertToast.showAlert(this, "密码过长!");
            return ;
        }
        if (!str_confirm.equals(str_new))
        {
            AlertToast.showAlert(this, getString(R.string.info_changepwd_notsame));
            return;
        }
        // The library compares the old password for this handle; a mismatch stops before any
        // change request is made.
        if (!CLib.ClUserSamePassword(handle, str_old))
        {
            AlertToast.showAlert(this, getString(R.string.info_changepwd_errold));
            return;
        }
        // A return of 0 means the request was accepted; success or failure is then reported by
        // event 5 or 6.
        int ret = CLib.ClUserModifyPassword(handle, str_new);
        if (ret == 0)
        {
            // Phone users also get the new password written into the local user record, once
            // event 5 reports the change done.
            newPwd = str_new;
        }
        else
        {
            CLib.showRSErro(this, ret);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_change_pwd);
        AppStyleManager.setBtnClickSelectorStyle(this, BtnOk);
        AppStyleManager.setEditTextStyle(this, edit_new, edit_old, confirm);
        Extras = getIntent().getExtras();
        if (Extras != null)
        {
            handle = Extras.getInt("handle", 0);
        }
        if (ConfigUtils.isTbEnApp()) {
            setLogoTitle();
        } else {
            setTitle(getString(R.string.page_change_password_title));
        }
        setButtonEnableListener();
    }
    
    /**
     * Tags tag_id1, tag_id2 and tag_id3 record whether the new, old and confirm fields are
     * non-empty. Each listener enables the button only when its own field and the other two tags
     * are non-empty. All three tags start false because unboxing a null (Boolean) getTag would
     * throw.
     */
    private void setButtonEnableListener() {
        BtnOk.setTag(R.string.tag_id1, false);
        BtnOk.setTag(R.string.tag_id2, false);
        BtnOk.setTag(R.string.tag_id3, false);
        BtnOk.setEnabled(false);
        
        TextInputWatcher.TextListener newPwdTextListener = new TextInputWatcher.TextListener() {
            
            @Override
            public void txtChangeListener(boolean isNull) {
                if (!isNull && (Boolean) BtnOk.getTag(R.string.tag_id2) && (Boolean) BtnOk.getTag(R.string.tag_id3)) {
                    BtnOk.setEnabled(true);
                } else {
                    BtnOk.setEnabled(false);
                }
                BtnOk.setTag(R.string.tag_id1, !isNull);
            }
        };
        
        TextInputWatcher.TextListener oldPwdTextListener = new TextInputWatcher.TextListener() {
            
            @Override
            public void txtChangeListener(boolean isNull) {
                if (!isNull && (Boolean) BtnOk.getTag(R.string.tag_id1) && (Boolean) BtnOk.getTag(R.string.tag_id3)) {
                    BtnOk.setEnabled(true);
                } else {
                    BtnOk.setEnabled(false);
                }
                BtnOk.setTag(R.string.tag_id2, !isNull);
            }
        };
        
        TextInputWatcher.TextListener confirmTextListener = new TextInputWatcher.TextListener() {
            
            @Override
            public void txtChangeListener(boolean isNull) {
                if (!isNull && (Boolean) BtnOk.getTag(R.string.tag_id1) && (Boolean) BtnOk.getTag(R.string.tag_id2)) {
                    BtnOk.setEnabled(true);
                } else {
                    BtnOk.setEnabled(false);
                }
                BtnOk.setTag(R.string.tag_id3, !isNull);
            }
        };
        


        // Each field has its own watcher, and each watcher updates only its own tag.
        edit_new.addTextChangedListener(new TextInputWatcher(edit_new)
                .setTextInputListener(newPwdTextListener));

        edit_old.addTextChangedListener(new TextInputWatcher(edit_old)
                .setTextInputListener(oldPwdTextListener));
        
        confirm.addTextChangedListener(new TextInputWatcher(confirm)
                .setTextInputListener(confirmTextListener));
    }

    /**
     * Events 5 and 6 report the password change. Non-phone users persist all user info, phone
     * users the new password of their record, before the page closes on success.
     */
    @Override
    public void CallbackHandler(int event, int obj_handle, int callback_handle)
    {
        Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event,
                obj_handle, callback_handle));
        // The base class handles the event before the page-specific cases below.
        super.CallbackHandler(event, obj_handle, callback_handle);
        Log.Annotation.e("---Recv a Handle  mesage, event = "+event);
        switch (event)
        {
            // Event 7 saves all user info for non-phone users and closes the page; event 8 only
            // reports failure.
            case 7:
                AlertToast.showAlert(this, getString(R.string.sys_settings_nickname_ok));
                if (!isPhoneUser)
                {
                    UserManager.sharedUserManager().saveAllUserInfo(this);
                }
                finish();
                break;
            case 8:
                AlertToast.showAlert(this, getString(R.string.sys_settings_nickname_fail));
                break;
            case 5:
                AlertToast.showAlert(this, getString(R.string.sys_settings_pwd_ok));
                if (!isPhoneUser)
                {
                    UserManager.sharedUserManager().saveAllUserInfo(this);
                }
                else if (newPwd != null)
                {
                    // The record is looked up by handle and its password replaced before it is
                    // written through SQLiteUtils.update_or_insert_user.
                    UserInfo user = CLib.UserLookup(handle);
                    if (user != null)
                    {
                        user.password = newPwd;
                        SQLiteUtils.update_or_insert_user(this, user, true, user.getUserType());
                    }
                }
                finish();
                break;
            case 6:
                // The page stays open after a failure so the user can try again.
                AlertToast.showAlert(this, getString(R.string.sys_settings_pwd_fail));
                break;
        }

    }

}
