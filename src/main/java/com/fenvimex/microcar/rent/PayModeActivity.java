/*
 * Lets the user pay for an order by one of three channels; the order number and pay type come in
 * the launching Intent. Pressing pay asks the server for parameters for the chosen channel, and
 * each response listener hides the loading dialog, then either shows the server's message or
 * passes the parameters to the WeChat, Alipay or UnionPay SDK. UnionPay reports back through
 * onActivityResult, while Alipay reports from a worker thread that posts its result to mHandler. A
 * success accepted on either path goes through setResultOk, which returns RESULT_OK to the caller
 * and closes the screen.
 */
package com.fenvimex.microcar.rent;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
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
import com.fenvimex.microcar.requestbean.GetUnionpayPrePayParameterReq;
import com.fenvimex.microcar.requestbean.GetWeixinPayParameterReq;
import com.fenvimex.microcar.responbean.GetAlipayPayParameterRsp;
import com.fenvimex.microcar.responbean.GetUnionpayPrePayParameterRsp;
import com.fenvimex.microcar.responbean.GetWeixinPayParameterRsp;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.RequestErrorListener;
import com.fenvimex.microcar.tools.ToastUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayModeActivity extends BaseActivity {

    /**
     * Intent extra keys that a caller uses to pass the order number and the pay type into this
     * screen.
     */
    public static String DataExtra = "Num";
    public static String PayTypeExtra = "PayTypeExtra";
    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.rbt)
    TextView rbt;
    @BindView(R.id.pay)
    TextView pay;
    @BindView(R.id.payFrom)
    RadioGroup payFrom;
    @BindView(R.id.payFrom1)
    RadioButton payFrom1;
    @BindView(R.id.payFrom2)
    RadioButton payFrom2;
    @BindView(R.id.payFrom3)
    RadioButton payFrom3;
    /**
     * Order number read from the Intent in onCreate and copied into each of the three request
     * beans.
     */
    private String OrderNum;
    /**
     * 支付标识
     */
    private int PayType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_mode);
        ButterKnife.bind(this);
        OrderNum = getIntent().getStringExtra(DataExtra);
        // Falls back to -1 when the caller gives no pay type, and that -1 is then sent unchanged
        // in every request.
        PayType = getIntent().getIntExtra(PayTypeExtra, -1);

        title.setText("支付方式");
    }

    @OnClick({R.id.back, R.id.pay})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.pay:
                // The channel is chosen by which radio button is checked. With none checked the id
                // is -1, no case matches, and pressing pay does nothing.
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
                break;
        }
    }

    private void GetAlipayPayParameter() {
        // The loading dialog opened here is closed by aliListener when a response arrives.
        LoadingTools.showLoading(this).show();
        GetAlipayPayParameterReq ali = new GetAlipayPayParameterReq();
        ali.AppToken = MyApp.getInstance().AppToken();
        ali.MemberID = MyApp.getInstance().MemberID();
        ali.OrderNo = OrderNum;
        ali.PayType = PayType;
        // The activity is passed along with the request, and onDestroy cancels requests by this
        // activity as tag.
        MyApp.getInstance().requestData(this, ali, new aliListener(), new RequestErrorListener(this));
    }

    private void GetWeixinPayParameter() {
        LoadingTools.showLoading(this).show();
        GetWeixinPayParameterReq weixin = new GetWeixinPayParameterReq();
        weixin.AppToken = MyApp.getInstance().AppToken();
        weixin.MemberID = MyApp.getInstance().MemberID();
        weixin.OrderNo = OrderNum;
        weixin.PayType = PayType;
        // 不记录 AppToken
        Log.d("PayMode", "OrderNo=" + weixin.OrderNo + ", PayType=" + weixin.PayType);
        MyApp.getInstance().requestData(this, weixin, new weiXinListener(), new RequestErrorListener(this));
    }

    private void GetUnionpayPrePayParameter() {
        // Shows the dialog only while the activity is not closing, so no dialog is attached to a
        // window that is going away.
        if (!this.isFinishing()) {
            LoadingTools.showLoading(this).show();
        }
        GetUnionpayPrePayParameterReq union = new GetUnionpayPrePayParameterReq();
        union.AppToken = MyApp.getInstance().AppToken();
        union.MemberID = MyApp.getInstance().MemberID();
        union.OrderNo = OrderNum;
        union.PayType = PayType;
        MyApp.getInstance().requestData(this, union, new unionListener(), new RequestErrorListener(this));
    }

    /**
     * Handles the UnionPay pre-pay response. The request succeeds only when IsOk is true and
     * MsgCode equals BaseConstant.requestSucces. ReturnData is then handed to the UnionPay SDK,
     * which reports the outcome later through onActivityResult.
     */
    class unionListener implements Response.Listener<GetUnionpayPrePayParameterRsp> {
        @Override
        public void onResponse(GetUnionpayPrePayParameterRsp rsp) {
            LoadingTools.dismissLoading();
            MyApp.getInstance().Log.d(JSON.toJSONString(rsp));
            if (rsp.IsOk && rsp.MsgCode.equals(BaseConstant.requestSucces)) {
                UPPayAssistEx.startPay(PayModeActivity.this, null, null, rsp.ReturnData, "01");
            } else {
                ToastUtil.Toast(PayModeActivity.this, rsp.MsgContent);
            }

        }
    }

    /**
     * Reads the UnionPay result from the returned Intent. requestCode and resultCode are not
     * checked. If the result reports success and signed data is attached, success counts only
     * after BaseConstant.verify accepts the signature. After every branch a dialog shows msg.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        String msg = "";
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        String resultStatus = data.getExtras().getString("pay_result");
        if (resultStatus.equalsIgnoreCase("success")) {
            // Without result_data there is nothing to verify, so the success that was reported is
            // accepted as it is.
            if (data.hasExtra("result_data")) {
                String result = data.getExtras().getString("result_data");
                try {
                    JSONObject resultJson = new JSONObject(result);
                    String sign = resultJson.getString("sign");
                    String dataOrg = resultJson.getString("data");
                    // The check passes the data and signature from the result JSON, along with the
                    // same "01" string that was given to startPay.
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
                msg = "支付成功！";
                setResultOk();
            }
        } else if (resultStatus.equalsIgnoreCase("fail")) {
            msg = "支付失败！";
        } else if (resultStatus.equalsIgnoreCase("cancel")) {
            msg = "用户取消了支付";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("支付结果通知");
        builder.setMessage(msg);
        builder.setInverseBackgroundForced(true);
        builder.setNegativeButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * The one shared success path: it sets RESULT_OK for the caller and closes this screen.
     */
    private void setResultOk() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels the Volley requests tagged with this activity, so their listeners do not touch
        // views after the activity is destroyed.
        MyApp.getInstance().queue.cancelAll(this);
        super.onDestroy();
    }

    /**
     * Builds a WeChat PayReq from the server's ReturnData fields, matching them one to one, and
     * sends it to the WeChat app through an IWXAPI created with the returned appid.
     */
    class weiXinListener implements Response.Listener<GetWeixinPayParameterRsp> {
        @Override
        public void onResponse(GetWeixinPayParameterRsp rsp) {
            LoadingTools.dismissLoading();
            if (rsp.IsOk && rsp.MsgCode.equals(BaseConstant.requestSucces)) {
                IWXAPI iwxapi = WXAPIFactory.createWXAPI(PayModeActivity.this, rsp.ReturnData.appid);
                PayReq payReq = new PayReq();
                payReq.appId = rsp.ReturnData.appid;//微信开放平台审核通过的应用APPID
                payReq.partnerId = rsp.ReturnData.partnerid;//微信支付分配的商户号
                payReq.prepayId = rsp.ReturnData.prepayid;//微信返回的支付交易会话ID
                payReq.nonceStr = rsp.ReturnData.noncestr;//随机字符串，不长于32位
                payReq.timeStamp = rsp.ReturnData.timestamp;//时间戳
                payReq.packageValue = rsp.ReturnData.packageX;//暂填写固定值Sign=WXPay
                payReq.sign = rsp.ReturnData.sign;//签名
                iwxapi.sendReq(payReq);
                MyApp.getInstance().Log.d(JSON.toJSONString(payReq));
            } else {
                Toast.makeText(PayModeActivity.this, rsp.MsgContent, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * 支付宝支付
     */
    class aliListener implements Response.Listener<GetAlipayPayParameterRsp> {
        @Override
        public void onResponse(final GetAlipayPayParameterRsp response) {
            LoadingTools.dismissLoading();
            // A refusal shows the server's message; only order data starts Alipay.
            if (!(response.IsOk && response.MsgCode.equals(BaseConstant.requestSucces))) {
                ToastUtil.Toast(PayModeActivity.this, response.MsgContent);
                return;
            }
            // SDK 订单
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(PayModeActivity.this);
                    // payV2 blocks until the Alipay flow ends and returns its result as a map.
                    // That is why it runs on a separate thread and not on the UI thread.
                    Map<String, String> result = alipay.payV2(response.ReturnData, true);

                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    // Passes the result map to mHandler so that the views and setResultOk are used
                    // on the thread that owns the handler.
                    mHandler.sendMessage(msg);
                }
            };

            // 必须异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }

    private static final int SDK_PAY_FLAG = 1;
    /**
     * Created while the activity is being built, so it is bound to the main thread's looper and
     * runs handleMessage there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Success is decided only from resultStatus. resultInfo is read here but not
                // checked.
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(PayModeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        setResultOk();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(PayModeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
