/*
 * Requests a password reset by email. onCreate binds the views and attaches listener objects that
 * call back into sendResetRequest and cancelRequest. sendResetRequest validates the typed address,
 * then starts a POST through HttpTask with this activity as the ResponseListener and shows a
 * cancellable progress dialog. The reply arrives in onResponse or onNetworkError, which close the
 * dialog and map the server's result code to a toast, finishing the screen only on success.
 * cancelRequest stops the task held in resetRequest if it is still running.
 */
package com.zentalin.module.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.meinv.naozhong.R;
import com.zentalin.core.base.BaseActivity;
import com.zentalin.core.http.HttpTask;
import com.zentalin.core.http.ResponseListener;
import com.zentalin.core.util.Validator;

import org.json.JSONObject;

/**
 * 找回密码.
 *
 */
public class FogetPwdActivity extends BaseActivity implements ResponseListener {

    private Button backButton;
    private Button cancelButton;
    private Button submitButton;
    private EditText accountEditText;
    private ProgressDialog progressDialog;

    /**
     * Holds the latest reset task so cancelRequest can reach it; each send replaces it with a new
     * HttpTask.
     */
    private HttpTask resetRequest;

    private void initViews() {
        backButton = (Button) findViewById(R.id.activity_forgetPwd_btn_back);
        submitButton = (Button) findViewById(R.id.forgetPwdSubmitBtn);
        cancelButton = (Button) findViewById(R.id.forgetPwdCancelBtn);
        accountEditText = (EditText) findViewById(R.id.forgetPwdAccountET);
    }

    private void setListeners() {
        // 返回按钮返回
        backButton.setOnClickListener(new ForgetBackListener(this));
        // 取消不找回
        cancelButton.setOnClickListener(new ForgetCancelListener(this));
        // 发送重置密码
        submitButton.setOnClickListener(new ForgetSubmitListener(this));
    }

    /**
     * 校检账号格式，请求重置密码.
     */
    final void sendResetRequest() {

        String email = accountEditText.getText().toString();
        // An invalid address only shows a toast, so no request is sent and no dialog appears.
        if (!Validator.isEmail(email)) {
            Toast.makeText(this, "" + getString(R.string.enterRightEmail),
                    Toast.LENGTH_SHORT).show();
        } else {
            String params = "email=" + email;
            resetRequest = new HttpTask();
            resetRequest.request(
                    "http://203.0.113.10/app/member/getpwd/", params, "POST",
                    this);
            showProgress();
        }
    }

    private void showProgress() {
        // The dialog is built once and reused, so later sends only show it again.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading_theme_list));
            progressDialog.setCancelable(true);
            progressDialog
                    .setOnCancelListener(new ForgetDialogCancelListener(this));
        }
        progressDialog.show();
    }

    /**
     * 取消重置密码请求.
     */
    final void cancelRequest() {
        // Does nothing when no request was ever sent or the task is no longer running.
        if (resetRequest != null) {
            if (resetRequest.isRunning()) {
                resetRequest.cancel(true);
            }
        }
    }

    @Override
    public void onResponse(String response) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        Log.i("FogetPwdActivity", "====================" + response);
        // Starts empty, so a reply that is not JSON or has no result field falls through to the
        // generic failure toast instead of failing on equals.
        String code = "";
        try {
            code = new JSONObject(response).getString("result");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 1060 shows the success text and finishes the activity, 1061 and 1062 both show the
        // noEmail text, and any other code shows findPwdFail.
        if (code.equals("1060")) {
            Toast.makeText(this, getString(R.string.findPwdSuccess),
                    Toast.LENGTH_SHORT).show();
            finish();
        } else if (code.equals("1061") || code.equals("1062")) {
            Toast.makeText(this, getString(R.string.noEmail), Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(this, getString(R.string.findPwdFail),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNetworkError() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(this, getString(R.string.netdisconnect),
                Toast.LENGTH_SHORT).show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foget_pwd);
        initViews();
        setListeners();
    }
}
