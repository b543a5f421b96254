/*
 * Shows a rental order's car, prices and deposits and lets the user pay the deposits or cancel the
 * order. onResume fetches the order detail by OrderNo on every return to the screen, so coming
 * back from the payment screen shows the new state. The response goes to initData, which fills the
 * views and, by OrderStatus, enables the two pay buttons or closes this screen and opens the
 * screen for the order's next step. The pay buttons open PayModeActivity with the order number and
 * pay type 1 for the rental deposit or 2 for the violation deposit; the cancel button sends a
 * cancel request and closes the screen on success.
 */
package com.fenvimex.microcar.rent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.base.BaseActivity;
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.order.BlueToothActivity;
import com.fenvimex.microcar.order.OrderDetailsActivity;
import com.fenvimex.microcar.requestbean.CancelCarOrderReq;
import com.fenvimex.microcar.requestbean.GetCarOrderDetailReq;
import com.fenvimex.microcar.responbean.CancelCarOrderRsp;
import com.fenvimex.microcar.responbean.GetCarOrderDetailRsp;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.RequestErrorListener;
import com.fenvimex.microcar.tools.ToastUtil;

//支付费用
public class PayActivity extends BaseActivity {
    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.rbt)
    TextView rbt;
    @BindView(R.id.activity_pay)
    LinearLayout activityPay;
    @BindView(R.id.Name)
    TextView Name;
    @BindView(R.id.ImageUrl)
    ImageView ImageUrl;
    @BindView(R.id.CarModelName)
    TextView CarModelName;
    @BindView(R.id.CarTransmissionName)
    TextView CarTransmissionName;
    @BindView(R.id.RentPrice)
    TextView RentPrice;
    @BindView(R.id.CarLocation)
    TextView CarLocation;
    @BindView(R.id.Distance)
    TextView Distance;
    @BindView(R.id.collect)
    ImageView collect;
    @BindView(R.id.RentPrice2)
    TextView RentPrice2;
    @BindView(R.id.RentDepositPrice)
    TextView RentDepositPrice;
    @BindView(R.id.IllegalDepositPrice)
    TextView IllegalDepositPrice;
    @BindView(R.id.PayRent)
    TextView PayRent;
    @BindView(R.id.PayIllegalDepositPrice)
    TextView PayIllegalDepositPrice;
    /**
     * Read from the launching Intent's "OrderNo" extra, sent with every request and passed on to
     * each follow-up screen.
     */
    private String OrderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        ButterKnife.bind(this);
        OrderNo = getIntent().getStringExtra("OrderNo");
        title.setText("支付费用");
        // The right-hand title button is the cancel-order action handled in onClick.
        rbt.setVisibility(View.VISIBLE);
        rbt.setText("取消订单");
    }

    @Override
    protected void onResume() {
        // Fetching here rather than in onCreate reloads the order each time the screen comes back
        // to front, including after PayModeActivity closes.
        GetCarOrderDetail();
        super.onResume();
    }

    //获取租车订单详情
    private void GetCarOrderDetail() {
        LoadingTools.showLoading(this).show();
        GetCarOrderDetailReq req = new GetCarOrderDetailReq();
        req.AppToken = MyApp.getInstance().AppToken();
        req.MemberID = MyApp.getInstance().MemberID();
        req.OrderNo = OrderNo;
        req.Latitude = MyApp.getInstance().Latitude;
        req.Longitude = MyApp.getInstance().Longitude;
        // Uses this file's errorListener, which closes the screen on a failed fetch, while the
        // cancel request uses RequestErrorListener.
        MyApp.getInstance().requestData(PayActivity.this, req, new GetCarOrderDetailListener(), new errorListener());
    }

    @OnClick({R.id.back, R.id.PayRent, R.id.rbt, R.id.PayIllegalDepositPrice})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.PayRent:
                Intent intent = new Intent(this, PayModeActivity.class);
                intent.putExtra(PayModeActivity.DataExtra, OrderNo);
                intent.putExtra(PayModeActivity.PayTypeExtra, 1);
                // Both pay types use request code 1; onActivityResult only calls super, and the
                // refresh comes from the fetch in onResume.
                startActivityForResult(intent, 1);
                break;
            case R.id.PayIllegalDepositPrice:
                Intent intent1 = new Intent(this, PayModeActivity.class);
                intent1.putExtra(PayModeActivity.DataExtra, OrderNo);
                intent1.putExtra(PayModeActivity.PayTypeExtra, 2);
                startActivityForResult(intent1, 1);
                break;
            case R.id.rbt:
                CancelCarOrder();
                break;
        }
    }

    private void initData(GetCarOrderDetailRsp.ReturnDataBean dataBean) {
        // The favourite icon in this layout is hidden on this screen.
        collect.setVisibility(View.GONE);
        Name.setText(dataBean.CarName);
        Glide.with(PayActivity.this).load(dataBean.CarImageUrl).error(R.drawable.love_car_bg).placeholder(R.drawable.love_car_bg).into(ImageUrl);
        CarModelName.setText(dataBean.CarModelName);
        // Any other transmission name leaves the view's text as it was.
        if (TextUtils.equals(dataBean.CarTransmissionName, "手动档")) {
            CarTransmissionName.setText("手");
        } else if (TextUtils.equals(dataBean.CarTransmissionName, "自动档")) {
            CarTransmissionName.setText("自");
        }
        // Compared as text: only the exact string "0.00" shows the member-free label, while
        // "25.00" shows ¥25.00/小时.
        if (TextUtils.equals(dataBean.RentPrice, "0.00")) {
            RentPrice.setText("会员免费");
        } else {
            RentPrice.setText("¥" + dataBean.RentPrice + "/小时");
        }
        CarLocation.setText(dataBean.TakeCarAddress);
        Distance.setText("距离" + dataBean.Distance);
        RentPrice2.setText(dataBean.RentPrice + "元");
        RentDepositPrice.setText(dataBean.RentDepositPrice + "元");
        IllegalDepositPrice.setText(dataBean.IllegalDepositPrice + "元");

        // Statuses 2 and 3 keep the user here with pay buttons enabled; 4, 5, 6, 7, 9 and 10 close
        // this screen and hand OrderNo to another screen; any other value shows both deposits as
        // paid with both buttons disabled.
        switch (dataBean.OrderStatus) {
            case 2:
                PayRent.setEnabled(true);
                PayIllegalDepositPrice.setEnabled(true);
                PayRent.setText("支付租车押金  " + dataBean.RentDepositPrice + "元");
                PayIllegalDepositPrice.setText("支付违章押金  " + dataBean.IllegalDepositPrice + "元");
                break;
            case 3:
                // Rental deposit already paid: only the violation deposit button stays active.
                PayRent.setEnabled(false);
                PayIllegalDepositPrice.setEnabled(true);
                PayRent.setText("已支付租车押金  " + dataBean.RentDepositPrice + "元");
                PayIllegalDepositPrice.setText("支付违章押金  " + dataBean.IllegalDepositPrice + "元");
                break;
            case 4:
                //上传照片
                finish();
                Intent intent = new Intent(PayActivity.this, UpdataCarPhotoActivity.class);
                intent.putExtra("OrderNo", OrderNo);
                startActivity(intent);
                break;
            case 5:
                finish();
                Intent intent1 = new Intent(PayActivity.this, BlueToothActivity.class);
                intent1.putExtra("OrderNo", OrderNo);
                startActivity(intent1);
                break;
            case 6:
                finish();
                Intent intent2 = new Intent(PayActivity.this, UpdataCarPhotoAfterActivity.class);
                intent2.putExtra("OrderNo", OrderNo);
                startActivity(intent2);
                break;
            case 7:
            case 10:
            case 9:
                finish();
                Intent intent3 = new Intent(PayActivity.this, OrderDetailsActivity.class);
                intent3.putExtra("OrderNo", OrderNo);
                startActivity(intent3);
                break;
            default:
                PayRent.setEnabled(false);
                PayIllegalDepositPrice.setEnabled(false);
                PayRent.setText("已支付租车押金  " + dataBean.RentDepositPrice + "元");
                PayIllegalDepositPrice.setText("已支付违章押金  " + dataBean.IllegalDepositPrice + "元");
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //取消订单
    private void CancelCarOrder() {
        //客户取消预约订单
        LoadingTools.showLoading(this).show();
        // The loading dialog shown above is dismissed in carOrderListener when a response arrives.
        CancelCarOrderReq req = new CancelCarOrderReq();
        req.AppToken = MyApp.getInstance().AppToken();
        req.MemberID = MyApp.getInstance().MemberID();
        req.OrderNo = OrderNo;
        MyApp.getInstance().requestData(PayActivity.this, req, new carOrderListener(), new RequestErrorListener(this));
    }

    //取消订单监听
    class carOrderListener implements Response.Listener<CancelCarOrderRsp> {
        @Override
        public void onResponse(CancelCarOrderRsp rsp) {
            LoadingTools.dismissLoading();
            // On success the screen closes and a short toast confirms the cancellation; otherwise
            // the server's MsgContent is shown and the screen stays open.
            if (rsp.IsOk && rsp.MsgCode.equals(BaseConstant.requestSucces)) {
                //取消成功
                finish();
                Toast.makeText(PayActivity.this,"您的租车订单已取消",Toast.LENGTH_SHORT).show();
            } else {
                ToastUtil.Toast(PayActivity.this, rsp.MsgContent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels queued Volley requests tagged with this activity, so they do not reach initData
        // or finish after teardown.
        MyApp.getInstance().queue.cancelAll(this);
        super.onDestroy();
    }

    //请求失败监听
    class errorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            LoadingTools.dismissLoading();
            ToastUtil.Toast(PayActivity.this, getString(R.string.request_error));
            // A failed detail fetch closes the screen after the toast, as there is no order data
            // to show.
            finish();
        }
    }

    //获取租车订单详情监听
    class GetCarOrderDetailListener implements Response.Listener<GetCarOrderDetailRsp> {
        @Override
        public void onResponse(GetCarOrderDetailRsp rsp) {
            LoadingTools.dismissLoading();
            // initData runs only on a successful response; after a failure toast the views keep
            // what they last showed.
            if (rsp.IsOk && rsp.MsgCode.equals(BaseConstant.requestSucces)) {
                initData(rsp.ReturnData);
            } else {
                ToastUtil.Toast(PayActivity.this, rsp.MsgContent);
            }
        }
    }
}
