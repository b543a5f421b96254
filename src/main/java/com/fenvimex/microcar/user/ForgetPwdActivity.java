/*
 * First step of password reset. It takes a phone number, asks the server to send a verification
 * code to it, and on success opens ForgetPwdNextActivity with that number, then closes itself. A
 * loading dialog is shown while the request runs, and it is dismissed either by getCodeListener or
 * by RequestErrorListener. The isOpen flag is not used here except to pass it from the launching
 * intent to the next step.
 */
package com.fenvimex.microcar.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.requestbean.SendVerifyCodeForResetPwdReq;
import com.fenvimex.microcar.responbean.SendVerifyCodeForResetPwdRsp;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.RequestErrorListener;
import com.fenvimex.microcar.tools.ToastUtil;
import com.fenvimex.microcar.view.ClearEditText;

public class ForgetPwdActivity extends AppCompatActivity {

    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.rbt)
    TextView rbt;
    @BindView(R.id.phone)
    ClearEditText phone;
    @BindView(R.id.sendCode)
    TextView sendCode;

    /**
     * Taken from the launching intent's "isOpen" extra, false when absent, and passed on
     * unchanged.
     */
    boolean isOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        ButterKnife.bind(this);
        isOpen = getIntent().getBooleanExtra("isOpen", false);
        title.setText("忘记密码");
    }

    @Override
    protected void onDestroy() {
        MyApp.getInstance().queue.cancelAll(this);
        super.onDestroy();
    }

    @OnClick({R.id.back, R.id.sendCode})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.sendCode:
                // Only emptiness is checked. The number is sent exactly as typed, with no format
                // validation.
                if (TextUtils.isEmpty(phone.getText())) {
                    ToastUtil.Toast(this, "请输入手机号码");
                } else {
                    getCodeData();
                }
                break;
        }
    }

    void getCodeData() {
        LoadingTools.showLoading(this).show();

        SendVerifyCodeForResetPwdReq req = new SendVerifyCodeForResetPwdReq();
        req.MobileNo = phone.getText().toString();

        // RequestErrorListener dismisses the dialog opened above if the request fails at the
        // network level.
        MyApp.getInstance().requestData(this, req, new getCodeListener(), new RequestErrorListener(this));
    }

    class getCodeListener implements Response.Listener<SendVerifyCodeForResetPwdRsp> {
        @Override
        public void onResponse(SendVerifyCodeForResetPwdRsp response) {
            LoadingTools.dismissLoading();
            // This request counts as successful only with MsgCode "10002", not the
            // BaseConstant.requestSucces code used by the other requests. Any other reply shows
            // MsgContent and keeps the user on this screen.
            if (response.IsOk && response.MsgCode.equals("10002")) {
                Intent intent = new Intent(ForgetPwdActivity.this, ForgetPwdNextActivity.class);
                // The number is read from the field again at reply time and handed over under the
                // ForgetPwdNextActivity.PHONENUM key, which is the key the next screen reads.
                intent.putExtra(ForgetPwdNextActivity.PHONENUM, phone.getText().toString());
                intent.putExtra("isOpen", isOpen);
                startActivity(intent);
                // Removing this step from the back stack means leaving the next screen does not
                // return here.
                finish();
            } else {
                ToastUtil.Toast(ForgetPwdActivity.this, response.MsgContent);
            }
        }
    }
}
