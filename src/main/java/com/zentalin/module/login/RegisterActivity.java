/*
 * Registers a new user by phone number or by email, each with a password. onCreate binds the
 * views, pre-filling the phone box from NetworkUtils.getPhoneNumber, and attaches listener objects
 * that call back into registerByPhone, registerByEmail and cancelRequest. It then creates the
 * AppSettings store. Each register method validates its inputs, records which mode is in flight in
 * isOneKeyRegister, POSTs through HttpTask with this activity as ResponseListener and shows a
 * progress dialog. onResponse reads the code from a LoginResponse and uses the flag to choose
 * between a success dialog and saving the email credentials for auto-login.
 */
package com.zentalin.module.login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meinv.naozhong.R;
import com.zentalin.common.AppSettings;
import com.zentalin.common.DialogHelper;
import com.zentalin.core.base.BaseActivity;
import com.zentalin.core.http.HttpTask;
import com.zentalin.core.http.ResponseListener;
import com.zentalin.core.util.NetworkUtils;
import com.zentalin.core.util.PasswordEncoder;
import com.zentalin.core.util.Validator;
import com.zentalin.module.login.model.LoginResponse;

import org.json.JSONObject;

/**
 * 普通用户注册页面.
 */
public class RegisterActivity extends BaseActivity implements ResponseListener {

    Button registerButton;
    Button oneKeyRegisterButton;
    private Button cancelButton;

    private TextView oneKeyServiceText;
    private TextView serviceText;

    EditText phoneEditText;
    EditText oneKeyPwdEditText;
    private EditText emailEditText;
    EditText passwordEditText;

    CheckBox oneKeyServiceCheck;
    CheckBox serviceCheck;
    CheckBox oneKeyVisibleCheck;
    CheckBox visibleCheck;

    private ProgressDialog progressDialog;

    private HttpTask phoneRegisterRequest;
    private HttpTask emailRegisterRequest;

    /**
     * Set just before each request is sent, so onResponse knows which form the reply belongs to; a
     * failed validation leaves the previous value in place.
     */
    private boolean isOneKeyRegister = false;
    /**
     * onResponse writes the new email account and password here after a successful email
     * registration.
     */
    AppSettings userPrefs;

    // 手机号
    private String phoneNumber = "";

    // 初始化 页面ui 组件实例
    private void initViews() {
        cancelButton = (Button) findViewById(R.id.activity_register_btn_cancel);
        registerButton = (Button) findViewById(R.id.activity_register_btn_register);
        oneKeyRegisterButton = (Button) findViewById(R.id.activity_register_btn_onKeyRegister);
        oneKeyServiceText = (TextView) findViewById(R.id.activity_register_tv_oneKeyService);
        serviceText = (TextView) findViewById(R.id.activity_register_tv_service);
        phoneEditText = (EditText) findViewById(R.id.activity_register_et_phone);
        oneKeyPwdEditText = (EditText) findViewById(R.id.activity_register_et_oneKeyPwd);
        emailEditText = (EditText) findViewById(R.id.activity_register_et_email);
        passwordEditText = (EditText) findViewById(R.id.activity_register_et_password);
        oneKeyServiceCheck = (CheckBox) findViewById(R.id.activity_register_cb_oneKeyService);
        serviceCheck = (CheckBox) findViewById(R.id.activity_register_cb_service);
        oneKeyVisibleCheck = (CheckBox) findViewById(R.id.activity_register_cb_onekey_visibility);
        visibleCheck = (CheckBox) findViewById(R.id.activity_register_cb_visibility);
        phoneNumber = NetworkUtils.getPhoneNumber(getApplicationContext());
        phoneEditText.setText(phoneNumber);
    }

    /**
     * 初始化点击事件
     */
    private void setListeners() {
        // 返回 取消注册
        cancelButton.setOnClickListener(new RegisterCancelListener(this));
        // 一键注册
        oneKeyRegisterButton.setOnClickListener(new OneKeyRegisterListener(this));
        // 帐号密码 注册
        registerButton.setOnClickListener(new RegisterSubmitListener(this));
        // 是否同意一键注册 用户协议
        oneKeyServiceCheck.setOnCheckedChangeListener(new OneKeyServiceCheckListener(this));
        // 是否同意账号注册 用户协议
        serviceCheck.setOnCheckedChangeListener(new ServiceCheckListener(this));
        // 一键注册时是否显示密码 控件
        oneKeyVisibleCheck.setOnCheckedChangeListener(new OneKeyVisibilityListener(this));
        // 账号注册时 是否显示密码 控件
        visibleCheck.setOnCheckedChangeListener(new VisibilityListener(this));
        // 用户服务协议文字 超链接响应
        ServiceTextClickListener serviceTextClickListener = new ServiceTextClickListener(this);
        // One listener instance serves both agreement links.
        oneKeyServiceText.setOnClickListener(serviceTextClickListener);
        serviceText.setOnClickListener(serviceTextClickListener);
        phoneEditText.addTextChangedListener(new PhoneTextWatcher(this));
    }

