/*
 * Shows the user tab: when someone is logged in it shows their avatar, nickname, level and
 * verification status, and otherwise a login prompt. Menu taps open other screens, and most of
 * them are gated by the app's goToLogin check. The credit, tips and customer-service entries
 * instead fetch the member home data and act on one of its fields: two open a web page and one
 * opens the dialer. The fragment registers with ObserverManager while its view exists, so
 * observerUpData redraws the login state whenever the manager notifies it.
 */
package com.fenvimex.microcar.user;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.base.BaseFragment;
import com.fenvimex.microcar.observer.ObserverListener;
import com.fenvimex.microcar.observer.ObserverManager;
import com.fenvimex.microcar.order.CommentListActivity;
import com.fenvimex.microcar.rent.WebActivity;
import com.fenvimex.microcar.requestbean.GetMemberHomeDataReq;
import com.fenvimex.microcar.responbean.GetMemberHomeDataRsp;
import com.fenvimex.microcar.tools.GlideCircleTransform;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.RequestErrorListener;
import com.fenvimex.microcar.tools.ToastUtil;
import com.fenvimex.microcar.tools.XPermissionUtils;

public class UserFragment extends BaseFragment implements ObserverListener {

    @BindView(R.id.header)
    ImageView header;
    @BindView(R.id.myData)
    LinearLayout myData;
    @BindView(R.id.userName)
    TextView userName;
    @BindView(R.id.userVip)
    TextView userVip;
    @BindView(R.id.accountLayout)
    LinearLayout accountLayout;
    @BindView(R.id.collectLayout)
    LinearLayout collectLayout;
    @BindView(R.id.orderLayout)
    LinearLayout orderLayout;
    @BindView(R.id.creditLayout)
    LinearLayout creditLayout;
    @BindView(R.id.recommendlLayout)
    LinearLayout recommendlLayout;
    @BindView(R.id.tipsLayout)
    LinearLayout tipsLayout;
    @BindView(R.id.kefu)
    LinearLayout kefu;
    @BindView(R.id.isLogin)
    RelativeLayout isLogin;
    @BindView(R.id.noLogin)
    RelativeLayout noLogin;
    @BindView(R.id.logout)
    LinearLayout logout;
    @BindView(R.id.userData)
    TextView userData;
    @BindView(R.id.myQrcode)
    LinearLayout myQrcode;
    @BindView(R.id.uplevelLayout)
    LinearLayout uplevelLayout;
    @BindView(R.id.login)
    TextView login;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        ButterKnife.bind(this, view);

        // Registration here is paired with the removal in onDestroyView, which limits
        // notifications to the time when the bound views exist.
        ObserverManager.getInstance().add(this);


