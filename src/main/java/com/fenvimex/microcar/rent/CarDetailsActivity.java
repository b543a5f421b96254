/*
 * Shows one rental car's details, loaded once in onCreate by car ID or QR code, and lets the user
 * open navigation, rent, favourite and share from them. A successful details reply is kept in bean
 * and ID, and later actions read those fields: map taps, renting and sharing stop with a toast
 * while bean is still null. Renting first asks the server for the member's renter authentication
 * status and moves on to the order screen only for status 3. The favourite button sends an add or
 * a cancel request depending on isCollect, and the embedded map view gets each lifecycle call
 * forwarded to it.
 */
package com.fenvimex.microcar.rent;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RatingBar;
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
import com.android.volley.Response;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.adapter.CarDetailsAdapter;
import com.fenvimex.microcar.base.BaseActivity;
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.dialog.ShareBottomDialog;
import com.fenvimex.microcar.requestbean.AddFavoriterReq;
import com.fenvimex.microcar.requestbean.CancelFavoriteReq;
import com.fenvimex.microcar.requestbean.GetCarDetailReq;
import com.fenvimex.microcar.requestbean.GetMemberAuthStatusReq;
import com.fenvimex.microcar.responbean.AddFavoriterRsp;
import com.fenvimex.microcar.responbean.CancelFavoriteRsp;
import com.fenvimex.microcar.responbean.GetCarDetailRsp;
import com.fenvimex.microcar.responbean.GetMemberAuthStatusRsp;
import com.fenvimex.microcar.tools.GetHtmlTools;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.RequestErrorListener;
import com.fenvimex.microcar.tools.ToastUtil;

/**
 * 车辆详情
 */
public class CarDetailsActivity extends BaseActivity {

