/*
 * Signs a user in with a phone number or email plus password, or starts third-party OAuth
 * authorization. onCreate binds the views and attaches listener objects that call back into login,
 * cancelRequest and startThirdPartyLogin. loadSavedAccount then creates the AppSettings store that
 * onResume and saveUserInfo later read and write, so it must run first. login builds a POST body
 * and sends it through HttpTask with this activity as ResponseListener. onResponse parses the
 * reply into a LoginResponse and, on the success code, records the login time, saves the user's
 * data and finishes; the isBindingRequest flag decides whether a reply is treated as a binding
 * result or a login result.
 */
package com.zentalin.module.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meinv.naozhong.R;
import com.zentalin.common.AppSettings;
import com.zentalin.core.base.BaseActivity;
import com.zentalin.core.http.HttpTask;
import com.zentalin.core.http.ResponseListener;
import com.zentalin.core.social.oauth.OAuthManager;
import com.zentalin.core.util.PasswordEncoder;
import com.zentalin.core.util.Validator;
import com.zentalin.module.login.model.LoginResponse;

import java.util.Date;

import org.json.JSONObject;

/**
 * 登录页面、包括账号密码登录、QQ登录、微博登录。
 */
public class LoginActivity extends BaseActivity implements ResponseListener {

    private Button cancelButton;
    private Button loginButton;
    private Button registerButton;

    private TextView qqLoginText;
    private TextView weiboLoginText;

    EditText accountEditText;
    EditText passwordEditText;

    CheckBox passwordVisibleCheck;
    CheckBox rememberPwdCheck;
    CheckBox autoLoginCheck;

    private ProgressDialog progressDialog;
    private HttpTask loginRequest;
    /**
     * Created in loadSavedAccount during onCreate, and onResume and saveUserInfo both dereference
     * it, so they rely on that order.
     */
    private AppSettings userPrefs;
    private TextView findPwdText;

    private String scope = "get_simple_userinfo,get_info,add_share";
    /**
     * Every login call sets this to false; while it is true, onResponse handles the reply only as
     * a binding result and onNetworkError shows no toast.
     */
    private boolean isBindingRequest = false;

    /**
     * 初始化 页面ui 组件实例.
     */
    private void initViews() {
        loginButton = (Button) findViewById(R.id.activity_login_btn_login);
        registerButton = (Button) findViewById(R.id.activity_login_btn_register);
        cancelButton = (Button) findViewById(R.id.activity_login_btn_cancel);
        qqLoginText = (TextView) findViewById(R.id.activity_login_btn_qq_login);
        weiboLoginText = (TextView) findViewById(R.id.activity_login_btn_weibo_login);
        findPwdText = (TextView) findViewById(R.id.activity_login_tv_findPwd);

        // Html.fromHtml renders the underline and turns each &gt; entity into >, so the link text
        // ends in >>.
        findPwdText
                .setText(Html.fromHtml("<u>" + getString(R.string.findPwd) + "&gt;&gt;" + "</u>"));
        // 账号/邮箱 编辑框
        accountEditText = (EditText) findViewById(R.id.activity_login_et_account);
        // 密码编辑框
        passwordEditText = (EditText) findViewById(R.id.activity_login_et_password);
        // 密码可视化 选择框
        passwordVisibleCheck = (CheckBox) findViewById(R.id.activity_login_cb_visibility);
        // 记住密码选择框
        rememberPwdCheck = (CheckBox) findViewById(R.id.activity_login_cb_rememberPwd);
        // 自动登录选择框
        autoLoginCheck = (CheckBox) findViewById(R.id.activity_login_cb_autoLogin);
    }