    /**
     * <h3>一键注册</h3>
     * <p>
     * 检查手机号，密码填写内容，填写正确则向服务端请求注册
     * </p>
     */
    final void registerByPhone() {

        String phone = phoneEditText.getText().toString();
        // The empty check comes before the format check, so a blank box gets the missing-number
        // message rather than the invalid-format one.
        if (phone.equals("")) {
            Toast.makeText(this, "" + getString(R.string.noPhoneNum), Toast.LENGTH_SHORT).show();
            return;
        } else if (!Validator.isPhoneNumber(phone)) {
            Toast.makeText(this, getString(R.string.enterWritePhone), Toast.LENGTH_SHORT).show();
            return;
        }
        String password = oneKeyPwdEditText.getText().toString();
        if (password.equals("")) {
            Toast.makeText(this, "" + getString(R.string.pwdCanNotBeNull), Toast.LENGTH_SHORT).show();
        } else if (password.length() >= 6 && password.length() <= 15) {
            // The flag is set only after every check passes, just before the request goes out.
            isOneKeyRegister = true;
            // The password is sent encoded; both modes post to the same endpoint and differ only
            // in the phone or email parameter name.
            String params = "phone=" + phone + "&pwd=" + PasswordEncoder.encode(password);
            phoneRegisterRequest = new HttpTask();
            phoneRegisterRequest
                    .request("https://203.0.113.10/app/bell.php/member/register/", params,
                            "POST",
                            this);
            showProgress();
        } else {
            Toast.makeText(this, "" + getString(R.string.pwdLengthLimit), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * <h3>账号注册</h3>
     * <p>
     * 检查邮箱格式、密码填写格式，填写正确则向服务端请求注册
     * </p>
     */
    final void registerByEmail() {

        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        // Checks run in order (empty email, email format, empty password, length), and the first
        // one that fails produces the only toast.
        if (email.equals("")) {
            Toast.makeText(this, "" + getString(R.string.emailCanNotBeNull), Toast.LENGTH_SHORT).show();
        } else if (!Validator.isEmail(email)) {
            Toast.makeText(this, "" + getString(R.string.enterRightEmail), Toast.LENGTH_SHORT).show();
        } else if (password.equals("")) {
            Toast.makeText(this, "" + getString(R.string.pwdCanNotBeNull), Toast.LENGTH_SHORT).show();
        } else if (password.length() >= 6 && password.length() <= 15) {
            isOneKeyRegister = false;
            String params = "email=" + email + "&pwd=" + PasswordEncoder.encode(password);
            emailRegisterRequest = new HttpTask();
            emailRegisterRequest
                    .request("https://203.0.113.10/app/bell.php/member/register/", params,
                            "POST",
                            this);
            showProgress();
        } else {
            Toast.makeText(this, "" + getString(R.string.pwdLengthLimit), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示进度提示框.
     */
    private void showProgress() {
        // Built once and reused for both registration modes.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading_theme_list));
            progressDialog.setCancelable(true);
            progressDialog
                    .setOnCancelListener(new RegisterDialogCancelListener(this));
        }
        progressDialog.show();
    }

    /**
     * 取消 使用账号密码注册请求.
     */
    final void cancelRequest() {
        // Cancels the email task if it is still running; otherwise does nothing.
        if (emailRegisterRequest != null) {
            if (emailRegisterRequest.isRunning()) {
                emailRegisterRequest.cancel(true);
            }
        }
    }

    /**
     * <h3>一键注册成功提示框</h3>
     */
    private void showOneKeySuccessDialog() {
        // The dialog's cancel button is hidden, leaving OK as the only action, and the OK listener
        // receives this dialog.
        Dialog dialog = DialogHelper
                .createDialog(this);
        Button okButton = (Button) dialog.findViewById(R.id.dialogOkBtn);
        okButton.setOnClickListener(new OneKeyDialogOkListener(this, dialog));
        dialog.findViewById(R.id.dialogCancelBtn).setVisibility(View.GONE);
        String successInfo = getString(R.string.oneKeyRegisterSuccessInfo);
        TextView contentText = (TextView) dialog.findViewById(R.id.dialogContentTV);
        // The success text is a string resource rendered as HTML.
        contentText.setText(Html.fromHtml(successInfo));
        dialog.show();
    }

    @Override
    public void onResponse(String response) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Log.i("LoginActivity", "--------------------response finish:" + response);
        // A parse failure is ignored, and the code checks run on responseInfo as it stands.
        LoginResponse responseInfo = new LoginResponse();
        try {
            JSONObject jsonObject = new JSONObject(response);
            responseInfo.parse(jsonObject);
        } catch (Exception e) {
        }

        // 1000 is the only success code; 1001 and 1002 show the email-exists and phone-exists
        // texts, while 1003 and every other code share registerFail.
        if (responseInfo.getCode().equals("1000")) {
            if (isOneKeyRegister) {
                // After a phone success the screen stays open behind the dialog, and nothing is
                // stored in AppSettings.
                showOneKeySuccessDialog();
            } else {
                Toast.makeText(this, getString(R.string.registerSuccess),
                        Toast.LENGTH_SHORT).show();
                // After an email success, the account and typed password are stored with
                // auto-login on, so the login screen's onResume can fill them in and call login.
                userPrefs.setAutoLogin(true);
                userPrefs.setAccount(emailEditText.getText().toString());
                userPrefs.setPassword(passwordEditText.getText().toString());
                finish();
            }
        } else if (responseInfo.getCode().equals("1001")) {
            Toast.makeText(this, getString(R.string.emailExist), Toast.LENGTH_SHORT).show();
        } else if (responseInfo.getCode().equals("1002")) {
            Toast.makeText(this, getString(R.string.phoneExist), Toast.LENGTH_SHORT).show();
        } else if (responseInfo.getCode().equals("1003")) {
            Toast.makeText(this, getString(R.string.registerFail), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.registerFail), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onNetworkError() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Only the network toast is shown; the form keeps its input for another try.
        Toast.makeText(this, getString(R.string.netdisconnect),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
        setListeners();
        // Created after setListeners, before any request can be sent; onResponse relies on it
        // being set.
        userPrefs = new AppSettings(this);
    };

}