    /**
     * Both extras may be null when the caller omits them; they are sent unchanged as CarID and
     * QrCode, so either can identify the car. ID is then taken from the details reply, so the
     * favourite requests name the car also when it was opened by its QR code.
     */
    String QrCode = "";
    String ID = "";

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.carTitle)
    TextView carTitle;
    @BindView(R.id.carType)
    TextView carType;
    @BindView(R.id.carNum)
    TextView carNum;
    @BindView(R.id.car_details_1)
    TextView carDetails1;
    @BindView(R.id.rentTime)
    TextView rentTime;
    @BindView(R.id.car_details_2)
    TextView carDetails2;
    @BindView(R.id.car_details_3)
    TextView carDetails3;
    @BindView(R.id.car_details_4)
    TextView carDetails4;
    @BindView(R.id.car_details_5)
    TextView carDetails5;
    @BindView(R.id.map)
    MapView map;
    @BindView(R.id.rollPager)
    RollPagerView rollPager;
    @BindView(R.id.Description)
    WebView Description;
    @BindView(R.id.RentPrice)
    TextView RentPrice;
    @BindView(R.id.carShare)
    TextView carShare;
    @BindView(R.id.carCollect)
    TextView carCollect;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.info)
    TextView info;
    @BindView(R.id.infoArrow)
    TextView infoArrow;
    @BindView(R.id.star)
    RatingBar star;
    @BindView(R.id.starPoint)
    TextView starPoint;
    @BindView(R.id.starDis)
    RatingBar starDis;

    /**
     * Feeds the image carousel; it starts empty and is filled with the reply's ImageList once the
     * details arrive.
     */
    CarDetailsAdapter adapter;

    /**
     * Taken from the map view in initMap and reused from then on; the marker and camera calls need
     * it set.
     */
    private AMap aMap;
    private MarkerOptions markerOption;

    /**
     * Mirrors the favourite state last confirmed by the server. It is set from IsFavorite in the
     * details reply and flipped only by a successful add or cancel reply, so a failed request
     * leaves both the flag and the button icon unchanged and the next tap sends the same request
     * again.
     */
    private boolean isCollect = false;

    /**
     * Null until a successful details reply. Map taps, renting and sharing check it and show a
     * toast instead of acting, and the auth-status listener hands it to the order screen.
     */
    GetCarDetailRsp.ReturnDataBean bean = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_details);
        ButterKnife.bind(this);
        // Read before the details request is built, because getCarDetails sends both values as
        // they are.
        QrCode = getIntent().getStringExtra("QR");
        ID = getIntent().getStringExtra("CarID");

        adapter = new CarDetailsAdapter(rollPager);
        rollPager.setHintView(new ColorPointHintView(this, 0xff004ea2, Color.WHITE));
        rollPager.setAnimationDurtion(2000);
        rollPager.setAdapter(adapter);


        setupWebView(Description);

        // The map view must receive onCreate with the saved state before initMap asks it for its
        // AMap.
        map.onCreate(savedInstanceState);
        initMap();
        aMap.setOnMapClickListener(new mapClick());

        getCarDetails();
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
    }

    @Override
    protected void onDestroy() {
        // Drops queued Volley requests tagged with this activity, so their listeners do not update
        // the views of a destroyed screen.
        MyApp.getInstance().queue.cancelAll(this);
        //销毁地图
        super.onDestroy();
        map.onDestroy();

    }

    class mapClick implements AMap.OnMapClickListener {
        @Override
        public void onMapClick(LatLng latLng) {
            // Without details there are no coordinates to navigate to, so the tap ends with a
            // toast.
            if (bean == null) {
                ToastUtil.Toast(CarDetailsActivity.this, "获取车辆详情失败");
                return;
            }
            Intent i = new Intent(CarDetailsActivity.this, NaviActivity.class);
            i.putExtra("Latitude", bean.Latitude);
            i.putExtra("Longitude", bean.Longitude);
            CarDetailsActivity.this.startActivity(i);
        }
    }

    private void getCarDetails() {
        LoadingTools.showLoading(this).show();
        GetCarDetailReq req = new GetCarDetailReq();
        // Token and member ID are attached only for a logged-in user, so a guest can still load
        // the details.
        if (MyApp.getInstance().loginDao.getUser() != null) {
            req.AppToken = MyApp.getInstance().AppToken();
            req.MemberID = MyApp.getInstance().MemberID();
        }
        req.CarID = ID;
        req.QrCode = QrCode;
        req.Latitude = MyApp.getInstance().Latitude;
        req.Longitude = MyApp.getInstance().Longitude;
        MyApp.getInstance().requestData(this, req, new carDetailsListener(), new RequestErrorListener(this));
    }

    void initMap() {
        // The null check keeps the first map setup when the method is called again.
        if (aMap == null) {
            aMap = map.getMap();// 矢量地图模式
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            // Zoom 18, no zoom buttons and all gestures off turn the map into a fixed preview.
            // addMark later centres it on the car at the same zoom, and a tap opens navigation
            // instead of moving the map.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
            aMap.getUiSettings().setZoomControlsEnabled(false); //禁止显示缩放按钮
            aMap.getUiSettings().setAllGesturesEnabled(false);
        }

    }

    @OnClick({R.id.rent, R.id.back, R.id.carCollect, R.id.carShare})
    public void onClick(View view) {
        switch (view.getId()) {
            // Renting needs loaded details and a logged-in user. Only then is the authentication
            // status requested, and its listener decides whether to continue.
            case R.id.rent:
                if (bean == null) {
                    ToastUtil.Toast(CarDetailsActivity.this, "获取车辆详情失败");
                    return;
                }
                if (MyApp.getInstance().loginDao.getUser() == null) {
                    ToastUtil.Toast(this, "请先登录！");
                    return;
                }
                GetMemberAuthStatus();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.carCollect:

                if (MyApp.getInstance().loginDao.getUser() == null) {
                    ToastUtil.Toast(this, "请先登录！");
                    return;
                }
                // The flag decides which request goes out; the icon and flag change only when the
                // reply succeeds.
                if (isCollect) {
                    CancelFavorite();
                } else {
                    collect();
                }

                break;
            case R.id.carShare:
                share();
                break;
        }
    }

    //详情
    class carDetailsListener implements Response.Listener<GetCarDetailRsp> {

        @Override
        public void onResponse(GetCarDetailRsp rsp) {
            LoadingTools.dismissLoading();
            // A reply counts as successful only when IsOk is set and MsgCode equals the success
            // code. Otherwise the server message is shown and bean, ID and every view keep their
            // previous values.
            if (rsp.IsOk && rsp.MsgCode.equals(BaseConstant.requestSucces)) {
                bean = rsp.ReturnData;
                ID = rsp.ReturnData.ID;
                adapter.notifyData(rsp.ReturnData.ImageList);
                // For a RentPrice of 30 this shows ¥30/小时.
                RentPrice.setText("¥" + rsp.ReturnData.RentPrice + "/小时");
                carTitle.setText(rsp.ReturnData.CarBrandName + "\t" + rsp.ReturnData.CarLevelName + "\t" + rsp.ReturnData.CarTransmissionName);
                carType.setText(rsp.ReturnData.CarModelName);
                carNum.setText(rsp.ReturnData.CarNo);

                // The description HTML is passed through GetHtmlTools and loaded with no base URL,
                // as UTF-8.
                Description.loadDataWithBaseURL(null, GetHtmlTools.getHtmlData(rsp.ReturnData.Description), "text/html", "UTF-8", null);

                // Each feature label is hidden when its flag is 0 and shown for any other value;
                // IsGps below works the same way.
                carDetails1.setVisibility(rsp.ReturnData.IsSelfTakeCar == 0 ? View.GONE : View.VISIBLE);              //自提车
                rentTime.setText(rsp.ReturnData.RentDeadline);
                carDetails3.setText(rsp.ReturnData.Mileage + "公里");
                carDetails4.setText("可载" + rsp.ReturnData.CarSeatsName );
                carDetails5.setVisibility(rsp.ReturnData.IsGps == 0 ? View.GONE : View.VISIBLE);
                // Places the car marker and centres the map on the car's reported position.
                addMark(new LatLng(rsp.ReturnData.Latitude, rsp.ReturnData.Longitude));

                isCollect = rsp.ReturnData.IsFavorite;
                carCollect.setBackgroundResource(rsp.ReturnData.IsFavorite ? R.drawable.car_collect_checked : R.drawable.car_collect_checkable);

                name.setText(rsp.ReturnData.TakeCarAddress);
            } else {
                ToastUtil.Toast(CarDetailsActivity.this, rsp.MsgContent);
            }
        }
    }

    void collect() {
        LoadingTools.showLoading(this).show();
        AddFavoriterReq req = new AddFavoriterReq();
        req.AppToken = MyApp.getInstance().AppToken();
        req.MemberID = MyApp.getInstance().MemberID();
        req.TargetID = ID;
        req.Type = 1;
        MyApp.getInstance().requestData(CarDetailsActivity.this, req, new favoriterListener(), new RequestErrorListener(CarDetailsActivity.this));
    }

    class favoriterListener implements Response.Listener<AddFavoriterRsp> {

        @Override
        public void onResponse(AddFavoriterRsp rsp) {
            LoadingTools.dismissLoading();
            if (rsp.IsOk && rsp.MsgCode.equals(BaseConstant.requestSucces)) {
                carCollect.setBackgroundResource(R.drawable.car_collect_checked);
                isCollect = true;
            } else {
                ToastUtil.Toast(CarDetailsActivity.this, rsp.MsgContent);
            }
        }
    }

    void CancelFavorite() {
        LoadingTools.showLoading(this).show();
        CancelFavoriteReq req = new CancelFavoriteReq();
        req.AppToken = MyApp.getInstance().AppToken();
        req.MemberID = MyApp.getInstance().MemberID();
        req.TargetID = ID;
        req.Type = 1;
        MyApp.getInstance().requestData(CarDetailsActivity.this, req, new cancelListener(), new RequestErrorListener(CarDetailsActivity.this));
    }

    class cancelListener implements Response.Listener<CancelFavoriteRsp> {

        @Override
        public void onResponse(CancelFavoriteRsp rsp) {
            LoadingTools.dismissLoading();
            if (rsp.IsOk && rsp.MsgCode.equals(BaseConstant.requestSucces)) {
                carCollect.setBackgroundResource(R.drawable.car_collect_checkable);
                isCollect = false;
            } else {
                ToastUtil.Toast(CarDetailsActivity.this, rsp.MsgContent);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        map.onSaveInstanceState(outState);
    }

    /**
     * Sets a default font size of 14 and picks the layout algorithm by API level: text autosizing
     * from KitKat on, normal before it. It is static and reads no activity state.
     */
    public static void setupWebView(WebView web) {
        web.getSettings().setDefaultFontSize(14);
        web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        web.getSettings().setBlockNetworkImage(false);
    }

    /**
     * Each call adds a new marker and moves the camera to it at zoom 18; the details listener is
     * its only caller in this screen.
     */
    void addMark(LatLng latLng) {

        markerOption = new MarkerOptions();
        markerOption.position(latLng);
        markerOption.draggable(true);//设置Marker可拖动
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.nearby_location));
        aMap.addMarker(markerOption);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));

    }

    private void GetMemberAuthStatus() {
        LoadingTools.showLoading(this).show();
        GetMemberAuthStatusReq req = new GetMemberAuthStatusReq();
        req.AppToken = MyApp.getInstance().AppToken();
        req.MemberID = MyApp.getInstance().MemberID();
        MyApp.getInstance().requestData(this, req, new GetMemberAuthStatusListener(), new RequestErrorListener(this));
    }

    class GetMemberAuthStatusListener implements Response.Listener<GetMemberAuthStatusRsp> {
        @Override
        public void onResponse(GetMemberAuthStatusRsp rsp) {
            LoadingTools.dismissLoading();
            if (rsp.IsOk && rsp.MsgCode.equals(BaseConstant.requestSucces)) {
                // Status 3 passes the loaded bean to SubmitCarOrderActivity and closes this
                // screen. Statuses 1, 2 and 4 each toast why renting is blocked, and any other
                // value does nothing.
                switch (rsp.ReturnData.RenterAuthStatus) {
                    case 1:
                        ToastUtil.Toast(CarDetailsActivity.this, "资料未认证");
                        break;
                    case 2:
                        ToastUtil.Toast(CarDetailsActivity.this, "资料审核中");
                        break;
                    case 3:
                        Intent intent = new Intent(CarDetailsActivity.this, SubmitCarOrderActivity.class);
                        intent.putExtra("BEAN", bean);
                        CarDetailsActivity.this.startActivity(intent);
                        CarDetailsActivity.this.finish();
                        break;
                    case 4:
                        ToastUtil.Toast(CarDetailsActivity.this, "资料审核不通过");
                        break;
                }
            } else {
                ToastUtil.Toast(CarDetailsActivity.this, rsp.MsgContent);
            }
        }
    }

    void share() {
        if (bean == null) {
            ToastUtil.Toast(CarDetailsActivity.this, "获取车辆详情失败");
            return;
        }

        ShareAction action = new ShareAction(this);
        // Empty strings stand in for a missing URL, title or description. The first image becomes
        // the thumbnail, or an empty path when the image list is empty.
        UMWeb web = new UMWeb(TextUtils.isEmpty(bean.ShareUrl) ? "" : bean.ShareUrl); //连接地址
        web.setTitle(TextUtils.isEmpty(bean.CarBrandName) ? "" : bean.CarBrandName);//标题
        web.setThumb(new UMImage(this, bean.ImageList.size() == 0 ? "" : bean.ImageList.get(0)));
        web.setDescription(TextUtils.isEmpty(bean.Description) ? "" : bean.Description);
        action.withMedia(web);

        // The bottom dialog receives the fully prepared action.
        new ShareBottomDialog(this, action).show();
    }
}
