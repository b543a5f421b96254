/*
 * Provides the login form on the second pager page of LoginActivity. It is built through
 * newInstance, which stores isOpen in its arguments; onCreateView reads that flag back and fills
 * the phone field with the last number saved. A login click checks that both fields are filled,
 * then sends a LoginReq. On success, LoginListener stores the returned user and saves the phone
 * number, then either starts the main or city screen or, when isOpen is set, only finishes the
 * host activity. Pending requests are cancelled when the fragment is destroyed.
 */
package com.fenvimex.microcar.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.fenvimex.microcar.CityActivity;
import com.fenvimex.microcar.MainActivity;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.base.BaseFragment;
import com.fenvimex.microcar.db.GetCityListDao;
import com.fenvimex.microcar.requestbean.LoginReq;
import com.fenvimex.microcar.responbean.LoginRsp;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.RequestErrorListener;
import com.fenvimex.microcar.tools.SPUtil;
import com.fenvimex.microcar.tools.ToastUtil;
import com.fenvimex.microcar.view.ClearEditText;

public class LoginFragment extends BaseFragment {


    @BindView(R.id.phoneText)
    TextView phoneText;
    @BindView(R.id.phone)
    ClearEditText phone;
    @BindView(R.id.pwdText)
    TextView pwdText;
    @BindView(R.id.pwd)
    ClearEditText pwd;
    @BindView(R.id.forgetPwd)
    TextView forgetPwd;
    @BindView(R.id.login)
    TextView login;

    GetCityListDao cityListDao;
    boolean isOpen = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        ButterKnife.bind(this, view);
        // Arguments exist only when the fragment is built through newInstance, so that is the
        // required way to create it.
        isOpen = getArguments().getBoolean("isOpen");
        cityListDao = new GetCityListDao(activity);
        phone.setText((String) SPUtil.get(BaseConstant.phone,""));
        return view;
    }

    @Override
    public void onDestroy() {
        // Cancels queued Volley requests tagged with this fragment, so a late login reply is not
        // delivered to a destroyed fragment.
        MyApp.getInstance().queue.cancelAll(this);
        super.onDestroy();
    }

    public static final Fragment newInstance(boolean isOpen) {
        Fragment fragment = new LoginFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isOpen", isOpen);
        fragment.setArguments(bundle);
        return fragment;
    }

    @OnClick({R.id.forgetPwd, R.id.login})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forgetPwd:
                Intent intent = new Intent(activity, ForgetPwdActivity.class);
                // Passes the flag on, so the reset-password screen follows the same return rule.
                intent.putExtra("isOpen",isOpen);
                startActivity(intent);
                break;
            case R.id.login:
                // Only emptiness is checked; if either field is empty, a toast is shown and no
                // request is sent.
                if (TextUtils.isEmpty(phone.getText()) || TextUtils.isEmpty(pwd.getText())) {
                    Toast.makeText(activity, "请填写完整登录信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                Login();
                break;
        }
    }

    private void Login() {
        // The loading dialog is dismissed at the top of LoginListener.onResponse.
        LoadingTools.showLoading(activity).show();
        LoginReq req = new LoginReq();
        req.MobileNo = phone.getText().toString();
        req.Password = pwd.getText().toString();
        MyApp.getInstance().requestData(this, req, new LoginListener(), new RequestErrorListener(activity));
    }

    class LoginListener implements Response.Listener<LoginRsp> {

        @Override
        public void onResponse(LoginRsp loginRsp) {
            LoadingTools.dismissLoading();
            // Success needs both IsOk and a MsgCode equal to BaseConstant.requestSucces; otherwise
            // the server's MsgContent is shown.
            if (loginRsp.IsOk&&loginRsp.MsgCode.equals(BaseConstant.requestSucces)) {
                // Stores the returned user; LoginActivity checks for this stored user on its next
                // start to skip the form.
                MyApp.getInstance().loginDao.addLogin(loginRsp.ReturnData);
                // The number is saved only after a successful login, so the prefill always holds a
                // number that worked.
                SPUtil.put(BaseConstant.phone,phone.getText().toString());
                if (!isOpen) {
                    startActivity(new Intent(activity, cityListDao.getCity() != null ? MainActivity.class : CityActivity.class));
                }
                // Finishes the host LoginActivity; with isOpen set, the user returns to the screen
                // that asked for login.
                activity.finish();
            }else {
                ToastUtil.Toast(activity,loginRsp.MsgContent);
            }
        }
    }
}
