package com.fenvimex.microcar.rent;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.model.NaviLatLng;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.base.BaseActivity;
import com.fenvimex.microcar.tools.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives from the current position (MyApp's Latitude/Longitude) to the point given by the double
 * extras "Latitude" and "Longitude". The route is planned once the navigator is ready, and
 * navigation starts as soon as the route is calculated.
 */
public class NaviActivity extends BaseActivity implements AMapNaviListener {

    /**
     * Driving strategy passed to calculateDriveRoute: 0 is the SDK's default (speed first).
     */
    static final int DRIVE_STRATEGY = 0;

    @BindView(R.id.aMapNaviView)
    AMapNaviView aMapNaviView;

    AMapNavi aMapNavi;
    NaviLatLng start;
    NaviLatLng end;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navi);
        ButterKnife.bind(this);
        // The title bar is plain; only the navigation view is bound, as in NaviActivity_ViewBinding.
        ((TextView) findViewById(R.id.title)).setText("导航");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        start = new NaviLatLng(MyApp.getInstance().Latitude, MyApp.getInstance().Longitude);
        end = new NaviLatLng(getIntent().getDoubleExtra("Latitude", 0),
                getIntent().getDoubleExtra("Longitude", 0));

        aMapNaviView.onCreate(savedInstanceState);
        aMapNavi = AMapNavi.getInstance(getApplicationContext());
        // The route is calculated in onInitNaviSuccess, which follows this registration.
        aMapNavi.addAMapNaviListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        aMapNaviView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        aMapNaviView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        aMapNaviView.onDestroy();
        if (aMapNavi != null) {
            aMapNavi.removeAMapNaviListener(this);
            aMapNavi.stopNavi();
            aMapNavi.destroy();
            aMapNavi = null;
        }
    }

    @Override
    public void onInitNaviSuccess() {
        if (aMapNavi == null) {
            return;
        }
        List<NaviLatLng> from = new ArrayList<>();
        from.add(start);
        List<NaviLatLng> to = new ArrayList<>();
        to.add(end);
        aMapNavi.calculateDriveRoute(from, to, new ArrayList<NaviLatLng>(), DRIVE_STRATEGY);
    }

    @Override
    public void onCalculateRouteSuccess(int[] routeIds) {
        if (aMapNavi == null) {
            return;
        }
        // Real navigation follows the device's position; without location access the drive is
        // simulated along the route instead, so the user still sees the way.
        if (!aMapNavi.startNavi(NaviType.GPS)) {
            ToastUtil.Toast(this, "无法获取定位，开始模拟导航");
            aMapNavi.startNavi(NaviType.EMULATOR);
        }
    }

    @Override
    public void onCalculateRouteFailure(int errorCode) {
        ToastUtil.Toast(this, "路线规划失败，请检查定位后重试");
        finish();
    }
}