    /**
     * 登录成功后，保存用户信息.
     *
     * @param response
     *            登录请求响应实例。
     */
    private void saveUserInfo(final LoginResponse response) {

        // 保存自动登录选项
        if (autoLoginCheck.isChecked()) {
            // The checkbox state is written on each successful login, so unchecking it clears an
            // earlier auto-login setting.
            userPrefs.setAutoLogin(true);
        } else {
            userPrefs.setAutoLogin(false);
        }
        // The account comes from the edit box, not from the response, so it is stored exactly as
        // the user typed it.
        userPrefs.setLoggedIn(true);
        userPrefs.setUserId(response.userId);
        userPrefs.setToken(response.token);
        userPrefs.setNickname(response.nickname);
        userPrefs.setAccount(accountEditText.getText().toString());
        // 保存是否记住密码
        if (rememberPwdCheck.isChecked()) {
            userPrefs.setRememberPwd(true);
            userPrefs.setPassword(passwordEditText.getText().toString());
        } else {
            // With remember-password off, an empty string overwrites any stored password, so
            // onResume later fills in nothing.
            userPrefs.setRememberPwd(false);
            userPrefs.setPassword("");
        }
    }

    /**
     * 账号，密码，登录请求.
     *
     * @param account
     *            账号
     * @param password
     *            密码
     */
    final void login(final String account, final String password) {

        String params = "";
        // 判断是手机登录还是邮箱登录
        if (Validator.isPhoneNumber(account)) {
            // The phone test runs before the email test, so input that passes both is sent as
            // phone; the password is sent only after PasswordEncoder.encode.
            params = "phone=" + account + "&pwd=" + PasswordEncoder.encode(password);
        } else if (Validator.isEmail(account)) {
            params = "email=" + account + "&pwd=" + PasswordEncoder.encode(password);
        } else {
            // 如果输入格式不正确，则提示输入格式；
            Toast.makeText(
                    this, getString(R.string.enterRightEmailOrPhone),
                    Toast.LENGTH_SHORT).show();
            // Invalid input returns before any task or dialog is created, so no response callback
            // follows.
            return;

        }
        Log.i("LoginActivity", "==========account:" + account);

        loginRequest = new HttpTask();
        loginRequest.request(
                "https://203.0.113.10/app/bell.php/member/login/", params, "POST",
                this);
        isBindingRequest = false;
        showProgress();
    }

    /**
     * <h2>初始化点击事件</h2>
     */
    private void setListeners() {
        // 登录相关点击事件
        loginButton.setOnClickListener(new LoginClickListener(this));
        // 注册 注册按钮响应
        registerButton.setOnClickListener(new LoginRegisterListener(this));
        cancelButton.setOnClickListener(new LoginCancelListener(this));

        // 第三方登录点击响应响应
        qqLoginText.setOnClickListener(new QqLoginListener(this));
        weiboLoginText.setOnClickListener(new WeiboLoginListener(this));
        // 显示密码 控件状态改变监听
        passwordVisibleCheck.setOnCheckedChangeListener(new PasswordVisibilityListener(this));
        // 监听自动登录勾选框状态
        autoLoginCheck.setOnCheckedChangeListener(new AutoLoginCheckListener(this));
        // 找回密码链接
        findPwdText.setOnClickListener(new FindPwdListener(this));
    }

    /**
     * 加载上次保存的用户名和密码.
     */
    private void loadSavedAccount() {
        // 获取账号信息
        userPrefs = new AppSettings(this);
        // Both flags fill the same fields from the store, so auto-login alone also restores the
        // credentials even when remember-password is off.
        if (userPrefs.isRememberPwd()) {
            rememberPwdCheck.setChecked(true);
            accountEditText.setText(userPrefs.getAccount());
            passwordEditText.setText(userPrefs.getPassword());
        }
        if (userPrefs.isAutoLogin()) {
            autoLoginCheck.setChecked(true);
            accountEditText.setText(userPrefs.getAccount());
            passwordEditText.setText(userPrefs.getPassword());

        }
    }

