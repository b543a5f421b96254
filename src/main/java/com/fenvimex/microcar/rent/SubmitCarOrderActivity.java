/*
 * Shows the car handed over by the previous screen, lets the user pick the rental start and end
 * times, and submits a rental order. onCreate reads the serialized car bean from the "BEAN" extra,
 * fills the car card through initCarInfo, and requests the member balance, whose answer shows or
 * hides the balance row. Tapping the submit view checks the two picked times before sending a
 * SubmitCarOrderReq. A successful reply opens PayActivity with the order number and closes this
 * screen. One time picker is shared by both time fields and kept in picker so the back key can
 * close it, and onDestroy cancels queued requests tagged with this activity.
 */
package com.fenvimex.microcar.rent;

import android.content.Intent;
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
import com.fenvimex.microcar.requestbean.SubmitCarOrderReq;
import com.fenvimex.microcar.responbean.GetCarDetailRsp;
import com.fenvimex.microcar.responbean.GetMemberAccountBalanceRsp;
import com.fenvimex.microcar.responbean.SubmitCarOrderRsp;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.RequestErrorListener;
import com.fenvimex.microcar.tools.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class SubmitCarOrderActivity extends BaseActivity {

    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.rbt)
    TextView rbt;
    @BindView(R.id.ImageUrl)
    ImageView ImageUrl;
    @BindView(R.id.CarTransmissionName)
    TextView CarTransmissionName;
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
    @BindView(R.id.otherReturn)
    Switch otherReturn;
    @BindView(R.id.balanceLayout)
    LinearLayout balanceLayout;
    @BindView(R.id.SubmitCarOrder)
    TextView SubmitCarOrder;

    /**
     * Car chosen on the previous screen, set once in onCreate; initCarInfo reads it for display
     * and SubmitCarOrder reads its ID.
     */
    GetCarDetailRsp.ReturnDataBean dataBean;
    /**
     * One picker serves both time fields: BaseConstant.pickerview gets the current instance and
     * returns the one to keep, and onKeyDown checks it to close an open picker.
     */
    private TimePickerView picker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_car_order);
        ButterKnife.bind(this);
        dataBean = (GetCarDetailRsp.ReturnDataBean) getIntent().getSerializableExtra("BEAN");
        title.setText("租用车辆");
        initCarInfo();
        GetMemberAccountBalance();
    }

    void GetMemberAccountBalance() {
        // The loading dialog stays up until GetMemberAccountBalanceListener dismisses it.
        LoadingTools.showLoading(this).show();
        GetMemberAccountBalanceReq memberAccountBalanceReq = new GetMemberAccountBalanceReq();
        memberAccountBalanceReq.MemberID = MyApp.getInstance().MemberID();
        memberAccountBalanceReq.AppToken = MyApp.getInstance().AppToken();
        MyApp.getInstance().requestData(this, memberAccountBalanceReq, new GetMemberAccountBalanceListener(), new RequestErrorListener(this));
    }

    class GetMemberAccountBalanceListener implements Response.Listener<GetMemberAccountBalanceRsp> {
        @Override
        public void onResponse(GetMemberAccountBalanceRsp response) {
            LoadingTools.dismissLoading();
            if (response.IsOk) {
                // Only a ReturnData of exactly "0" hides the balance row; any other text, such as
                // "12.50", shows it.
                balanceLayout.setVisibility(TextUtils.equals("0", response.ReturnData) ? View.GONE : View.VISIBLE);
            } else {
                ToastUtil.Toast(SubmitCarOrderActivity.this, response.MsgContent);
            }
        }
    }

    void initCarInfo() {
        // Only the first image is loaded; with an empty list the image view keeps whatever the
        // layout gives it.
        if (dataBean.ImageList.size() > 0) {
            Glide.with(this).load(dataBean.ImageList.get(0)).fitCenter()
                    .error(R.drawable.love_car_bg)
                    .placeholder(R.drawable.love_car_bg).into(ImageUrl);
        }
        Name.setText(dataBean.Name);
        CarModelName.setText(dataBean.CarCapName);
        CarLocation.setText(dataBean.TakeCarAddress);
        collect.setVisibility(View.GONE);
        // Transmission names other than these two leave the label as the layout set it.
        if (TextUtils.equals(dataBean.CarTransmissionName, "手动档")) {
            CarTransmissionName.setText("手");
        } else if (TextUtils.equals(dataBean.CarTransmissionName, "自动档")) {
            CarTransmissionName.setText("自");
        }
        // Exact text match, so only "0.00" shows the members-free label; a price of "15.00" shows
        // "¥15.00/小时".
        if (TextUtils.equals(dataBean.RentPrice, "0.00")) {
            RentPrice.setText("会员免费");
        } else {
            RentPrice.setText("¥" + dataBean.RentPrice + "/小时");
        }
        Distance.setText("距离" + dataBean.Distance);
    }

    @OnClick({R.id.returnCarData, R.id.back, R.id.getCarData, R.id.SubmitCarOrder})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.getCarData:
                // The returned picker is stored so the next field and the back key use the same
                // instance.
                picker = BaseConstant.pickerview(this, picker, getCarData);
                break;
            case R.id.returnCarData:
                picker = BaseConstant.pickerview(this, picker, returnCarData);
                break;
            case R.id.SubmitCarOrder:
                SubmitCarOrder();
                break;
        }
    }

    //提交订单接口
    void SubmitCarOrder() {
        // Times are taken as the text the picker wrote into the two views.
        String startCarTime = getCarData.getText().toString();
        String endCarTime = returnCarData.getText().toString();
        if (TextUtils.isEmpty(startCarTime) || TextUtils.isEmpty(endCarTime)) {
            ToastUtil.Toast(this, "请选择取车和还车时间");
        } else {
            // The pattern must match the picker's text; text in any other shape throws
            // ParseException, which is caught below, and no request is sent.
            String dataFormat = "yyyy-MM-dd HH:mm";
            SimpleDateFormat sdf1 = new SimpleDateFormat(dataFormat);
            try {
                long end = sdf1.parse(endCarTime).getTime();
                long start = sdf1.parse(startCarTime).getTime();
                // Integer division truncates: 10:00 to 10:59 is 3540000 ms, giving 0 hours and a
                // rejection, while 10:00 to 11:00 gives 1. An end before the start gives a
                // negative value and is also rejected.
                int hour = (int) ((end - start) / 3600000);
                if (hour < 1) {
                    ToastUtil.Toast(this, "租车时间最少一个小时");
                } else {
                    LoadingTools.showLoading(this).show();
                    SubmitCarOrderReq submitCarOrderReq = new SubmitCarOrderReq();
                    submitCarOrderReq.MemberID = MyApp.getInstance().MemberID();
                    submitCarOrderReq.AppToken = MyApp.getInstance().AppToken();
                    submitCarOrderReq.CarID = dataBean.ID;
                    // The times go out as the displayed text, not as the parsed values.
                    submitCarOrderReq.RentStartTime = getCarData.getText().toString();
                    submitCarOrderReq.RentEndTime = returnCarData.getText().toString();
                    // Reflects whether the user chose to return the car at another place.
                    submitCarOrderReq.ElsePlaceReturn = otherReturn.isChecked();
                    submitCarOrderReq.Latitude = MyApp.getInstance().Latitude;
                    submitCarOrderReq.Longitude = MyApp.getInstance().Longitude;
                    MyApp.getInstance().requestData(this, submitCarOrderReq, new SubmitCarOrderListener(), new RequestErrorListener(this));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    class SubmitCarOrderListener implements Response.Listener<SubmitCarOrderRsp> {

        @Override
        public void onResponse(SubmitCarOrderRsp submitCarOrderRsp) {
            LoadingTools.dismissLoading();
            // Both IsOk and a MsgCode equal to BaseConstant.requestSucces are needed; otherwise
            // the server message is shown and the user stays here.
            if (submitCarOrderRsp.IsOk && submitCarOrderRsp.MsgCode.equals(BaseConstant.requestSucces)) {
                Intent intent = new Intent(SubmitCarOrderActivity.this, PayActivity.class);
                intent.putExtra("OrderNo", submitCarOrderRsp.ReturnData);
                startActivity(intent);
                // Closing this screen means going back from the payment screen does not return to
                // the order form.
                finish();
            } else {
                ToastUtil.Toast(SubmitCarOrderActivity.this, submitCarOrderRsp.MsgContent);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open time picker instead of leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && picker != null && picker.isShowing()) {
            picker.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Pending balance or order requests tagged with this activity are dropped, so no listener
        // runs after the activity is gone.
        MyApp.getInstance().queue.cancelAll(this);
        super.onDestroy();
    }
}
