/*
 * Lets a signed-in user change their password: it checks that the three fields are filled and that
 * the new and confirm entries match, then sends the old and new passwords together with the app
 * token and member ID held by MyApp. If the server accepts the change, it logs in again with the
 * stored mobile number and the new password, saves the returned login data and closes. The
 * forgot-password link opens ForgetPwdActivity instead and closes this screen.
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
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.requestbean.LoginReq;
import com.fenvimex.microcar.requestbean.UpdatePasswordReq;
import com.fenvimex.microcar.responbean.LoginRsp;
import com.fenvimex.microcar.responbean.UpdatePasswordRsp;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.RequestErrorListener;
import com.fenvimex.microcar.tools.ToastUtil;
import com.fenvimex.microcar.view.ClearEditText;

public class UpdataPwdActivity extends AppCompatActivity {

    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.rbt)
    TextView rbt;
    @BindView(R.id.oldPwd)
    ClearEditText oldPwd;
    @BindView(R.id.newPwd)
    ClearEditText newPwd;
    @BindView(R.id.confirmPwd)
    ClearEditText confirmPwd;
    @BindView(R.id.resetPwd)
    TextView resetPwd;
    @BindView(R.id.forgetPwd)
    TextView forgetPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updata_pwd);
        ButterKnife.bind(this);
        title.setText("修改密码");
    }

    @Override
    protected void onDestroy() {
        // cancelAll(this) drops queued requests whose tag is this activity, so their listeners do
        // not fire after the screen is gone.
        MyApp.getInstance().queue.cancelAll(this);
        super.onDestroy();
    }

    @OnClick({R.id.back, R.id.resetPwd, R.id.forgetPwd})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.resetPwd:
                // Empty checks come before the match check. The old password is only required to
                // be present; whether it is correct is left to the server.
                if (TextUtils.isEmpty(oldPwd.getText()) || TextUtils.isEmpty(newPwd.getText()) || TextUtils.isEmpty(confirmPwd.getText())) {
                    ToastUtil.Toast(this, "请填写完整密码信息");
                } else {
                    // Compares the typed characters of both fields, so "abc123" against "abc124"
                    // shows the mismatch toast and sends no request.
                    if (!TextUtils.equals(newPwd.getText(), confirmPwd.getText())) {
                        ToastUtil.Toast(this, "请确认密码是否一致");
                    } else {
                        UpdatePassword();
                    }
                }
                break;
            case R.id.forgetPwd:
                Intent intent=new Intent(this,ForgetPwdActivity.class);
                intent.putExtra("isOpen",true);
                startActivity(intent);
                // Finishing here removes this screen from the back stack, so going back from the
                // forgot-password screen does not return to it.
                finish();
                break;
        }
    }

    /**
     * Only the old and new passwords are sent; the confirm field was already checked locally. The
     * loading dialog shown here is dismissed by UpdatePasswordListener or handled by
     * RequestErrorListener.
     */
    private void UpdatePassword() {
        LoadingTools.showLoading(UpdataPwdActivity.this).show();
        UpdatePasswordReq updatePasswordReq=new UpdatePasswordReq();
        updatePasswordReq.AppToken=MyApp.getInstance().AppToken();
        updatePasswordReq.MemberID=MyApp.getInstance().MemberID();
        updatePasswordReq.OldPassword=oldPwd.getText().toString();
        updatePasswordReq.NewPassword=newPwd.getText().toString();
        MyApp.getInstance().requestData(this, updatePasswordReq, new UpdatePasswordListener(), new RequestErrorListener(this));
    }

    /**
     * Runs only after a successful update and reads the new password from the field again, so that
     * field still has to hold the value that was just sent.
     */
    private void Login() {
        LoadingTools.showLoading(UpdataPwdActivity.this).show();
        LoginReq loginReq=new LoginReq();
        loginReq.MobileNo=MyApp.getInstance().loginDao.getUser().MobileNo;
        loginReq.Password=newPwd.getText().toString();
        MyApp.getInstance().requestData(this, loginReq, new LoginListener(), new RequestErrorListener(this));

    }

    class LoginListener implements Response.Listener<LoginRsp> {
        @Override
        public void onResponse(LoginRsp loginRsp) {
            LoadingTools.dismissLoading();
            // Success needs both IsOk and a MsgCode equal to BaseConstant.requestSucces; if either
            // fails, the server's message is shown and the screen stays open.
            if (loginRsp.IsOk && loginRsp.MsgCode.equals(BaseConstant.requestSucces)) {
                MyApp.getInstance().loginDao.addLogin(loginRsp.ReturnData);
                finish();
            } else {
                ToastUtil.Toast(UpdataPwdActivity.this, loginRsp.MsgContent);
            }
        }
    }

    class UpdatePasswordListener implements Response.Listener<UpdatePasswordRsp> {

        @Override
        public void onResponse(UpdatePasswordRsp updatePasswordRsp) {
            LoadingTools.dismissLoading();
            if (updatePasswordRsp.IsOk && updatePasswordRsp.MsgCode.equals(BaseConstant.requestSucces)) {
                // The update dialog was already dismissed above, so Login() shows its own dialog
                // for the second request.
                Login();
            } else {
                ToastUtil.Toast(UpdataPwdActivity.this, updatePasswordRsp.MsgContent);
            }
        }
    }
}
