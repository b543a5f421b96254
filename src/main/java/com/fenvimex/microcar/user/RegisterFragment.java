/*
 * First registration step. It takes a phone number and asks the server to send a registration code
 * to it. Only when the reply is IsOk with MsgCode "10002" does it open RegisterActivity with the
 * number under PHONENUM and finish the host activity; any other reply shows its MsgContent as a
 * toast. Requests tagged with this fragment are cancelled in onDestroy.
 */
package com.fenvimex.microcar.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.base.BaseFragment;
import com.fenvimex.microcar.requestbean.SendVerifyCodeForRegisterReq;
import com.fenvimex.microcar.responbean.SendVerifyCodeForRegisterRsp;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.RequestErrorListener;
import com.fenvimex.microcar.tools.ToastUtil;
import com.fenvimex.microcar.view.ClearEditText;

public class RegisterFragment extends BaseFragment {
    @BindView(R.id.areaCode)
    TextView areaCode;
    @BindView(R.id.phone)
    ClearEditText phone;
    @BindView(R.id.sendCode)
    TextView sendCode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        MyApp.getInstance().queue.cancelAll(this);
        super.onDestroy();
    }

    @OnClick(R.id.sendCode)
    public void onClick() {
        // Only emptiness is checked; the number's format is left to the server.
        if (TextUtils.isEmpty(phone.getText())){
            ToastUtil.Toast(activity,"请输入手机号");
        }else {
            SendVerifyCodeForRegister();
        }
    }


    /**
     * 获取验证码
     */
    void SendVerifyCodeForRegister() {
        LoadingTools.showLoading(activity).show();
        SendVerifyCodeForRegisterReq req = new SendVerifyCodeForRegisterReq();
        // The number is read again when the reply arrives, so an edit made while waiting changes
        // what RegisterActivity receives.
        req.MobileNo = phone.getText().toString();
        MyApp.getInstance().requestData(this, req, new getDataListener(), new RequestErrorListener(activity));
    }


    class getDataListener implements Response.Listener<SendVerifyCodeForRegisterRsp> {

        @Override
        public void onResponse(SendVerifyCodeForRegisterRsp response) {
            LoadingTools.dismissLoading();
            // Success here is the literal "10002", not BaseConstant.requestSucces as elsewhere.
            if (response.IsOk && response.MsgCode.equals("10002")) {
                Intent intent = new Intent(activity, RegisterActivity.class);
                intent.putExtra(RegisterActivity.PHONENUM, phone.getText().toString());
                startActivity(intent);
                // Finishing the host activity means back from RegisterActivity does not return to
                // this step.
                activity.finish();
            } else {
                ToastUtil.Toast(activity, response.MsgContent);
            }
        }
    }

}
