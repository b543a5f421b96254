/*
 * Shows one order's car, its trace list and a contact-phone button, and forwards to the screen for
 * the order's current status. onCreate reads the order number from the intent and fetches the
 * detail. The reply fills the view, then passes the status to OrderState, which opens the matching
 * step screen and closes this one. The phone button first fetches member home data for the contact
 * number, then opens the dialer, and on Android 6.0 and later it asks for the call permission
 * first. A status that is not routed leaves this screen open.
 */
package com.fenvimex.microcar.order;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.adapter.OrderDetailsAdapter;
import com.fenvimex.microcar.base.BaseActivity;
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.rent.LastPayActivity;
import com.fenvimex.microcar.rent.PayActivity;
import com.fenvimex.microcar.rent.UpdataCarPhotoActivity;
import com.fenvimex.microcar.rent.UpdataCarPhotoAfterActivity;
import com.fenvimex.microcar.requestbean.GetCarOrderDetailReq;
import com.fenvimex.microcar.requestbean.GetMemberHomeDataReq;
import com.fenvimex.microcar.responbean.GetCarOrderDetailRsp;
import com.fenvimex.microcar.responbean.GetMemberHomeDataRsp;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.RequestErrorListener;
import com.fenvimex.microcar.tools.ToastUtil;
import com.fenvimex.microcar.tools.XPermissionUtils;

