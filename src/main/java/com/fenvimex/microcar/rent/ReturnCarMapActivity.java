/*
 * Map screen that confirms a return. It reads the order number, the IsReturnLocad flag and a
 * Lat/Lng target from the Intent. It builds a SumbitReturnCarAddressReq from the member's
 * credentials and the position MyApp holds at creation. A marker is shown at the target for a
 * same-place return, or at that current position otherwise. The navigation button sends the Intent
 * target to NaviActivity, and the arrive button passes the prepared request to ParkingIdDialog.
 */
package com.fenvimex.microcar.rent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.base.BaseActivity;
import com.fenvimex.microcar.dialog.ParkingIdDialog;
import com.fenvimex.microcar.requestbean.SumbitReturnCarAddressReq;

public class ReturnCarMapActivity extends BaseActivity {
    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.rbt)
    TextView rbt;
    @BindView(R.id.map)
    MapView map;
    @BindView(R.id.navi)
    TextView navi;
    @BindView(R.id.arrive)
    TextView arrive;
    String OrderNo;
    boolean IsReturnLocad;
    LatLng latLng;
    //确认还车请求
    SumbitReturnCarAddressReq req = new SumbitReturnCarAddressReq();
    private AMap aMap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_car_map);
        ButterKnife.bind(this);
        OrderNo = getIntent().getStringExtra("OrderNo");
        IsReturnLocad = getIntent().getBooleanExtra("IsReturnLocad", false);
        // If the Lat/Lng extras are missing, both default to 0. The navi button still sends this
        // point, even when the marker shows the current position.
        latLng = new LatLng(getIntent().getDoubleExtra("Lat", 0), getIntent().getDoubleExtra("Lng", 0));
        title.setText(IsReturnLocad ? "原地还车" : "异地还车");

        req.AppToken = MyApp.getInstance().AppToken();
        req.MemberID = MyApp.getInstance().MemberID();
        // IsReturnLocad true is the same-place return, so the request is an other-place return
        // only without it.
        req.ElsePlaceReturn = !IsReturnLocad;
        // The request holds the position read from MyApp once, here; dragging the marker later
        // does not change it.
        req.Latitude = MyApp.getInstance().Latitude;
        req.Longitude = MyApp.getInstance().Longitude;
        req.OrderNo = OrderNo;


        map.onCreate(savedInstanceState);
        if (aMap == null) {
            // 获取Map
            aMap = map.getMap();
            // 设置地图显示样式
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            // 去掉右下角的缩放控件
            aMap.getUiSettings().setZoomControlsEnabled(false);
            // 缩放等级18
            aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
        }
        // Same-place returns mark the pickup point from the Intent; other-place returns mark where
        // MyApp places the user.
        if (IsReturnLocad) {
            addMark(latLng);
        } else
            addMark(new LatLng(MyApp.getInstance().Latitude, MyApp.getInstance().Longitude));
    }

    @OnClick({R.id.back, R.id.navi, R.id.arrive})
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.navi:
                intent = new Intent(ReturnCarMapActivity.this, NaviActivity.class);
                intent.putExtra("Latitude", latLng.latitude);
                intent.putExtra("Longitude", latLng.longitude);
                startActivity(intent);
                break;
            case R.id.arrive:
                // The dialog receives this same request object, with order, credentials, place
                // flag and coordinates already filled in.
                new ParkingIdDialog(this, req).show();
                break;
        }
    }

    void addMark(LatLng latLng) {
        // 设置定位图标
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latLng);
        markerOption.draggable(true);
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.nearby_location));
        aMap.addMarker(markerOption);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The MapView is released after the activity's own teardown.
        map.onDestroy();
    }
}
