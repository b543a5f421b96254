/*
 * Second step of password reset. The user enters the code sent to the number from the previous
 * step and a new password twice; the screen resets the password, then logs in with the new one.
 * Requests run as a chain: a ResetPasswordReq, then, on success, a LoginReq with the same number
 * and password, whose returned data is stored through loginDao. A CodeCount started in onCreate
 * keeps the resend button disabled for 60 seconds. A successful resend starts a new one, and
 * setResetPwd ends it early. The phone number comes only from the PHONENUM extra and is used for
 * every request.
 */
package com.fenvimex.microcar.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.fenvimex.microcar.MainActivity;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.requestbean.LoginReq;
import com.fenvimex.microcar.requestbean.ResetPasswordReq;
import com.fenvimex.microcar.requestbean.SendVerifyCodeForResetPwdReq;
import com.fenvimex.microcar.responbean.LoginRsp;
import com.fenvimex.microcar.responbean.ResetPasswordRsp;
import com.fenvimex.microcar.responbean.SendVerifyCodeForResetPwdRsp;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.RequestErrorListener;
import com.fenvimex.microcar.tools.ToastUtil;
import com.fenvimex.microcar.view.ClearEditText;

public class ForgetPwdNextActivity extends AppCompatActivity {

    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.rbt)
    TextView rbt;
    @BindView(R.id.code)
    ClearEditText code;
    @BindView(R.id.codeTime)
    TextView codeTime;
    @BindView(R.id.newPwd)
    ClearEditText newPwd;
    @BindView(R.id.confirmPwd)
    ClearEditText confirmPwd;
    @BindView(R.id.resetPwd)
    TextView resetPwd;

    /**
     * Extra key shared with ForgetPwdActivity for passing the phone number.
     */
    public static String PHONENUM = "phone";
    /**
     * Read once in onCreate; it is null if the extra is missing, and that null is then sent in
     * every request.
     */
    private String phoneNum;
    // 验证码重发倒计时
    private CodeCount count;

    /**
     * Passed on from the previous step. When true, a successful login finishes without starting
     * MainActivity.
     */
    boolean isOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phoneNum = getIntent().getStringExtra(PHONENUM);
        setContentView(R.layout.activity_forget_pwd_next);
        ButterKnife.bind(this);
        isOpen = getIntent().getBooleanExtra("isOpen", false);
        title.setText("修改密码");
        // The previous step has just sent a code, so the countdown starts at once and resend stays
        // disabled.
        codeTimeCount();
    }

    @Override
    protected void onDestroy() {
        MyApp.getInstance().queue.cancelAll(this);
        // The resend countdown would otherwise keep ticking on the closed screen.
        count.cancel();
        super.onDestroy();
    }

    @OnClick({R.id.back, R.id.codeTime, R.id.resetPwd})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.codeTime:
                getCodeData();
                break;
            case R.id.resetPwd:
                // Only the code and new password are checked for emptiness. An empty confirmation
                // still fails the next check, because the new password is known to be non-empty
                // there.
                if (TextUtils.isEmpty(code.getText()) || TextUtils.isEmpty(newPwd.getText())) {
                    Toast.makeText(this, "请填写完整信息", Toast.LENGTH_SHORT).show();
                } else if (!TextUtils.equals(newPwd.getText(), confirmPwd.getText())) {
                    Toast.makeText(this, "请确认密码是否一致", Toast.LENGTH_SHORT).show();
                } else {
                    setResetPwd();
                }
                break;
        }
    }


    private void setResetPwd() {
        // onFinish is called by hand to re-enable the resend label at once, and cancel then stops
        // pending ticks so onTick cannot overwrite that text. If the reset then fails, the user
        // can request a new code immediately.
        count.onFinish();
        count.cancel();
        LoadingTools.showLoading(this).show();

        ResetPasswordReq req = new ResetPasswordReq();
        req.MobileNo = phoneNum;
        req.VerifyCode = code.getText().toString();
        req.Password = newPwd.getText().toString();

        MyApp.getInstance().requestData(this, req, new setResetPwdListener(), new RequestErrorListener(this));
    }

    class setResetPwdListener implements Response.Listener<ResetPasswordRsp> {
        @Override
        public void onResponse(ResetPasswordRsp response) {
            LoadingTools.dismissLoading();
            // Success needs IsOk and MsgCode equal to BaseConstant.requestSucces. Only then is the
            // new password used to log in.
            if (response.IsOk && response.MsgCode.equals(BaseConstant.requestSucces)) {
                Login();
            } else {
                ToastUtil.Toast(ForgetPwdNextActivity.this, response.MsgContent);
            }
        }
    }

    void codeTimeCount() {
        // 60000 ms counted in 1000 ms steps. Each call replaces the field, so onDestroy cancels
        // only the latest timer.
        count = new CodeCount(60000, 1000);
        count.start();
        // The label stays disabled in this colour until CodeCount.onFinish enables it and swaps
        // the text colour back.
        codeTime.setTextColor(0xFF999999);
        codeTime.setEnabled(false);
    }


    void getCodeData() {
        LoadingTools.showLoading(this).show();

        SendVerifyCodeForResetPwdReq req = new SendVerifyCodeForResetPwdReq();
        req.MobileNo = phoneNum;

        MyApp.getInstance().requestData(this, req, new getDataListener(), new RequestErrorListener(this));
    }

    class getDataListener implements Response.Listener<SendVerifyCodeForResetPwdRsp> {
        @Override
        public void onResponse(SendVerifyCodeForResetPwdRsp response) {
            LoadingTools.dismissLoading();
            // Only IsOk is checked here, unlike the other replies. A success restarts the
            // 60-second countdown.
            if (response.IsOk) {
                codeTimeCount();
            } else {
                ToastUtil.Toast(ForgetPwdNextActivity.this, response.MsgContent);
            }
        }
    }

    private void Login() {
        LoadingTools.showLoading(this).show();

        LoginReq req = new LoginReq();
        req.MobileNo = phoneNum;
        // The new password is read from the field again after the reset succeeded and sent with
        // the same phone number.
        req.Password = newPwd.getText().toString();
        MyApp.getInstance().requestData(this, req, new LoginListener(), new RequestErrorListener(this));
    }

    class LoginListener implements Response.Listener<LoginRsp> {

        @Override
        public void onResponse(LoginRsp loginRsp) {
            LoadingTools.dismissLoading();
            if (loginRsp.IsOk && loginRsp.MsgCode.equals(BaseConstant.requestSucces)) {
                // The login data is saved before any navigation, so screens opened next can read
                // the logged-in state.
                MyApp.getInstance().loginDao.addLogin(loginRsp.ReturnData);
                // When isOpen is false, MainActivity is started. In both cases the CLOSE broadcast
                // follows and this screen finishes.
                if (!isOpen) {
                    startActivity(new Intent(ForgetPwdNextActivity.this, MainActivity.class));
                }
                // Local broadcast with action "CLOSE"; only receivers registered for that action
                // through LocalBroadcastManager get it.
                LocalBroadcastManager.getInstance(ForgetPwdNextActivity.this).sendBroadcast(new Intent("CLOSE"));
                finish();
            } else {
                ToastUtil.Toast(ForgetPwdNextActivity.this, loginRsp.MsgContent);
            }
        }
    }

    /**
     * Resend countdown. CountDownTimer runs its callbacks on the looper of the thread that created
     * it, which is the main thread here, so they can update codeTime.
     */
    class CodeCount extends CountDownTimer {

        public CodeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            codeTime.setEnabled(true);
            codeTime.setText("重新发送验证码");
            codeTime.setTextColor(0xff4a90e2);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: with 59400 ms left the label shows 59.
            codeTime.setText("验证码已发送（" + millisUntilFinished / 1000 + "）");
        }
    }
}
