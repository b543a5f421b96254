/*
 * Second registration step. It takes the phone number from the PHONENUM intent extra and collects
 * a verification code, a nickname, the password twice, an optional recommender number and a
 * merchant picked from a server list, then sends them as one RegisterReq. The resend countdown
 * starts as soon as the screen opens and keeps the resend button disabled for 60 seconds; each
 * successful resend starts a new countdown. The register request is a field: the merchant dialog
 * writes MerchantID into it, and getRegisterData fills the rest before sending. A successful
 * registration opens RegisterSuccesActivity and closes this screen.
 */
package com.fenvimex.microcar.user;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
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
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.requestbean.GetMerchantListReq;
import com.fenvimex.microcar.requestbean.RegisterReq;
import com.fenvimex.microcar.requestbean.SendVerifyCodeForRegisterReq;
import com.fenvimex.microcar.responbean.GetMerchantListRsp;
import com.fenvimex.microcar.responbean.RegisterRsp;
import com.fenvimex.microcar.responbean.SendVerifyCodeForRegisterRsp;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.RequestErrorListener;
import com.fenvimex.microcar.tools.ToastUtil;
import com.fenvimex.microcar.view.ClearEditText;

public class RegisterActivity extends AppCompatActivity {

    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.rbt)
    TextView rbt;
    @BindView(R.id.code)
    ClearEditText code;
    @BindView(R.id.sendCode)
    TextView sendCode;
    @BindView(R.id.nicheng)
    ClearEditText nicheng;
    @BindView(R.id.pwd)
    ClearEditText pwd;
    @BindView(R.id.pwdAgain)
    ClearEditText pwdAgain;
    @BindView(R.id.tuijianren)
    ClearEditText tuijianren;
    /**
     * Set in onCreate before any click can happen, so onDestroy and getRegisterData can always
     * call it.
     */
    private CodeCount count;
    private String phoneNum;
    @BindView(R.id.codeTime)
    TextView codeTime;
    @BindView(R.id.Merchan)
    TextView Merchan;
    /**
     * Kept as a field so a merchant chosen in the dialog is still there when the form is
     * submitted; this class sets no MerchantID if none is chosen.
     */
    RegisterReq req = new RegisterReq();
    /**
     * Extra key shared with RegisterFragment, which puts the phone number under it.
     */
    public static String PHONENUM = "phone";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        // If the extra is absent, phoneNum is null, and both the resend and register requests send
        // that value.
        phoneNum = getIntent().getStringExtra(PHONENUM);
        title.setText("注册");
        codeTimeCount();
    }

    @OnClick({R.id.back, R.id.codeTime, R.id.sendCode, R.id.Merchan})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.codeTime://发送验证码
                getCodeData();
                break;
            case R.id.sendCode:
                // All four fields must be non-empty; the recommender field is optional and not
                // checked.
                if (TextUtils.isEmpty(code.getText()) || TextUtils.isEmpty(nicheng.getText()) || TextUtils.isEmpty(pwd.getText()) || TextUtils.isEmpty(pwdAgain.getText())) {
                    ToastUtil.Toast(this, "请填写完整注册信息");
                } else if (!TextUtils.equals(pwd.getText(), pwdAgain.getText())) {
                    ToastUtil.Toast(this, "请确认密码是否一致");
                } else {

                    getRegisterData();
                }
                break;

            case R.id.Merchan:
                GetMerchantList();
                break;
        }
    }


    /**
     * 发送验证码倒计时
     */
    void codeTimeCount() {
        // The countdown runs 60000 ms with a tick every 1000 ms; onFinish re-enables the button.
        count = new CodeCount(1000 * 60, 1000);
        count.start();
        // The resend button is greyed and disabled until the countdown's onFinish restores the
        // blue colour and enables it.
        codeTime.setTextColor(0xff999999);
        codeTime.setEnabled(false);
    }


    /**
     * 发送验证码
     */
    void getCodeData() {
        LoadingTools.showLoading(this).show();
        SendVerifyCodeForRegisterReq req = new SendVerifyCodeForRegisterReq();
        // The code goes to the number passed in the intent; this screen has no field for editing
        // it.
        req.MobileNo = phoneNum;
        MyApp.getInstance().requestData(this, req, new getDataListener(), new RequestErrorListener(this));

    }

    @Override
    protected void onDestroy() {
        MyApp.getInstance().queue.cancelAll(this);
        // The resend countdown would otherwise keep ticking on the closed screen.
        count.cancel();
        super.onDestroy();
    }

    /**
     * 注册发送数据
     */
    void getRegisterData() {
        // Calling onFinish directly re-enables the resend button at once, then cancel stops
        // further ticks, so after a failed registration the user can ask for a new code.
        count.onFinish();
        count.cancel();
        LoadingTools.showLoading(this).show();
        req.VerifyCode = code.getText().toString();
        req.NickName = nicheng.getText().toString();
        req.Password = pwd.getText().toString();
        req.MobileNo = phoneNum;
        req.RecommendMobileNo = TextUtils.isEmpty(tuijianren.getText().toString()) ? "" : tuijianren.getText().toString();
        MyApp.getInstance().requestData(this, req, new getRegisterListener(), new RequestErrorListener(this));

    }

    class getDataListener implements Response.Listener<SendVerifyCodeForRegisterRsp> {

        @Override
        public void onResponse(SendVerifyCodeForRegisterRsp response) {
            LoadingTools.dismissLoading();

            // Only IsOk is checked here; the other listeners also require MsgCode to equal
            // requestSucces.
            if (response.IsOk ) {
                codeTimeCount();
            } else {
                ToastUtil.Toast(RegisterActivity.this, response.MsgContent);
            }

        }
    }


    class getRegisterListener implements Response.Listener<RegisterRsp> {

        @Override
        public void onResponse(RegisterRsp response) {
            LoadingTools.dismissLoading();
            if (response.IsOk && response.MsgCode.equals(BaseConstant.requestSucces)) {

                startActivity(new Intent(RegisterActivity.this, RegisterSuccesActivity.class));
                finish();
            } else {

                ToastUtil.Toast(RegisterActivity.this, response.MsgContent);
            }

        }
    }


    /**
     * 验证码发送60秒超时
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
            // Integer division gives whole seconds, e.g. 45000 ms remaining shows as 45 in the
            // brackets.
            codeTime.setText("验证码已发送（" + millisUntilFinished / 1000 + "）");
        }
    }

    void GetMerchantList() {
        LoadingTools.showLoading(this).show();
        GetMerchantListReq req = new GetMerchantListReq();
        // The merchant list request is sent without token or any other field.
        MyApp.getInstance().requestData(this, req, new GetMerchantListListener(), new RequestErrorListener(this));
    }

    class GetMerchantListListener implements Response.Listener<GetMerchantListRsp> {

        @Override
        public void onResponse(GetMerchantListRsp rsp) {
            LoadingTools.dismissLoading();
            // On a failed reply only the loading dialog is dismissed; no message is shown.
            if (rsp.IsOk && rsp.MsgCode.equals(BaseConstant.requestSucces)) {
                MerchantChoice(rsp);

            }
        }
    }


    void MerchantChoice(final GetMerchantListRsp rsp) {
        // An empty list shows a toast instead of an empty dialog.
        if (rsp.ReturnData.size() > 0) {
            String[] items = new String[rsp.ReturnData.size()];
            for (int i = 0; i < rsp.ReturnData.size(); i++) {
                items[i] = rsp.ReturnData.get(i).MerchantName;
            }
            Dialog alertDialog = new AlertDialog.Builder(this).setTitle("二级平台").setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the index into items, which were filled in ReturnData order, so it
                    // maps straight back to the chosen merchant.
                    req.MerchantID = rsp.ReturnData.get(which).MerchantID;
                    Merchan.setText(rsp.ReturnData.get(which).MerchantName);
                }
            }).create();
            alertDialog.show();
        } else {
            ToastUtil.Toast(this, "暂无数据");
        }

    }
}
