/*
 * Shows the amount still owed on an order and pays it through WeChat, Alipay or UnionPay. Each
 * onResume fetches the order detail for the OrderNo from the intent: status 9 fills in the price,
 * and any other status is handed to OrderState and the screen closes. The pay button asks the
 * server for signed parameters for the checked method, and that method's listener starts the
 * matching SDK. An Alipay outcome comes back through mHandler and a UnionPay outcome through
 * onActivityResult; either one, once confirmed as a success, sets RESULT_OK and finishes.
 */
package com.fenvimex.microcar.rent;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.alipay.PayResult;
import com.fenvimex.microcar.base.BaseActivity;
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.requestbean.GetAlipayPayParameterReq;
import com.fenvimex.microcar.requestbean.GetCarOrderDetailReq;
import com.fenvimex.microcar.requestbean.GetUnionpayPrePayParameterReq;
import com.fenvimex.microcar.requestbean.GetWeixinPayParameterReq;
import com.fenvimex.microcar.responbean.GetAlipayPayParameterRsp;
import com.fenvimex.microcar.responbean.GetCarOrderDetailRsp;
import com.fenvimex.microcar.responbean.GetUnionpayPrePayParameterRsp;
import com.fenvimex.microcar.responbean.GetWeixinPayParameterRsp;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.OrderState;
import com.fenvimex.microcar.tools.RequestErrorListener;
import com.fenvimex.microcar.tools.ToastUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LastPayActivity extends BaseActivity {

    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.rbt)
    TextView rbt;
    @BindView(R.id.payFrom1)
    RadioButton payFrom1;
    @BindView(R.id.payFrom2)
    RadioButton payFrom2;
    @BindView(R.id.payFrom3)
    RadioButton payFrom3;
    @BindView(R.id.payFrom)
    RadioGroup payFrom;
    @BindView(R.id.pay)
    TextView pay;
    @BindView(R.id.price)
    TextView price;
    /**
     * Sent with the WeChat and UnionPay parameter requests. Nothing in this class assigns it after
     * this line, so both send 1.
     */
    private int PayType = 1;
    /**
     * Read once in onCreate and sent with every request this screen makes.
     */
    private String OrderNo;
    /**
     * The message code the Alipay worker thread uses, so handleMessage can tell its result apart
     * from other messages.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * A Handler built with no arguments is tied to the looper of the thread that creates it, which
     * here is the main thread during activity construction. That lets the result from the
     * background Alipay thread show toasts and finish the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(LastPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Closes the screen with RESULT_OK. A failure only shows a toast and
                        // leaves the screen open, so the user can try again.
                        setResultOk();
                    } else {
                        Toast.makeText(LastPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last_pay);
        ButterKnife.bind(this);
        OrderNo = getIntent().getStringExtra("OrderNo");
        title.setText("还应付款");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The order is fetched again on every resume, so returning from a payment app refreshes
        // the status. If the status has moved off 9, the screen closes through OrderState.
        GetCarOrderDetail();
    }

    @OnClick({R.id.back, R.id.pay})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.pay:
                // The price is filled in only for a status-9 order. An empty price therefore means
                // the detail has not loaded or was refused, and payment is blocked.
                if (TextUtils.isEmpty(price.getText())) {
                    Toast.makeText(this, "获取支付金额异常", Toast.LENGTH_SHORT).show();
                } else {
                    // If no payment method is checked, none of these cases match and nothing
                    // happens.
                    switch (payFrom.getCheckedRadioButtonId()) {
                        case R.id.payFrom1:
                            GetWeixinPayParameter();
                            break;
                        case R.id.payFrom2:
                            GetAlipayPayParameter();
                            break;
                        case R.id.payFrom3:
                            GetUnionpayPrePayParameter();
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Sends the order number with the session's AppToken and MemberID. The loading dialog shown
     * here is dismissed by GetCarOrderDetailListener, and RequestErrorListener handles network
     * errors.
     */
    void GetCarOrderDetail() {
        LoadingTools.showLoading(this).show();
        GetCarOrderDetailReq req = new GetCarOrderDetailReq();
        req.OrderNo = OrderNo;
        req.AppToken = MyApp.getInstance().AppToken();
        req.MemberID = MyApp.getInstance().MemberID();
        MyApp.getInstance().requestData(this, req, new GetCarOrderDetailListener(), new RequestErrorListener(this));
    }

    private void GetAlipayPayParameter() {
        LoadingTools.showLoading(this).show();
        GetAlipayPayParameterReq ali = new GetAlipayPayParameterReq();
        ali.AppToken = MyApp.getInstance().AppToken();
        ali.MemberID = MyApp.getInstance().MemberID();
        ali.OrderNo = OrderNo;
        // The Alipay request always sends 1 here rather than the PayType field.
        ali.PayType = 1;
        MyApp.getInstance().requestData(this, ali, new aliListener(), new RequestErrorListener(this));
    }

    private void GetWeixinPayParameter() {
        LoadingTools.showLoading(this).show();
        GetWeixinPayParameterReq weixin = new GetWeixinPayParameterReq();
        weixin.AppToken = MyApp.getInstance().AppToken();
        weixin.MemberID = MyApp.getInstance().MemberID();
        weixin.OrderNo = OrderNo;
        weixin.PayType = PayType;
        MyApp.getInstance().requestData(this, weixin, new weiXinListener(), new RequestErrorListener(this));
    }

    private void GetUnionpayPrePayParameter() {
        LoadingTools.showLoading(this).show();
        GetUnionpayPrePayParameterReq union = new GetUnionpayPrePayParameterReq();
        union.AppToken = MyApp.getInstance().AppToken();
        union.MemberID = MyApp.getInstance().MemberID();
        union.OrderNo = OrderNo;
        union.PayType = PayType;
        MyApp.getInstance().requestData(this, union, new unionListener(), new RequestErrorListener(this));
    }

    /**
     * On success, the server's ReturnData is passed straight to UPPayAssistEx.startPay. The
     * UnionPay control reports its outcome back through onActivityResult, not through this
     * listener.
     */
    class unionListener implements Response.Listener<GetUnionpayPrePayParameterRsp> {

        @Override
        public void onResponse(GetUnionpayPrePayParameterRsp rsp) {
            LoadingTools.dismissLoading();
            // A response counts as a success only when IsOk is set and MsgCode equals
            // BaseConstant.requestSucces. Otherwise the server's MsgContent is shown and no
            // payment starts.
            if (rsp.IsOk && rsp.MsgCode.equals(BaseConstant.requestSucces)) {
                UPPayAssistEx.startPay(LastPayActivity.this, null, null, rsp.ReturnData, "01");
            } else {
                ToastUtil.Toast(LastPayActivity.this, rsp.MsgContent);
            }
        }
    }

    class weiXinListener implements Response.Listener<GetWeixinPayParameterRsp> {

        @Override
        public void onResponse(GetWeixinPayParameterRsp rsp) {
            LoadingTools.dismissLoading();
            if (rsp.IsOk && rsp.MsgCode.equals(BaseConstant.requestSucces)) {
                // The WeChat API is created with the app id sent back by the server. The PayReq
                // fields below are copied one by one from the same ReturnData, so they must all
                // come from one signed response.
                IWXAPI iwxapi = WXAPIFactory.createWXAPI(LastPayActivity.this, rsp.ReturnData.appid);
                PayReq payReq = new PayReq();
                payReq.appId = rsp.ReturnData.appid;
                payReq.partnerId = rsp.ReturnData.partnerid;//商户号
                payReq.prepayId = rsp.ReturnData.prepayid;//预支付交易会话ID
                payReq.nonceStr = rsp.ReturnData.noncestr;//随机字符串
                payReq.timeStamp = rsp.ReturnData.timestamp;//时间戳
                // The server field packageX fills packageValue, the WeChat field named "package".
                payReq.packageValue = rsp.ReturnData.packageX;//扩展字段
                payReq.sign = rsp.ReturnData.sign;
                // This class has no handler for the WeChat result. The order status is picked up
                // by the order fetch in onResume when the user comes back.
                iwxapi.sendReq(payReq);
            } else {
                Toast.makeText(LastPayActivity.this, rsp.MsgContent, Toast.LENGTH_SHORT).show();
            }
        }
    }

    class aliListener implements Response.Listener<GetAlipayPayParameterRsp> {

        @Override
        public void onResponse(final GetAlipayPayParameterRsp response) {
            LoadingTools.dismissLoading();
            // A refusal shows the server's message; only order data starts Alipay.
            if (!(response.IsOk && response.MsgCode.equals(BaseConstant.requestSucces))) {
                ToastUtil.Toast(LastPayActivity.this, response.MsgContent);
                return;
            }
            // payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map
            // is then posted to mHandler, which reads it on the main thread.
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(LastPayActivity.this);
                    Map<String, String> result = alipay.payV2(response.ReturnData, true);
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }

    class GetCarOrderDetailListener implements Response.Listener<GetCarOrderDetailRsp> {

        @Override
        public void onResponse(GetCarOrderDetailRsp response) {
            LoadingTools.dismissLoading();
            if (response.IsOk && response.MsgCode.equals(BaseConstant.requestSucces)) {
                // Only status 9 shows the payable amount. Any other status is passed to OrderState
                // with the order number, and this screen closes.
                if (response.ReturnData.OrderStatus == 9) {
                    // The amount is shown with the 元 suffix. A non-empty price is what unlocks the
                    // pay button's check.
                    price.setText(response.ReturnData.PayablePrice+"元");
                } else {
                    new OrderState(LastPayActivity.this, response.ReturnData.OrderStatus, response.ReturnData.OrderNo);
                    finish();
                }
            } else {
                // On a refusal the price stays empty, so the pay button keeps showing the amount
                // error.
                ToastUtil.Toast(LastPayActivity.this, response.MsgContent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // UnionPay's startPay is the only launch here that returns through this callback. The
        // request and result codes are not checked, and a null intent is ignored.
        if (data == null) {
            return;
        }
        String msg = "";
        /*
         * 支付控件返回字符串:success、fail、cancel
         * 分别代表支付成功，支付失败，支付取消
         */
        String str = data.getExtras().getString("pay_result");
        if (str.equalsIgnoreCase("success")) {
            // When signed data is present, the "data" part is checked against "sign" with
            // BaseConstant.verify. Only a verified success sets RESULT_OK and closes the screen.
            if (data.hasExtra("result_data")) {
                String result = data.getExtras().getString("result_data");
                try {
                    JSONObject resultJson = new JSONObject(result);
                    String sign = resultJson.getString("sign");
                    String dataOrg = resultJson.getString("data");
                    // A false result makes the message a failure, even though the control itself
                    // reported success.
                    boolean ret = BaseConstant.verify(dataOrg, sign, "01");
                    if (ret) {
                        // 验证通过后，显示支付结果
                        msg = "支付成功！";
                        setResultOk();
                    } else {
                        // 验证不通过后的处理
                        msg = "支付失败！";
                    }
                } catch (JSONException e) {
                }
            } else {
                // 未收到签名信息
                msg = "支付成功！";
            }
        } else if (str.equalsIgnoreCase("fail")) {
            // A failed or cancelled payment only sets the message; the result is not set and the
            // screen stays open.
            msg = "支付失败！";
        } else if (str.equalsIgnoreCase("cancel")) {
            msg = "用户取消了支付";
        }
        // The dialog appears for every non-null return, including outcomes that leave msg empty.
        // Its single button just dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("支付结果通知");
        builder.setMessage(msg);
        builder.setInverseBackgroundForced(true);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Sets RESULT_OK with no data intent and closes the screen. Both the Alipay handler and the
     * verified UnionPay path call it.
     */
    private void setResultOk() {
        setResult(RESULT_OK);
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // Volley's cancelAll(Object) drops requests in the shared queue whose tag equals this
        // activity. This runs before the superclass teardown.
        MyApp.getInstance().queue.cancelAll(this);
        super.onDestroy();
    }
}
