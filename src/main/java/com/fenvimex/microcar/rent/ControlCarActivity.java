/*
 * Car-control screen for the rental order named by the "OrderNo" intent extra. On create, it asks
 * for Bluetooth and location permissions on API 23 and up, then tries to switch the Bluetooth
 * adapter on. It also requests the order detail and builds a two-page ViewPager of command
 * fragments that share that order number. The order-detail response starts a countdown of the
 * remaining rental time, or shows an overtime warning. It fills the status lines and then requests
 * the car detail, which is kept for the renew button. Renew and return open their screens and
 * finish this one. onDestroy stops requests, the reposting runnable and the countdown.
 */
package com.fenvimex.microcar.rent;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.base.BaseActivity;
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.requestbean.GetCarDetailReq;
import com.fenvimex.microcar.requestbean.GetCarOrderDetailReq;
import com.fenvimex.microcar.responbean.GetCarDetailRsp;
import com.fenvimex.microcar.responbean.GetCarOrderDetailRsp;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.RequestErrorListener;
import com.fenvimex.microcar.tools.ToastUtil;
import com.fenvimex.microcar.tools.XPermissionUtils;

import java.util.ArrayList;

public class ControlCarActivity extends BaseActivity {
    /**
     * Pages in the order the pager shows them. InitViewPager fills the list once, and
     * MyPagerAdapter reads it by position.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * Stays null until a response with a positive LeftTime arrives, which is why onDestroy checks
     * it.
     */
    private TimeCount count;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.LeftTime)
    TextView LeftTime;
    @BindView(R.id.LeftTimeTxt)
    TextView LeftTimeTxt;
    @BindView(R.id.Speed)
    TextView Speed;
    @BindView(R.id.Voltage)
    TextView Voltage;
    @BindView(R.id.Mileage)
    TextView Mileage;
    @BindView(R.id.OilValue)
    TextView OilValue;
    @BindView(R.id.Electricity)
    TextView Electricity;
    @BindView(R.id.renewCar)
    TextView renewCar;
    @BindView(R.id.returnCar)
    TextView returnCar;
    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.dang1)
    RadioButton dang1;
    @BindView(R.id.dang2)
    RadioButton dang2;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.car_ctrl_right)
    ImageView carCtrlRight;
    @BindView(R.id.rbt)
    TextView rbt;
    /**
     * The car of the order, passed to RenewOrderActivity as "BEAN".
     */
    GetCarDetailRsp.ReturnDataBean carBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_car);
        ButterKnife.bind(this);
        title.setText(getString(R.string.app_name));

        // Runtime permission requests exist only from API 23. Below that the permissions are
        // granted at install, so checkBleDevice runs at once.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            // checkBleDevice runs only from the granted callback. On denial nothing happens here,
            // but the order detail and pager below still load.
            XPermissionUtils.requestPermissions(this, 1,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION},
                    new XPermissionUtils.OnPermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            //初始化相关
                            checkBleDevice();
                        }

                        @Override
                        public void onPermissionDenied() {

                        }
                    });
        }else{
            checkBleDevice();
        }
        // Both requests are asynchronous, so the pager is built before any response arrives. The
        // listeners only touch views bound by ButterKnife above.
        GetCarOrderDetail();
        InitViewPager();
    }

    /**
     * The loading dialog shown here is dismissed as the first step of GetCarOrderDetailListener.
     */
    private void GetCarOrderDetail() {
        LoadingTools.showLoading(this).show();
        GetCarOrderDetailReq detailReq = new GetCarOrderDetailReq();
        detailReq.AppToken = MyApp.getInstance().AppToken();
        detailReq.MemberID = MyApp.getInstance().MemberID();
        detailReq.OrderNo = getIntent().getStringExtra("OrderNo");
        MyApp.getInstance().requestData(this, detailReq, new GetCarOrderDetailListener(), new RequestErrorListener(this));
    }

    /**
     * Called only after a successful order detail, with that order's CarID. If this fails, the
     * server message is toasted and carBean stays null, so the renew button keeps asking the user
     * to wait.
     */
    private void GetCarDetail(String carId) {
        GetCarDetailReq req = new GetCarDetailReq();
        req.AppToken = MyApp.getInstance().AppToken();
        req.MemberID = MyApp.getInstance().MemberID();
        req.CarID = carId;
        MyApp.getInstance().requestData(this, req, new Response.Listener<GetCarDetailRsp>() {
            @Override
            public void onResponse(GetCarDetailRsp rsp) {
                // A response counts as success only if IsOk is set and MsgCode equals the success
                // code; either one alone is not enough.
                if (rsp.IsOk && rsp.MsgCode.equals(BaseConstant.requestSucces)) {
                    carBean = rsp.ReturnData;
                } else {
                    ToastUtil.Toast(ControlCarActivity.this, rsp.MsgContent);
                }
            }
        }, new RequestErrorListener(this));
    }

    /**
     * Both fragments get the same Bundle holding the order number. Page 0 is Command1Fragment and
     * page 1 is Command2Fragment.
     */
    public void InitViewPager() {
        Bundle bundle = new Bundle();
        bundle.putString("OrderNo", getIntent().getStringExtra("OrderNo"));
        Fragment command1 = new Command1Fragment();
        command1.setArguments(bundle);
        mFragments.add(command1);
        Fragment command2 = new Command2Fragment();
        command2.setArguments(bundle);
        mFragments.add(command2);

        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(0);
        // The listener is set after setCurrentItem(0), so the first page's indicator state comes
        // from the layout, not from onPageSelected.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The carCtrlRight arrow is shown only on the first page.
                carCtrlRight.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                // The checked radio shows its page number and the other is blanked. For example,
                // selecting position 1 checks dang2, sets it to "2" and clears dang1.
                switch (position) {
                    case 0:
                        dang1.setChecked(true);
                        dang1.setText("1");
                        dang2.setText("");
                        break;
                    case 1:
                        dang2.setChecked(true);
                        dang1.setText("");
                        dang2.setText("2");
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @OnClick({R.id.back, R.id.renewCar, R.id.returnCar})
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.renewCar:
                // RenewOrderActivity shows the car from "BEAN", loaded after the order detail.
                if (carBean == null) {
                    ToastUtil.Toast(this, "正在获取车辆信息，请稍后再试");
                    break;
                }
                intent = new Intent(this, RenewOrderActivity.class);
                intent.putExtra("OrderNo", getIntent().getStringExtra("OrderNo"));
                intent.putExtra("BEAN", carBean);
                startActivity(intent);
                // As for the return, the in-use screen below reloads the order, with its new end
                // time, once this one is gone.
                finish();
                break;
            // Returning does not depend on carBean, so only the order number is passed.
            case R.id.returnCar:
                intent = new Intent(this, ReturnCarActivity.class);
                intent.putExtra("OrderNo", getIntent().getStringExtra("OrderNo"));
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Writes the remaining time into LeftTime once per interval. onFinish leaves the last tick's
     * text in place.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, int countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Divides by 1000, truncating to whole seconds; 59,999 ms shows as 59 s.
            LeftTime.setText(ControlCarActivity.secToTime((int) (millisUntilFinished / 1000)) + "");
        }
    }


    /**
     * Turns seconds into display text. Zero or less gives "00:00". Under an hour it gives
     * minutes:seconds, and from an hour up it gives hours and minutes with no seconds.
     */
    public static String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0) {
            return "00:00";
        }else {
            // For example, 754 s gives minute 12 and second 34, so "12:34". For 5400 s, minute is
            // 90, which goes to the hour branch.
            minute = time / 60;
            if(minute < 60){
                second = time % 60;
                timeStr = unitFormat(minute) + ":" + unitFormat(second);
            }else{
                hour = minute / 60;
                // Caps at 99 hours. For example, 360000 s gives 6000 minutes, which is 100 hours,
                // so "99:59:59" is returned.
                if(hour > 99){
                    return "99:59:59";
                }
                // Continuing 5400 s: hour is 1 and minute is 90 % 60 = 30, giving "01小时30分钟".
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + "小时"+unitFormat(minute) + "分钟";
            }
        }
        return timeStr;
    }

    /**
     * Pads 0 to 9 to two digits, so 7 becomes "07". Values of 10 or more and negatives are
     * returned as plain numbers, so -3 becomes "-3".
     */
    public static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10) {
            retStr = "0" + Integer.toString(i);
        } else {
            retStr = "" + i;
        }
        return retStr;
    }


    /**
     * FragmentPagerAdapter calls getItem only for a position whose fragment is not already held in
     * the FragmentManager, so each list entry is handed out once per manager.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

    }

    /**
     * Handles the order-detail reply. It sets up the time display, fills the status lines and
     * chains the car-detail request.
     */
    class GetCarOrderDetailListener implements Response.Listener<GetCarOrderDetailRsp> {
        @Override
        public void onResponse(GetCarOrderDetailRsp response) {
            // Dismissed before the success check, so the dialog also closes on a server-side
            // failure.
            LoadingTools.dismissLoading();
            if (response.IsOk && response.MsgCode.equals(BaseConstant.requestSucces)) {
                // A positive LeftTime starts the countdown. Zero or negative shows the warning
                // icon and the overtime text instead.
                if (response.ReturnData.LeftTime > 0) {
                    LeftTimeTxt.setText("您的租用时间还剩");
                    LeftTimeTxt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.control_lefttime), null, null, null);
                    // LeftTime is in minutes and is turned into milliseconds,
                    // e.g. 90 -> 5,400,000 ms with one tick per second.
                    count = new TimeCount(response.ReturnData.LeftTime * 60 * 1000L, 1000);
                    count.start();
                } else {
                    LeftTimeTxt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.control_warn), null, null, null);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                        }
                    },1000);
                    LeftTimeTxt.setText("您已超时用车");
                    // Starts the runnable after 2 s. From then on it reposts itself every second
                    // until onDestroy removes it.
                    handler.postDelayed(runnable, 2000);
                }

                // The views are filled by position, not by name: Speed shows the voltage, Voltage
                // shows the GPS state and Electricity shows the network state. A value of 2 shows
                // present or online, and any other value shows absent or offline.
                Speed.setText("电压(v)：  " + response.ReturnData.OdbData.Voltage);
                Voltage.setText("GPS定位：  " + (response.ReturnData.OdbData.Gps == 2 ? "有" : "无"));
                Electricity.setText("网络在线：  " + (response.ReturnData.OdbData.Network == 2 ? "在线" : "不在线"));
                // The car detail is requested only after a successful order detail, since it needs
                // the order's CarID.
                GetCarDetail(response.ReturnData.CarID);
            } else {
                ToastUtil.Toast(ControlCarActivity.this, response.MsgContent);
            }
        }
    }
    /**
     * Built when the activity is constructed, so it posts to the main thread's looper.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this,1000);
        }
    };

    @Override
    protected void onDestroy() {
        // Drops queued requests tagged with this activity, so no listener touches the views after
        // destroy; the overtime runnable stops reposting itself and the countdown stops ticking.
        MyApp.getInstance().queue.cancelAll(this);
        handler.removeCallbacks(runnable);
        if (count != null) {
            count.cancel();
        }
        super.onDestroy();
    }


    /**
     * Tries to switch Bluetooth on only when it is off. A device with no Bluetooth manager or
     * adapter is passed over without any message.
     */
    private void checkBleDevice() {
        BluetoothManager bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
        if(bluetoothManager!=null){
            BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
            if(mBluetoothAdapter!=null){
                if(!mBluetoothAdapter.isEnabled()){
                    if(!mBluetoothAdapter.enable()){

                    }
                }
            }
        }

    }

}