public class OrderDetailsActivity extends BaseActivity {

    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.rbt)
    TextView rbt;
    @BindView(R.id.ImageUrl)
    ImageView ImageUrl;
    @BindView(R.id.Name)
    TextView Name;
    @BindView(R.id.Distance)
    TextView Distance;
    @BindView(R.id.CarLocation)
    TextView CarLocation;
    @BindView(R.id.CarModelName)
    TextView CarModelName;
    @BindView(R.id.CarTransmissionName)
    TextView CarTransmissionName;
    @BindView(R.id.RentPrice)
    TextView RentPrice;
    @BindView(R.id.collect)
    ImageView collect;
    @BindView(R.id.list)
    ListView list;
    @BindView(R.id.shensu)
    TextView shensu;
    @BindView(R.id.wusun)
    TextView wusun;
    @BindView(R.id.pay)
    TextView pay;
    @BindView(R.id.activity_order_details)
    LinearLayout activityOrderDetails;

    /**
     * Order number from the "OrderNo" intent extra. It is sent in the detail request and passed on
     * to every screen this one opens.
     */
    private String OrderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        ButterKnife.bind(this);
        OrderNo = getIntent().getStringExtra("OrderNo");
        // The request is only queued here. Its reply comes back later on the main thread, after
        // the title-bar lines below have already run.
        GetCarOrderDetail();
        // The right-hand title-bar button is reused as the phone button. It is made visible here,
        // and its clicks start the contact-number request.
        rbt.setBackgroundResource(R.drawable.order_details_phone);
        rbt.setVisibility(View.VISIBLE);
        title.setText("我的订单");
    }

    /**
     * Fills the car card exactly as the comment screen does. The location field shows the order
     * number and the favourite icon is hidden. Only the two known transmission names are
     * shortened. A price of exactly "0.00" shows the member-free label instead of "¥" + price +
     * "/小时".
     */
    private void initCar(GetCarOrderDetailRsp.ReturnDataBean dataBean) {
        Glide.with(this).load(dataBean.CarImageUrl).into(ImageUrl);
        Name.setText(dataBean.CarName);
        CarModelName.setText(dataBean.CarModelName);
        CarLocation.setText("订单编号：" + dataBean.OrderNo);
        collect.setVisibility(View.GONE);
        if (TextUtils.equals(dataBean.CarTransmissionName, "手动档")) {
            CarTransmissionName.setText("手");
        } else if (TextUtils.equals(dataBean.CarTransmissionName, "自动档")) {
            CarTransmissionName.setText("自");
        }
        if (TextUtils.equals(dataBean.RentPrice, "0.00")) {
            RentPrice.setText("会员免费");
        } else {
            RentPrice.setText("¥" + dataBean.RentPrice + "/小时");
        }
    }

    void GetCarOrderDetail() {
        LoadingTools.showLoading(this).show();
        GetCarOrderDetailReq req = new GetCarOrderDetailReq();
        req.OrderNo = OrderNo;
        req.AppToken = MyApp.getInstance().AppToken();
        req.MemberID = MyApp.getInstance().MemberID();
        MyApp.getInstance().requestData(this, req, new GetCarOrderDetailListener(), new RequestErrorListener(this));
    }

    @OnClick({R.id.back, R.id.shensu, R.id.wusun, R.id.pay, R.id.rbt})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.pay:
                //评价
                Intent intent = new Intent(this, CommentActivity.class);
                // Opens the comment screen for this order without closing this one, so pressing
                // back returns here.
                intent.putExtra("OrderNo", OrderNo);
                startActivity(intent);
                break;
            case R.id.rbt:
                // The value 3 selects the dialing branch in homeListener. The request itself is
                // the same whatever the type.
                GetMemberHomeData(3);
                break;
        }
    }

    class GetCarOrderDetailListener implements Response.Listener<GetCarOrderDetailRsp> {
        @Override
        public void onResponse(GetCarOrderDetailRsp response) {
            LoadingTools.dismissLoading();
            if (response.IsOk && response.MsgCode.equals(BaseConstant.requestSucces)) {
                initCar(response.ReturnData);
                // The trace list gets a new adapter on every successful reply.
                list.setAdapter(new OrderDetailsAdapter(response.ReturnData.OrderTrace));
                // The comment button is shown only for status 10.
                pay.setVisibility(response.ReturnData.OrderStatus == 10 ? View.VISIBLE : View.GONE);
                // Routing runs after the view is filled. For any routed status, including 10, the
                // filled screen is closed at once and the matching screen opens instead.
                OrderState(response.ReturnData.OrderStatus, OrderNo);
            } else {
                ToastUtil.Toast(OrderDetailsActivity.this, response.MsgContent);
            }
        }
    }

    void GetMemberHomeData(int type) {
        LoadingTools.showLoading(this).show();
        GetMemberHomeDataReq req = new GetMemberHomeDataReq();
        req.AppToken = MyApp.getInstance().AppToken();
        req.MemberID = MyApp.getInstance().MemberID();
        MyApp.getInstance().requestData(this, req, new homeListener(type), new RequestErrorListener(this));
    }

    class homeListener implements Response.Listener<GetMemberHomeDataRsp> {

        /**
         * Chooses what to do with the home data when it arrives. Only 3 is handled, so any other
         * value just dismisses the dialog.
         */
        int type;

        homeListener(int type) {
            this.type = type;
        }

        @Override
        public void onResponse(final GetMemberHomeDataRsp rsp) {
            LoadingTools.dismissLoading();
            if (rsp.IsOk && rsp.MsgCode.equals(BaseConstant.requestSucces)) {
                switch (type) {
                    case 3:
                        // From Android 6.0 the CALL_PHONE permission is requested at run time with
                        // request code 1. A denial does nothing, so no dialer opens.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            XPermissionUtils.requestPermissions(OrderDetailsActivity.this, 1, new String[]{Manifest.permission.CALL_PHONE}, new XPermissionUtils.OnPermissionListener() {
                                @Override
                                public void onPermissionGranted() {
                                    // ACTION_DIAL opens the dialer with the number filled in, and
                                    // the user still has to place the call. rsp is final so this
                                    // callback, which may run later, can read the contact phone.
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
                            // Below Android 6.0 the dialer opens straight away with no permission
                            // step.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + rsp.ReturnData.ContactPhone);
                            intent.setData(data);
                            startActivity(intent);
                        }
                        break;
                }
            } else {
                ToastUtil.Toast(OrderDetailsActivity.this, rsp.MsgContent);
            }
        }
    }

    /**
     * Each routed case passes the order number as "OrderNo" and finishes this activity, so back
     * skips it. Statuses 2 and 3 share PayActivity, and 6 and 71 share
     * UpdataCarPhotoAfterActivity. Any other status, for example 1 or 8, matches no case and
     * leaves the details screen open.
     */
    private void OrderState(int OrderStatus, String OrderNo) {
        // Forward to the screen that matches the order's current status
        switch (OrderStatus) {
            case 2:
            case 3:
                Intent intent = new Intent(this, PayActivity.class);
                intent.putExtra("OrderNo", OrderNo);
                startActivity(intent);
                finish();
                break;
            case 4:
                // intent is declared under case 2, but every case of a Java switch shares one
                // scope, so the later cases reassign that same variable.
                intent = new Intent(this, UpdataCarPhotoActivity.class);
                intent.putExtra("OrderNo", OrderNo);
                startActivity(intent);
                finish();
                break;
            case 5:
                intent = new Intent(this, BlueToothActivity.class);
                intent.putExtra("OrderNo", OrderNo);
                startActivity(intent);
                finish();
                break;
            case 6:
            case 71:
                intent = new Intent(this, UpdataCarPhotoAfterActivity.class);
                intent.putExtra("OrderNo", OrderNo);
                startActivity(intent);
                finish();
                break;
            case 9:
                intent = new Intent(this, LastPayActivity.class);
                intent.putExtra("OrderNo", OrderNo);
                startActivity(intent);
                finish();
                break;
            case 10:
                intent = new Intent(this, CommentActivity.class);
                intent.putExtra("OrderNo", OrderNo);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels requests tagged with this activity, so neither the detail listener nor the
        // home-data listener runs after the screen is destroyed.
        MyApp.getInstance().queue.cancelAll(this);
        super.onDestroy();
    }
}
