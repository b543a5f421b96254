/*
 * Lets a member pick a membership level, submit an upgrade order and pay for it with the payment
 * method chosen in the radio group. Control runs through chained network calls: the level list
 * fills the grid, a grid tap records the level and shows its price, and the submit button sends
 * the recharge order. A successful order then triggers a second request for the chosen method's
 * pay parameters, whose listener hands off to the WeChat SDK, the Alipay SDK or the in-app web
 * screen. The adapter's current choice and the text of the money view are the shared state that
 * links selection to submission.
 */
package com.fenvimex.microcar.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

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
import com.fenvimex.microcar.adapter.UpgradeVipAdapter;
import com.fenvimex.microcar.alipay.PayResult;
import com.fenvimex.microcar.base.BaseActivity;
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.rent.WebActivity;
import com.fenvimex.microcar.requestbean.GetAlipayPayParameterReq;
import com.fenvimex.microcar.requestbean.GetMemberLevelListReq;
import com.fenvimex.microcar.requestbean.GetWeixinPayParameterReq;
import com.fenvimex.microcar.requestbean.GetYeePayParameterReq;
import com.fenvimex.microcar.requestbean.SubmitRechargeOrderReq;
import com.fenvimex.microcar.responbean.GetAlipayPayParameterRsp;
import com.fenvimex.microcar.responbean.GetMemberLevelListRsp;
import com.fenvimex.microcar.responbean.GetUnionpayPayParameterRsp;
import com.fenvimex.microcar.responbean.GetWeixinPayParameterRsp;
import com.fenvimex.microcar.responbean.GetYeePayParameterRsp;
import com.fenvimex.microcar.responbean.SubmitRechargeOrderRsp;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.RequestErrorListener;
import com.fenvimex.microcar.tools.ToastUtil;
import com.fenvimex.microcar.view.MyGridView;

import java.util.Map;