    /**
     * 显示进度提示框.
     */
    private void showProgress() {
        // Built once with a cancel listener, then only shown again on later attempts.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading_theme_list));
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new LoginDialogCancelListener(this));
        }
        progressDialog.show();
    }

    /**
     * 取消请求方法.
     */
    final void cancelRequest() {
        if (loginRequest != null) {
            if (loginRequest.isRunning()) {
                loginRequest.cancel(true);
            }
        }
    }

    final void resetState() {

    }

    /**
     * 初始化三方登录并开始授权，授权结果在监听器中处理.
     */
    final void startThirdPartyLogin() {
        // init runs on every call with the app key and secret, and the redirect URL is set before
        // authorize; the result goes to ThirdPartyLoginListener, not to onResponse.
        OAuthManager oauthManager = OAuthManager.getInstance();
        oauthManager.init(OAuthManager.getAppKey(), OAuthManager.getAppSecret());
        oauthManager.setRedirectUrl(
                "http://www.app-vendor.example");
        oauthManager.authorize(this, new ThirdPartyLoginListener(this));

    }

    @Override
    public void onResponse(String response) {
        Log.i("LoginActivity", "--------------------response finish:" + response);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Any parse error is ignored, and the code checks below run on responseInfo as it stands.
        LoginResponse responseInfo = new LoginResponse();
        try {
            JSONObject jsonObject = new JSONObject(response);
            responseInfo.parse(jsonObject);
        } catch (Exception e) {
        }

        // A binding reply only updates the last login time, and only on 1051; no toast or screen
        // change follows.
        if (isBindingRequest) {
            if (responseInfo.getCode().equals("1051")) {
                userPrefs.setLastLoginTime(new Date().getTime());
            } else if (responseInfo.getCode().equals("1052")) {
            }
        } else {
            // 1030 is the only code that saves user data and finishes; 1031, 1032 and 1033 each
            // show their own toast, and any other code shows loginFail.
            if (responseInfo.getCode().equals("1030")) {

                Toast.makeText(this, getString(R.string.loginSuccess),
                        Toast.LENGTH_SHORT).show();

                long lasttime = userPrefs.getLastLoginTime();

                // A stored 0 counts as never logged in and is replaced with now. A stored time
                // more than one day (86,400,000 ms) ahead of now is also reset: a value of now + 2
                // days gives now + 1 day after subtraction, still ahead, so it resets, while now -
                // 1 hour is kept.
                if (lasttime == 0) {
                    userPrefs.setLastLoginTime(new Date().getTime());
                } else if (lasttime != 0 && lasttime - 1 * 24 * 60 * 60 * 1000 > new Date().getTime()) {// 上次登录时间比当前时间晚一天以上时重置
                    userPrefs.setLastLoginTime(new Date().getTime());
                }
                // Saved before finish, while the checkboxes and edit boxes still hold the
                // submitted values.
                saveUserInfo(responseInfo);
                finish();

            } else if (responseInfo.getCode().equals("1031")) {

                Toast.makeText(this, getString(R.string.noEmail), Toast.LENGTH_SHORT).show();

            } else if (responseInfo.getCode().equals("1032")) {

                Toast.makeText(this, getString(R.string.noAccount), Toast.LENGTH_SHORT).show();

            } else if (responseInfo.getCode().equals("1033")) {

                Toast.makeText(this, getString(R.string.pwdError), Toast.LENGTH_SHORT).show();

            } else {

                Toast.makeText(this, getString(R.string.loginFail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onNetworkError() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Network failures of a binding request stay silent; only login failures show a toast.
        if (!isBindingRequest) {
            Toast.makeText(this, getString(R.string.netdisconnect),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        setListeners();
        // 加载之前记住的 用户信息
        loadSavedAccount();
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a still-running login and dismisses the dialog as the activity is destroyed.
        cancelRequest();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, replacing whatever loadSavedAccount filled in or the
        // user typed with the stored account and password.
        String account = userPrefs.getAccount();
        String password = userPrefs.getPassword();
        boolean auto = userPrefs.isAutoLogin();
        accountEditText.setText(account);
        passwordEditText.setText(password);
        autoLoginCheck.setChecked(auto);

        // With auto-login stored, remember-password is forced on and login fires at once, so a
        // stored account in a bad format only produces the format toast.
        if (auto) {
            Log.d("自动登录", "自动登录ing...");
            rememberPwdCheck.setChecked(true);
            login(account, password);
        }
        super.onResume();
    }
}
