/*
 * Collects a car rental booking. The user picks a brand and model through BrandActivity (request
 * 101), a pickup place through TackCarPlaceActivity (request 102), and start and return times
 * through a shared time picker. A transmission, a price range and a return-elsewhere switch are
 * also read from the screen. Child-screen results are copied into one SubmitCarAppointmentOrderReq
 * kept for the life of the screen, and submitBookCar fills in the rest from the widgets before
 * sending it. A successful reply opens PayModeActivity with the returned data and closes this
 * screen.
 */
package com.fenvimex.microcar.rent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.appyvet.rangebar.RangeBar;
import com.bigkoo.pickerview.TimePickerView;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.base.BaseActivity;
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.requestbean.SubmitCarAppointmentOrderReq;
import com.fenvimex.microcar.responbean.GetCarBrandListRsp;
import com.fenvimex.microcar.responbean.GetCarModelListRsp;
import com.fenvimex.microcar.responbean.SubmitCarAppointmentOrderRsp;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.RequestErrorListener;
import com.fenvimex.microcar.tools.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BookCarActivity extends BaseActivity {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.CarModelName)
    TextView CarModelName;
    @BindView(R.id.rbt)
    TextView rbt;
    @BindView(R.id.rangebar)
    RangeBar rangebar;
    @BindView(R.id.left)
    TextView left;
    @BindView(R.id.right)
    TextView right;
    @BindView(R.id.bookCarData)
    TextView bookCarData;
    @BindView(R.id.returnCarData)
    TextView returnCarData;
    @BindView(R.id.otherReturn)
    Switch otherReturn;
    @BindView(R.id.bookCarLocation)
    TextView bookCarLocation;
    @BindView(R.id.rent)
    TextView rent;
    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.chexing)
    LinearLayout chexing;
    @BindView(R.id.dang1)
    RadioButton dang1;
    @BindView(R.id.dang2)
    RadioButton dang2;
    @BindView(R.id.dang3)
    RadioButton dang3;


    /**
     * Intent extra keys that BrandActivity uses to return the chosen brand and model beans;
     * onActivityResult reads them back with the same keys.
     */
    public static String CarBrand = "CARBRANDID";
    public static String CarModel = "CARMODEL";
    /**
     * One picker instance serves both date fields; BaseConstant.pickerview receives the current
     * instance and returns the one to keep, so onKeyDown can dismiss whichever is showing.
     */
    private TimePickerView picker;
    /**
     * Built up across onActivityResult and submitBookCar, so brand, model and pickup address
     * chosen earlier stay set until the order is sent.
     */
    private SubmitCarAppointmentOrderReq submitOrder = new SubmitCarAppointmentOrderReq();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_car);
        ButterKnife.bind(this);
        title.setText("预约用车");
        // Mirrors both pins as price labels with a yuan suffix; the same pin values are read again
        // when the order is submitted.
        rangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex,
                                              int rightPinIndex, String leftPinValue, String rightPinValue) {
                left.setText(leftPinValue + "元");
                right.setText(rightPinValue + "元");
            }
        });
    }

    @OnClick({R.id.chexing, R.id.bookCarLocation, R.id.bookCarData, R.id.returnCarData, R.id.rent, R.id.back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chexing:
                Intent intent = new Intent(this, BrandActivity.class);
                // Request code 101 is matched in onActivityResult to read the brand and model
                // beans.
                startActivityForResult(intent, 101);
                break;
            case R.id.bookCarLocation:
                Intent tackIntent = new Intent(this, TackCarPlaceActivity.class);
                startActivityForResult(tackIntent, 102);
                break;
            case R.id.bookCarData:
                // Both date fields share the picker; the TextView passed in decides which field
                // the chosen time is written to.
                picker = BaseConstant.pickerview(this, picker, bookCarData);
                break;
            case R.id.returnCarData:
                picker = BaseConstant.pickerview(this, picker, returnCarData);
                break;
            case R.id.rent:
                submitBookCar();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    private void submitBookCar() {

        //计算租车时间
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // If either text fails to parse as yyyy-MM-dd HH:mm (for example when still empty), the
        // stack trace is printed and submission carries on to the field checks below.
        try {
            Date begin = df.parse(returnCarData.getText().toString());
            Date end = df.parse(bookCarData.getText().toString());
            // Whole hours from pickup to return, truncated by integer division: 10:00 to 10:59
            // gives 3,540,000 / 3,600,000 = 0 and is rejected, 10:00 to 11:00 gives 1 and passes;
            // a return before pickup is negative and also rejected.
            long between = (begin.getTime() - end.getTime()) / (1000 * 60 * 60);
            if (between < 1) {
                ToastUtil.Toast(this, "租车时间最少一个小时");
                return;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        submitOrder.AppToken = MyApp.getInstance().AppToken();
        submitOrder.MemberID = MyApp.getInstance().MemberID();
        // dang1 to dang3 map to transmission IDs 0 to 2; with none checked the field keeps
        // whatever value it already held.
        if (dang1.isChecked()) {
            submitOrder.CarTransmissionID = 0;
        } else if (dang2.isChecked()) {
            submitOrder.CarTransmissionID = 1;
        } else if (dang3.isChecked()) {
            submitOrder.CarTransmissionID = 2;
        }
        submitOrder.ElsePlaceReturn = otherReturn.isChecked();
        submitOrder.RentStartTime = bookCarData.getText().toString();
        submitOrder.RentEndTime = returnCarData.getText().toString();
        submitOrder.MinPrice = rangebar.getLeftPinValue();
        submitOrder.MaxPrice = rangebar.getRightPinValue();

        // Only the pickup address and the two time strings are required here, and only the first
        // missing one is reported.
        if (TextUtils.isEmpty(submitOrder.TakeCarAddress)) {
            Toast.makeText(this, "请选择取车地点", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(submitOrder.RentStartTime)) {
            Toast.makeText(this, "请选择取车时间", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(submitOrder.RentEndTime)) {
            Toast.makeText(this, "请选择还车时间", Toast.LENGTH_SHORT).show();
        } else {
            // The loading dialog is dismissed in SubmitCarAppointmentOrderReqListener; failures go
            // to RequestErrorListener.
            LoadingTools.showLoading(this).show();
            MyApp.getInstance().requestData(this, submitOrder, new SubmitCarAppointmentOrderReqListener(), new RequestErrorListener(this));

        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rlt = false;
        // Back first closes an open time picker and consumes the key, so the screen only goes back
        // when no picker is showing.
        if (keyCode == KeyEvent.KEYCODE_BACK && picker != null && picker.isShowing()) {
            picker.dismiss();
            rlt = true;
        } else {
            rlt = super.onKeyDown(keyCode, event);
        }
        return rlt;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen changes nothing in the order.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:
                    if (data != null) {
                        // BrandActivity puts the brand bean when a brand is tapped and adds the
                        // model bean when CarModeActivity returns, so both arrive together here.
                        GetCarBrandListRsp.ReturnDataBean carBrand = (GetCarBrandListRsp.ReturnDataBean) data.getSerializableExtra(CarBrand);
                        submitOrder.CarBrandID = carBrand.ID;
                        GetCarModelListRsp.ReturnDataBean carMode = (GetCarModelListRsp.ReturnDataBean) data.getSerializableExtra(CarModel);
                        submitOrder.CarModelID = carMode.ID;
                        CarModelName.setText(carBrand.Name + "\t" + carMode.Name);
                    }

                    break;
                case 102:
                    if (data != null) {
                        // The address is both shown and stored; latitude and longitude are kept as
                        // the strings received.
                        bookCarLocation.setText(data.getStringExtra("TakeCarAddress"));
                        submitOrder.TakeCarAddress = data.getStringExtra("TakeCarAddress");
                        submitOrder.Latitude = data.getStringExtra("Latitude");
                        submitOrder.Longitude = data.getStringExtra("Longitude");
                    }

                    break;

            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels requests in the shared Volley queue tagged with this activity, so no reply
        // handler runs after the screen is gone.
        MyApp.getInstance().queue.cancelAll(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread: dismisses the loading dialog and, on IsOk plus the success code,
     * passes ReturnData to PayModeActivity and finishes. The server message is toasted in every
     * case, success included.
     */
    class SubmitCarAppointmentOrderReqListener implements Response.Listener<SubmitCarAppointmentOrderRsp> {

        @Override
        public void onResponse(SubmitCarAppointmentOrderRsp rsp) {
            LoadingTools.dismissLoading();
            if (rsp.IsOk && rsp.MsgCode.equals(BaseConstant.requestSucces)) {
                Intent intent = new Intent(BookCarActivity.this, PayModeActivity.class);
                intent.putExtra(PayModeActivity.DataExtra,rsp.ReturnData);
                startActivity(intent);
                finish();
            }
            ToastUtil.Toast(BookCarActivity.this, rsp.MsgContent);
        }
    }
}