public class UpgradeVipActivity extends BaseActivity {

    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.rbt)
    TextView rbt;
    @BindView(R.id.grid)
    MyGridView grid;
    @BindView(R.id.payFrom1)
    RadioButton payFrom1;
    @BindView(R.id.payFrom2)
    RadioButton payFrom2;
    @BindView(R.id.payFrom3)
    RadioButton payFrom3;
    @BindView(R.id.money)
    TextView money;
    @BindView(R.id.chongzhi)
    TextView chongzhi;
    @BindView(R.id.payFrom)
    RadioGroup payFrom;

    /**
     * Holds the level list and the selected position, and is read again at submit time for the
     * chosen level ID.
     */
    UpgradeVipAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upgrade_vip);
        ButterKnife.bind(this);

        title.setText("会员升级");
        adapter = new UpgradeVipAdapter();
        grid.setAdapter(adapter);

        // Runs after the adapter is attached, so the response listener always has an adapter to
        // fill.
        GetMemberLevelList();

        grid.setOnItemClickListener(new gridItemClick());
    }

    /**
     * The loading dialog shown here is dismissed by GetMemberLevelListListener on a response. The
     * activity is passed as the request tag so onDestroy can cancel it.
     */
    void GetMemberLevelList() {
        LoadingTools.showLoading(this).show();
        GetMemberLevelListReq req = new GetMemberLevelListReq();
        req.AppToken = MyApp.getInstance().AppToken();
        req.MemberID = MyApp.getInstance().MemberID();
        MyApp.getInstance().requestData(this, req, new GetMemberLevelListListener(),
                new RequestErrorListener(this));
    }

    /**
     * Closes the loading dialog, then fills the grid with the returned levels or toasts the server
     * message.
     */
    class GetMemberLevelListListener implements Response.Listener<GetMemberLevelListRsp> {
        @Override
        public void onResponse(GetMemberLevelListRsp response) {
            LoadingTools.dismissLoading();
            if (response.IsOk) {
                adapter.notifyData(response.ReturnData);
            } else {
                ToastUtil.Toast(UpgradeVipActivity.this, response.MsgContent);
            }
        }
    }

    class gridItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Levels the adapter marks as not choosable are refused with a toast, and the previous
            // selection and price stay as they were.
            if (!adapter.getItem(position).AllowChoose) {
                ToastUtil.Toast(UpgradeVipActivity.this, "您不能选择低于当前等级");
            } else {
                adapter.changeState(position);
                // Filling the money view doubles as the selection marker: the submit button only
                // checks whether this text is empty.
                money.setText(adapter.getItem(position).Price);
            }
        }
    }

    @OnClick({R.id.back, R.id.chongzhi})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.chongzhi:
                // Until a grid item has been accepted the money view is empty, so no order is sent
                // without a chosen level.
                if (TextUtils.isEmpty(money.getText())) {
                    ToastUtil.Toast(this, "请先选择会员等级");
                } else {
                    SubmitRechargeOrder();
                }
                break;
        }
    }

    /**
     * Sends the level held by the adapter as LevelID; the loading dialog shown here is closed by
     * SubmitRechargeOrderListener.
     */
    void SubmitRechargeOrder() {
        LoadingTools.showLoading(this).show();
        SubmitRechargeOrderReq req = new SubmitRechargeOrderReq();
        req.AppToken = MyApp.getInstance().AppToken();
        req.MemberID = MyApp.getInstance().MemberID();
        req.LevelID = adapter.getChoiceID();
        MyApp.getInstance().requestData(this, req, new SubmitRechargeOrderListener(),
                new RequestErrorListener(this));
    }

    class SubmitRechargeOrderListener implements Response.Listener<SubmitRechargeOrderRsp> {

        @Override
        public void onResponse(SubmitRechargeOrderRsp response) {
            // The dialog from the order request is closed and a new one opened, because a second
            // request for the payment parameters follows right away.
            LoadingTools.dismissLoading();
            if (response.IsOk) {
                LoadingTools.showLoading(UpgradeVipActivity.this).show();
                // The checked radio button picks which pay-parameter request goes out; every
                // branch sends the order number returned by the submit call as OrderNo, together
                // with the same PayType.
                switch (payFrom.getCheckedRadioButtonId()) {
                    case R.id.payFrom1:
                        GetWeixinPayParameterReq weixin = new GetWeixinPayParameterReq();
                        weixin.AppToken = MyApp.getInstance().AppToken();
                        weixin.MemberID = MyApp.getInstance().MemberID();
                        weixin.OrderNo = response.ReturnData;
                        weixin.PayType = 4;
                        MyApp.getInstance().requestData(UpgradeVipActivity.this, weixin, new weixinListener(),
                                new RequestErrorListener(UpgradeVipActivity.this));
                        break;
                    case R.id.payFrom2:
                        GetAlipayPayParameterReq alipay = new GetAlipayPayParameterReq();
                        alipay.AppToken = MyApp.getInstance().AppToken();
                        alipay.MemberID = MyApp.getInstance().MemberID();
                        alipay.OrderNo = response.ReturnData;
                        alipay.PayType = 4;
                        MyApp.getInstance().requestData(UpgradeVipActivity.this, alipay, new alipayListener(),
                                new RequestErrorListener(UpgradeVipActivity.this));
                        break;
                    case R.id.payFrom3:
                        GetYeePayParameterReq yeeReq = new GetYeePayParameterReq();
                        yeeReq.AppToken = MyApp.getInstance().AppToken();
                        yeeReq.MemberID = MyApp.getInstance().MemberID();
                        yeeReq.OrderNo = response.ReturnData;
                        yeeReq.PayType = 4;
                        MyApp.getInstance().requestData(UpgradeVipActivity.this, yeeReq, new yeeListener(),
                                new RequestErrorListener(UpgradeVipActivity.this));
                        break;
                }

            } else {
                ToastUtil.Toast(UpgradeVipActivity.this, response.MsgContent);
            }
        }
    }

    /**
     * Needs both IsOk and the success MsgCode before building the WeChat pay request; anything
     * else shows the server message.
     */
    class weixinListener implements Response.Listener<GetWeixinPayParameterRsp> {

        @Override
        public void onResponse(GetWeixinPayParameterRsp rsp) {
            LoadingTools.dismissLoading();
            if (rsp.IsOk && rsp.MsgCode.equals(BaseConstant.requestSucces)) {
                // Every PayReq field is copied one to one from ReturnData, and sendReq passes the
                // request to the WeChat app, so this screen never sees the payment result.
                IWXAPI iwxapi = WXAPIFactory.createWXAPI(UpgradeVipActivity.this,
                        rsp.ReturnData.appid);
                PayReq payReq = new PayReq();
                payReq.appId = rsp.ReturnData.appid;
                payReq.partnerId = rsp.ReturnData.partnerid;
                payReq.prepayId = rsp.ReturnData.prepayid;
                payReq.nonceStr = rsp.ReturnData.noncestr;
                payReq.timeStamp = rsp.ReturnData.timestamp;
                payReq.packageValue = rsp.ReturnData.packageX;
                payReq.sign = rsp.ReturnData.sign;
                iwxapi.sendReq(payReq);
            } else {
                ToastUtil.Toast(UpgradeVipActivity.this, rsp.MsgContent);
            }
        }
    }

    /**
     * ReturnData here is the order string handed as-is to the Alipay SDK.
     */
    class alipayListener implements Response.Listener<GetAlipayPayParameterRsp> {
        @Override
        public void onResponse(final GetAlipayPayParameterRsp response) {
            LoadingTools.dismissLoading();
            if (response.IsOk) {
                // payV2 blocks until the user finishes in the Alipay UI, so it runs on its own
                // thread and reports back through mHandler.
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(UpgradeVipActivity.this);
                        Map<String, String> result = alipay.payV2(response.ReturnData, true);
                        // The result map travels in msg.obj, and SDK_PAY_FLAG lets handleMessage
                        // tell it apart from other messages.
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };

                Thread payThread = new Thread(payRunnable);
                payThread.start();
            } else {
                ToastUtil.Toast(UpgradeVipActivity.this, response.MsgContent);
            }

        }
    }

    class yeeListener implements Response.Listener<GetYeePayParameterRsp> {
        @Override
        public void onResponse(GetYeePayParameterRsp rsp) {
            LoadingTools.dismissLoading();
            if (rsp.IsOk && rsp.MsgCode.equals(BaseConstant.requestSucces)) {
                // ReturnData is the YeePay pay page, opened in the app's web screen.
                Intent intent = new Intent(UpgradeVipActivity.this, WebActivity.class);
                intent.putExtra("Name", "易宝支付");
                intent.putExtra("Url", rsp.ReturnData);
                startActivity(intent);
            } else {
                ToastUtil.Toast(UpgradeVipActivity.this, rsp.MsgContent);
            }
        }
    }

    /**
     * Message code shared by the pay thread, which sets it, and mHandler, which switches on it.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Created during activity construction on the main thread, so its messages are handled there
     * and the result toasts can touch the UI.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    MyApp.getInstance().Log.d(payResult.toString());
                    String resultStatus = payResult.getResultStatus();
                    MyApp.getInstance().Log.d(resultStatus);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.Toast(UpgradeVipActivity.this, "支付成功");
                    } else {
                        ToastUtil.Toast(UpgradeVipActivity.this, "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    class UnionpayListener implements Response.Listener<GetUnionpayPayParameterRsp> {
        @Override
        public void onResponse(GetUnionpayPayParameterRsp response) {
            LoadingTools.dismissLoading();
            if (response.IsOk) {
                String tn = response.ReturnData;
                UPPayAssistEx.startPay(UpgradeVipActivity.this, null, null, tn, "01");
            } else {
                ToastUtil.Toast(UpgradeVipActivity.this, response.MsgContent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the queued requests tagged with this activity, so no listener fires into a
        // finished screen.
        MyApp.getInstance().queue.cancelAll(this);
        super.onDestroy();
    }
}