        return view;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first draw happens once the view is created; later changes arrive through
        // observerUpData.
        updateLogin();
    }

    /**
     * Called by ObserverManager when its observers are notified, and redraws the whole login
     * section.
     */
    @Override
    public void observerUpData() {
        updateLogin();
    }

    private void updateLogin() {
        // Each field is read from the stored user, and a null user selects the logged-out layout.
        if (MyApp.getInstance().loginDao.getUser() != null) {
            isLogin.setVisibility(View.VISIBLE);
            noLogin.setVisibility(View.GONE);
            // Loads the avatar cropped to a circle and cached on disk, showing user_default while
            // loading and header_default if the load fails.
            Glide.with(activity).load(MyApp.getInstance().loginDao.getUser().Avatar)
                    .transform(new GlideCircleTransform(activity))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.user_default)
                    .error(R.drawable.header_default).into(header);
            userVip.setText(MyApp.getInstance().loginDao.getUser().LevelName);
            userName.setText(MyApp.getInstance().loginDao.getUser().NickName);
            logout.setVisibility(View.VISIBLE);
            // Only status codes 1 to 4 are mapped, each to a label and a color; any other value
            // leaves userData showing whatever it held before.
            switch (MyApp.getInstance().loginDao.getUser().RenterAuthStatus) {
                case 1:
                    userData.setText("资料未认证");
                    userData.setTextColor(ContextCompat.getColor(activity, R.color.gray));
                    break;
                case 2:
                    userData.setText("资料认证中");
                    userData.setTextColor(ContextCompat.getColor(activity, R.color.blue));
                    break;
                case 3:
                    userData.setText("资料认证成功");
                    userData.setTextColor(ContextCompat.getColor(activity, R.color.green));
                    break;
                case 4:
                    userData.setText("资料认证失败");
                    userData.setTextColor(ContextCompat.getColor(activity, R.color.red));
                    break;
            }
        } else {
            // The logged-out branch hides the logout entry and resets the status label to its gray
            // not-verified text, so nothing from a previous user stays on screen.
            isLogin.setVisibility(View.GONE);
            noLogin.setVisibility(View.VISIBLE);
            logout.setVisibility(View.GONE);
            userData.setText("资料未认证");
            userData.setTextColor(ContextCompat.getColor(activity, R.color.gray));
        }
    }

    /**
     * One handler serves every menu view; most targets open only when goToLogin returns true.
     */
    @OnClick({R.id.header, R.id.myData, R.id.accountLayout, R.id.collectLayout, R.id.orderLayout,
            R.id.creditLayout, R.id.recommendlLayout, R.id.tipsLayout, R.id.kefu, R.id.logout,
            R.id.userData, R.id.myQrcode, R.id.uplevelLayout, R.id.login})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.myQrcode:
                if (MyApp.getInstance().goToLogin(activity)) {
                    startActivity(new Intent(activity, MyQrCodeActivity.class));
                }
                break;
            case R.id.login:
                // The result is ignored, because this button exists only to trigger the login
                // flow.
                MyApp.getInstance().goToLogin(activity);
                break;
            // Tapping the avatar and the upgrade row both open the membership upgrade screen.
            case R.id.header:
            case R.id.uplevelLayout:
                if (MyApp.getInstance().goToLogin(activity)) {
                    startActivity(new Intent(activity, UpgradeVipActivity.class));
                }
                break;
            case R.id.userData:
                if (MyApp.getInstance().goToLogin(activity)) {
                    startActivity(new Intent(activity, SubmitAuthActivity.class));
                }
                break;
            case R.id.accountLayout:
                if (MyApp.getInstance().goToLogin(activity)) {
                    startActivity(new Intent(activity, MyAccountActivity.class));
                }
                break;
            case R.id.myData:
                if (MyApp.getInstance().goToLogin(activity)) {
                    startActivity(new Intent(activity, MyDataActivity.class));
                }
                break;
            case R.id.collectLayout:
                if (MyApp.getInstance().goToLogin(activity)) {
                    startActivity(new Intent(activity, CollectionActivity.class));
                }
                break;
            case R.id.orderLayout:
                if (MyApp.getInstance().goToLogin(activity)) {
                    startActivity(new Intent(activity, CommentListActivity.class));
                }
                break;
            // These three entries skip the login gate and pass a type code (1 credit, 2 tips, 3
            // customer service) that homeListener uses to pick what to do with the response.
            case R.id.creditLayout:
                GetMemberHomeData(1);
                break;
            case R.id.recommendlLayout:
                if (MyApp.getInstance().goToLogin(activity)) {
                    startActivity(new Intent(activity, RecommendActivity.class));
                }
                break;
            case R.id.tipsLayout:
                GetMemberHomeData(2);
                break;
            case R.id.kefu:
                GetMemberHomeData(3);
                break;
            case R.id.logout:
                MyApp.getInstance().logout(activity);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters so the manager no longer calls updateLogin on this fragment after its view
        // is gone.
        ObserverManager.getInstance().remove(this);
    }

    /**
     * Fetches the full member home data on every tap; the fragment is the request tag that
     * onDestroy cancels.
     */
    void GetMemberHomeData(int type) {
        LoadingTools.showLoading(activity).show();
        GetMemberHomeDataReq req = new GetMemberHomeDataReq();
        req.AppToken = MyApp.getInstance().AppToken();
        req.MemberID = MyApp.getInstance().MemberID();
        MyApp.getInstance().requestData(this, req, new homeListener(type),
                new RequestErrorListener(activity));
    }

    /**
     * Keeps the menu's type code from the request so the single response type can drive three
     * different actions.
     */
    class homeListener implements Response.Listener<GetMemberHomeDataRsp> {
        int type;

        homeListener(int type) {
            this.type = type;
        }

        @Override
        public void onResponse(final GetMemberHomeDataRsp rsp) {
            LoadingTools.dismissLoading();
            // Needs both IsOk and the success MsgCode; otherwise the server message is toasted and
            // nothing opens.
            if (rsp.IsOk && rsp.MsgCode.equals(BaseConstant.requestSucces)) {
                switch (type) {
                    case 1:
                        Intent intent = new Intent(activity, WebActivity.class);
                        intent.putExtra("Name", "会员信用值");
                        intent.putExtra("Url", rsp.ReturnData.MemberCreditUrl);
                        startActivity(intent);
                        break;
                    case 2:
                        Intent intent2 = new Intent(activity, WebActivity.class);
                        intent2.putExtra("Name", "租客须知");
                        intent2.putExtra("Url", rsp.ReturnData.RentCarTipsUrl);
                        startActivity(intent2);
                        break;
                    case 3:
                        // From Android 6.0 the CALL_PHONE permission is requested at run time with
                        // request code 1, and the dialer opens only in the granted callback; a
                        // denial does nothing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            XPermissionUtils.requestPermissions(activity, 1, new String[]{Manifest
                                    .permission.CALL_PHONE}, new XPermissionUtils
                                    .OnPermissionListener() {
                                @Override
                                public void onPermissionGranted() {
                                    // ACTION_DIAL opens the dialer with ContactPhone filled in,
                                    // and the user still places the call.
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    Uri data = Uri.parse("tel:" + rsp.ReturnData.ContactPhone);
                                    intent.setData(data);
                                    startActivity(intent);
                                }

                                @Override
                                public void onPermissionDenied() {

                                }
                            });
                        } else {
                            // Below Android 6.0 permissions are granted at install, so the dialer
                            // opens straight away.
                            Intent intentPhone = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + rsp.ReturnData.ContactPhone);
                            intentPhone.setData(data);
                            startActivity(intentPhone);
                        }
                        break;
                }
            } else {
                ToastUtil.Toast(activity, rsp.MsgContent);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any home-data request still tagged with this fragment, so homeListener never
        // runs after the fragment is destroyed.
        MyApp.getInstance().queue.cancelAll(this);
        super.onDestroy();
    }
}
