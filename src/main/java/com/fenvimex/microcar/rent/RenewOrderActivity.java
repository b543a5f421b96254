/*
 * Renews an existing rental by sending a new return time for the order passed in the Intent.
 * onCreate fills the car details from a serialized GetCarDetailRsp.ReturnDataBean and requests the
 * member's balance, which decides whether the balance area is shown. The two time fields are
 * filled through a shared picker. On submit, the time span is checked to be at least one whole
 * hour before the renewal request goes out. A successful renewal returns result code 2 and closes
 * the screen.
 */
package com.fenvimex.microcar.rent;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.bigkoo.pickerview.TimePickerView;
import com.bumptech.glide.Glide;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.base.BaseActivity;
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.requestbean.GetMemberAccountBalanceReq;
import com.fenvimex.microcar.requestbean.RenewCarOrderReq;
import com.fenvimex.microcar.responbean.GetCarDetailRsp;
import com.fenvimex.microcar.responbean.GetMemberAccountBalanceRsp;
import com.fenvimex.microcar.responbean.RenewCarOrderRsp;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.RequestErrorListener;
import com.fenvimex.microcar.tools.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class RenewOrderActivity extends BaseActivity {

    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.ImageUrl)
    ImageView ImageUrl;
    @BindView(R.id.Name)
    TextView Name;
    @BindView(R.id.RentPrice)
    TextView RentPrice;
    @BindView(R.id.CarModelName)
    TextView CarModelName;
    @BindView(R.id.Distance)
    TextView Distance;
    @BindView(R.id.CarLocation)
    TextView CarLocation;
    @BindView(R.id.collect)
    ImageView collect;
    @BindView(R.id.getCarData)
    TextView getCarData;
    @BindView(R.id.returnCarData)
    TextView returnCarData;
    @BindView(R.id.rbt)
    TextView rbt;
    @BindView(R.id.SubmitCarOrder)
    TextView SubmitCarOrder;
    @BindView(R.id.CarTransmissionName)
    TextView CarTransmissionName;
    @BindView(R.id.balanceLayout)
    LinearLayout balanceLayout;
    @BindView(R.id.otherReturn)
    Switch otherReturn;

    /**
     * Single picker instance reused for both time fields. BaseConstant.pickerview receives the
     * current one and its return value replaces it.
     */
    private TimePickerView picker;
    String OrderNo;
    /**
     * Car details from the "BEAN" extra. initCarInfo uses it without a null check, so the caller
     * must always supply it.
     */
    GetCarDetailRsp.ReturnDataBean dataBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_car_order);
        ButterKnife.bind(this);
        OrderNo = getIntent().getStringExtra("OrderNo");
        dataBean = (GetCarDetailRsp.ReturnDataBean) getIntent().getSerializableExtra("BEAN");
        title.setText("租用车辆");
        initCarInfo();
        GetMemberAccountBalance();
    }

    void GetMemberAccountBalance() {
        LoadingTools.showLoading(this).show();
        GetMemberAccountBalanceReq balanceReq = new GetMemberAccountBalanceReq();
        balanceReq.MemberID = MyApp.getInstance().MemberID();
        balanceReq.AppToken = MyApp.getInstance().AppToken();
        MyApp.getInstance().requestData(this, balanceReq, new GetMemberAccountBalanceListener(), new RequestErrorListener(this));
    }

    void initCarInfo() {
        // Shows only the first image, and skips loading when the list is empty.
        if (dataBean.ImageList.size() > 0)
            Glide.with(this).load(dataBean.ImageList.get(0))
                    .fitCenter().error(R.drawable.love_car_bg).placeholder(R.drawable.love_car_bg).into(ImageUrl);
        Name.setText(dataBean.Name);
        CarModelName.setText(dataBean.CarCapName);
        CarLocation.setText(dataBean.TakeCarAddress);
        collect.setVisibility(View.GONE);
        // Only these two transmission names get a short label; any other value leaves the field as
        // the layout set it.
        if (TextUtils.equals(dataBean.CarTransmissionName, "手动档")) {
            CarTransmissionName.setText("手");
        } else if (TextUtils.equals(dataBean.CarTransmissionName, "自动档")) {
            CarTransmissionName.setText("自");
        }
        // An exact string compare: "0.00" gives the free label, while "0" or "0.0" would show a
        // price of ¥0.
        if (TextUtils.equals(dataBean.RentPrice, "0.00"))
            RentPrice.setText("会员免费");
        else
            RentPrice.setText("¥" + dataBean.RentPrice + "/小时");
        Distance.setText("距离" + dataBean.Distance);

    }

    @OnClick({R.id.back, R.id.returnCarData, R.id.SubmitCarOrder, R.id.getCarData})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.returnCarData:
                picker = BaseConstant.pickerview(this, picker, returnCarData);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.getCarData:
                picker = BaseConstant.pickerview(this, picker, getCarData);
                break;
            case R.id.SubmitCarOrder:
                SubmitCarOrder();
                break;
        }
    }

    /**
     * Both times are parsed with the picker's text format "yyyy-MM-dd HH:mm". Text that does not
     * match ends in the catch block, and no request is sent.
     */
    void SubmitCarOrder() {
        String startCarTime = getCarData.getText().toString();
        String endCarTime = returnCarData.getText().toString();
        if (TextUtils.isEmpty(startCarTime) || TextUtils.isEmpty(endCarTime)) {
            ToastUtil.Toast(this, "请选择取车和还车时间");
            return;
        }

        String dataFormat = "yyyy-MM-dd HH:mm";
        SimpleDateFormat sdf1 = new SimpleDateFormat(dataFormat);
        try {
            // Elapsed whole minutes between the two times. Parsing uses the device's default time
            // zone for both times, so the zone cancels out of the difference.
            long d = (sdf1.parse(endCarTime).getTime() - sdf1.parse(startCarTime).getTime()) / (60 * 1000);
            // 向下取整
            int d_to_hour = (int) (d / 60);
            // Example: 10:00 to 10:59 gives 59 minutes, 0 hours, and is rejected, while 10:00 to
            // 11:30 gives 90 minutes, 1 hour, and is accepted. A return time before the pickup
            // gives 0 or a negative number, so it is rejected too.
            if (d_to_hour < 1) {
                ToastUtil.Toast(this, "租车时间最少一个小时");
                return;
            }

            LoadingTools.showLoading(this).show();
            RenewCarOrderReq req = new RenewCarOrderReq();
            req.AppToken = MyApp.getInstance().AppToken();
            req.MemberID = MyApp.getInstance().MemberID();
            req.OrderNo = OrderNo;
            // Only the new end time is sent. The pickup time is used just for the minimum-duration
            // check above.
            req.RentEndTime = returnCarData.getText().toString();
            MyApp.getInstance().requestData(this, req, new SubmitCarOrderListener(), new RequestErrorListener(this));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open picker and only leaves the screen when none is showing.
        if (keyCode == KeyEvent.KEYCODE_BACK && picker != null && picker.isShowing()) {
            picker.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class SubmitCarOrderListener implements Response.Listener<RenewCarOrderRsp> {
        @Override
        public void onResponse(RenewCarOrderRsp rsp) {
            LoadingTools.dismissLoading();
            if (rsp.IsOk && rsp.MsgCode.equals(BaseConstant.requestSucces)) {
                // Result code 2, not RESULT_OK, tells the caller that the renewal went through.
                RenewOrderActivity.this.setResult(2);
                RenewOrderActivity.this.finish();
            } else {
                ToastUtil.Toast(RenewOrderActivity.this, rsp.MsgContent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        MyApp.getInstance().queue.cancelAll(this);
        super.onDestroy();
    }

    class GetMemberAccountBalanceListener implements Response.Listener<GetMemberAccountBalanceRsp> {
        @Override
        public void onResponse(GetMemberAccountBalanceRsp response) {
            LoadingTools.dismissLoading();
            if (response.IsOk) {
                // Hides the balance area when the returned balance is exactly the string "0". Any
                // other value, "0.00" included, shows it.
                balanceLayout.setVisibility(TextUtils.equals("0", response.ReturnData) ? View.GONE : View.VISIBLE);
            } else {
                ToastUtil.Toast(RenewOrderActivity.this, response.MsgContent);
            }
        }
    }
}
