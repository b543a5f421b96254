/*
 * Shows rentable cars as markers on an AMap 2D map around the user's position. The activity is the
 * map's location source: activate starts an AMapLocationClient whose fixes reach
 * onLocationChanged, which moves the map's blue dot and, on the first successful fix only, fills
 * the header and calls getCarList. getCarList sends the shared carListReq through the app's Volley
 * queue, and the nested listener clears the map, restores the location style and adds one marker
 * per returned car, each holding its data bean as the marker object. Picking a return time, or
 * coming back from the filter screen with a result, sends the request again; tapping a marker's
 * info window opens that car's detail screen.
 */
package com.fenvimex.microcar.rent;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.android.volley.Response;
import com.bigkoo.pickerview.TimePickerView;
import com.bumptech.glide.Glide;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.base.BaseActivity;
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.requestbean.GetCarListReq;
import com.fenvimex.microcar.responbean.GetCarListRsp;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.RequestErrorListener;
import com.fenvimex.microcar.tools.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 车辆地图
 */

public class MapActivity extends BaseActivity implements LocationSource,
        AMapLocationListener, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter {
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.shaixuan)
    TextView shaixuan;
    @BindView(R.id.map)
    MapView map;
    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.date)
    TextView date;
    @BindView(R.id.rbt)
    TextView rbt;
    /**
     * Set in initView and used by every later map call, so initView must run before any location
     * callback or response touches it.
     */
    private AMap aMap;
    /**
     * Handed in by the map through activate and cleared in deactivate; onLocationChanged forwards
     * fixes only while it is set.
     */
    private OnLocationChangedListener mListener;
    /**
     * Created in activate and released and nulled in deactivate, so a later activate builds a
     * fresh client.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Built on the first date click in pickerview and then reused; onKeyDown reads it so Back can
     * close an open picker.
     */
    private TimePickerView picker;

    /**
     * Cleared on the first successful fix, so the header text and the first car query happen once
     * per activity instance rather than on every 10-second fix.
     */
    private boolean isFirst = true;

    /**
     * Alpha 0 hides the accuracy circle's outline; the fill uses alpha 30 of 255, a light
     * translucent tint.
     */
    private static final int STROKE_COLOR = Color.argb(0, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(30, 0, 77, 160);

    /**
     * One request object for every query: getCarList rewrites paging, position, time and login
     * fields before each send, and a filter result replaces the whole object, keeping whatever
     * filter fields the filter screen set.
     */
    private GetCarListReq carListReq = new GetCarListReq();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        ButterKnife.bind(this);
        // MapView must receive the activity's lifecycle calls; this one comes before getMap in
        // initView, and the overrides below forward resume, pause, state saving and destroy.
        map.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        if (aMap == null) {
            aMap = map.getMap();
            // With this activity as location source, enabling the location layer below makes the
            // map call activate.
            aMap.setLocationSource(this);// 设置定位监听

            aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
            aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);//设置地图模式为标准
            aMap.moveCamera(CameraUpdateFactory.zoomTo(18));//设置地图缩放18
            aMap.getUiSettings().setZoomControlsEnabled(false);//设置地图缩放按钮不可用
            // Also called again right after aMap.clear() in the response listener.
            LocationStyle();//设置定位蓝点样式
            //自定义infowindow窗口
            aMap.setInfoWindowAdapter(this);
            //添加infowindow的点击事件
            aMap.setOnInfoWindowClickListener(this);
        }
    }

    @OnClick({R.id.date, R.id.back, R.id.shaixuan})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.date://选择时间
                // Passes the field, which is null until the first call; pickerview stores the
                // picker it builds back into the field.
                pickerview(MapActivity.this, picker, date);
                break;
            case R.id.shaixuan:
                Intent intent=new Intent(MapActivity.this,FilterActivity.class);
                // The current request, with earlier filter choices, goes to FilterActivity; the
                // edited copy comes back under the same key in onActivityResult, matched by
                // request code 1101.
                intent.putExtra(CouponActivity.EXTRASTR,carListReq);
                startActivityForResult(intent,1101);
                break;
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        if (mlocationClient == null) {
            // Only the first activate builds and starts a client; while one exists, activate just
            // swaps the listener.
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位间隔,单位毫秒
            mLocationOption.setInterval(10000);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 按设置的间隔持续定位，在deactivate()中停止
            mlocationClient.startLocation();

        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }


    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes with a non-success error code are dropped, so the blue dot and the first query
        // wait for a good fix.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                if (isFirst) {
                    isFirst = false;
                    // The back button's text shows the city and the title shows the street of the
                    // first fix.
                    back.setText(amapLocation.getCity());
                    title.setText(amapLocation.getStreet());
                    carListReq.Latitude=amapLocation.getLatitude();
                    carListReq.Longitude=amapLocation.getLongitude();
                    getCarList();
                }
            }
        }

    }

    /**
     * 设置定位蓝点样式
     */
    private void LocationStyle() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point));//设置定位蓝点图标
        myLocationStyle.strokeColor(STROKE_COLOR);
        myLocationStyle.strokeWidth(20);
        myLocationStyle.radiusFillColor(FILL_COLOR);
        aMap.setMyLocationStyle(myLocationStyle);
    }

    //查询附近车辆列表
    void getCarList() {
        LoadingTools.showLoading(MapActivity.this).show();
        // Page 1 with size 1000 asks for the nearby cars in a single page; no further page is ever
        // requested.
        carListReq.PageIndex=1;
        carListReq.PageSize=1000;
        carListReq.Latitude = MyApp.getInstance().Latitude;
        carListReq.Longitude = MyApp.getInstance().Longitude;
        // Empty until a time is picked; afterwards it holds the picker's text in yyyy-MM-dd HH:mm
        // form, so 9:05 in the evening is sent as 21:05.
        carListReq.ReturnCarTime=date.getText().toString();
        // Guests send the request without member ID and token; for a logged-in user both are
        // filled in.
        if (MyApp.getInstance().loginDao.getUser() != null) {
            carListReq.MemberID=MyApp.getInstance().MemberID();
            carListReq.AppToken=MyApp.getInstance().AppToken();
        }
        MyApp.getInstance().requestData(this, carListReq, new listener(), new RequestErrorListener(this));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default marker click handling, which shows the window
        // built by getInfoWindow.
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // addNearbyCar attaches each car's ReturnDataBean with setObject, so the cast holds for
        // the markers it adds.
        GetCarListRsp.ReturnDataBean dataBean = (GetCarListRsp.ReturnDataBean) marker.getObject();
        Intent intent = new Intent(MapActivity.this, CarDetailsActivity.class);
        intent.putExtra("CarID", dataBean.ID);
        startActivity(intent);
    }

    //自定义infowindow窗口
    View custonView;

    @Override
    public View getInfoWindow(Marker marker) {
        if (custonView == null) {
            custonView = LayoutInflater.from(this).inflate(R.layout.layout_nearby_car_info, null);
        }
        GetCarListRsp.ReturnDataBean dataBean = (GetCarListRsp.ReturnDataBean) marker.getObject();
        ImageView img = (ImageView) custonView.findViewById(R.id.carImg);
        TextView title = (TextView) custonView.findViewById(R.id.title);
        TextView info = (TextView) custonView.findViewById(R.id.info);
        TextView price = (TextView) custonView.findViewById(R.id.price);
        // Glide loads the image asynchronously; the placeholder shows until it arrives, and the
        // same drawable stays if loading fails.
        Glide.with(MapActivity.this).load(dataBean.ImageUrl).fitCenter().error(R.drawable.love_car_bg).placeholder(R.drawable.love_car_bg).into(img);
        title.setText(dataBean.Name);
        info.setText(dataBean.CarTransmissionName);
        // A RentPrice of 30 shows as ¥30/今日.
        price.setText("¥" + dataBean.RentPrice + "/今日");
        return custonView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // getInfoWindow always returns the full window view, so no separate content view is
        // supplied.
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        map.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        map.onPause();
        deactivate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        map.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Cancels queued Volley requests tagged with this activity before the map is torn down.
        MyApp.getInstance().queue.cancelAll(this);
        super.onDestroy();
        map.onDestroy();
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
    }

    //获取附近车辆列表监听
    class listener implements Response.Listener<GetCarListRsp> {
        @Override
        public void onResponse(GetCarListRsp rsp) {
            LoadingTools.dismissLoading();
            // Both IsOk and the success message code must hold; otherwise the server's message is
            // shown and the old markers stay on the map.
            if (rsp.IsOk && rsp.MsgCode.equals(BaseConstant.requestSucces)) {
                // Clearing first keeps markers from an earlier query from piling up; LocationStyle
                // is applied again right after it.
                aMap.clear();
                LocationStyle();
                addNearbyCar(rsp);
            } else {
                ToastUtil.Toast(MapActivity.this, rsp.MsgContent);
            }
        }
    }

    /**
     * Adds one marker per returned car, centred on its coordinates by the 0.5/0.5 anchor; an empty
     * ReturnData leaves the map with no car markers.
     */
    private void addNearbyCar(GetCarListRsp dataBean) {
        for (int i = 0; i < dataBean.ReturnData.size(); i++) {
            aMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .position(new LatLng(dataBean.ReturnData.get(i).Latitude, dataBean.ReturnData.get(i).Longitude)).title(dataBean.ReturnData.get(i).Name)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.car_location)))
                    .draggable(true)
                    .period(10)).setObject(dataBean.ReturnData.get(i));
        }
    }

    // 手机点击返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 如果时间选择器存在并且正在显示状态
            if (picker != null && picker.isShowing()) {
                picker.dismiss();
                return true;
            }
        }
        // Other keys, and Back with no picker showing, go to BaseActivity's handling.
        return super.onKeyDown(keyCode, event);
    }

    // 选择返回日期
    private void pickerview(final Context context, TimePickerView picker, final TextView data) {
        // The picker parameter hides the field; when it is null a new picker is built and saved to
        // this.picker so later calls reuse it.
        if (picker == null) {
            // 时间选择器 ，自定义布局
            picker = new TimePickerView(context, TimePickerView.Type.ALL);
            // 让时间默认为当前时间
            picker.setTime(new Date());
            // 设置为不循环
            picker.setCyclic(false);
            // 设置cancelable
            picker.setCancelable(true);
            this.picker = picker;
        }
        picker.show();
        // 设置时间的监听
        picker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date datePicker) {
                data.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(datePicker));
                getCarList();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1101:
                    if (data!=null){
                        // The filter screen's request replaces carListReq; getCarList then sets
                        // paging, position and time on it before sending. A result other than
                        // RESULT_OK, or null data, keeps the old request.
                        carListReq=(GetCarListReq)data.getSerializableExtra(CouponActivity.EXTRASTR);
                        getCarList();
                    }
                    break;
            }
        }
    }
}
