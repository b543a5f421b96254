/*
 * Rental home screen: a header with a banner carousel, scan and booking buttons and a fixed
 * preview map sits above a paged list of recommended cars. onViewCreated builds the header and
 * list, starts continuous location if no client exists yet, and sends the banner and first
 * car-list requests. Each good location fix stores the coordinates app-wide and recenters the map;
 * only the first fix also requests the car list again. Pull-to-refresh and load-more change
 * pageIndex before requesting, and the car-list listeners read it later to stop the right
 * indicator and step back on failure.
 */
package com.fenvimex.microcar.rent;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.fenvimex.microcar.CityActivity;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.adapter.BannerAdapter;
import com.fenvimex.microcar.adapter.GetCarListAdapter;
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.base.BaseFragment;
import com.fenvimex.microcar.db.GetCityListDao;
import com.fenvimex.microcar.requestbean.GetAdBannerListReq;
import com.fenvimex.microcar.requestbean.GetCarListReq;
import com.fenvimex.microcar.requestbean.GetMemberHomeDataReq;
import com.fenvimex.microcar.responbean.GetAdBannerList;
import com.fenvimex.microcar.responbean.GetCarListRsp;
import com.fenvimex.microcar.responbean.GetMemberHomeDataRsp;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.RequestErrorListener;
import com.fenvimex.microcar.tools.ToastUtil;
import com.fenvimex.microcar.tools.XPermissionUtils;

public class RentFragment extends BaseFragment implements AMapLocationListener {

    @BindView(R.id.city)
    TextView city;
    @BindView(R.id.msg)
    TextView msg;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.xRecyclerView)
    XRecyclerView xRecyclerView;
  /**
   * Page of the most recent car-list request, starting at 1. The listeners read it when they run,
   * not when the request is sent: after two load-mores it is 3, and a failure brings it back to 2.
   */
  int pageIndex = 1;
    private MapView mapView;
    private AMap aMap;
    private TextView address;
    /**
     * Stays false until the first good location fix has triggered a car-list request; true means
     * that request has already been sent.
     */
    private boolean isFirstRequest;

    BannerAdapter bannerAdapter;
    GetCarListAdapter carListAdapter;

    /**
     * Non-null from initLocation until destroyLocation; onViewCreated checks this to avoid
     * starting a second client.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = new AMapLocationClientOption();
    /**
     * Created in onCreateView, so it is ready when onViewCreated reads the stored city.
     */
    GetCityListDao cityListDao;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rent, container, false);
        ButterKnife.bind(this, view);
        cityListDao = new GetCityListDao(activity);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The stored city name is shown with 市 stripped (e.g. 北京市 becomes 北京); with no stored city
        // the label reads 定位.
        city.setText(cityListDao.getCity() != null ?
                cityListDao.getCity().CityName.replace("市", "") : "定位");

        // A rebuilt view keeps the client this fragment started; onDestroy ends it.
        if (locationClient == null) {
            initLocation();
        }
        carListAdapter=new GetCarListAdapter();
        xRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The saved state is passed on so the MapView inside the header can restore from it.
        xRecyclerView.addHeaderView(headerView(savedInstanceState));
        xRecyclerView.setAdapter(carListAdapter);
        xRecyclerView.setLoadingListener(new xRecyclerViewLoadingListener());
        // Both requests go out at once, so the first car list uses whatever coordinates MyApp
        // already holds; onLocationChanged repeats the request once a real fix arrives.
        getBanner();
        getCarList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs the host's lifecycle calls forwarded; onPause, onDestroy and
        // onSaveInstanceState do the same.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The location client is ended only here, not in onDestroyView, so it outlives view
        // rebuilds.
        destroyLocation();
        mapView.onDestroy();
    }

    private View headerView(Bundle savedInstanceState){

        // Inflated without a parent because XRecyclerView attaches it as its header.
        View view=LayoutInflater.from(activity).inflate(R.layout.layout_rent_header,null,false);
        RollPagerView rollPagerView = (RollPagerView) view.findViewById(R.id.rollPager);
        bannerAdapter=new BannerAdapter(rollPagerView);
        //设置图片圆形指示器颜色
        rollPagerView.setHintView(new ColorPointHintView(activity, 0xff004ea2, Color.WHITE));
        //设置播放时间间隔
        rollPagerView.setAnimationDurtion(2000);
        //设置适配器
        rollPagerView.setAdapter(bannerAdapter);


        view.findViewById(R.id.saoma).setOnClickListener(new saomaClick());
        view.findViewById(R.id.yuyue).setOnClickListener(new yuyue());
        // A rebuilt view destroys the map view it replaces; the new one's map is set up below.
        if (mapView != null) {
            mapView.onDestroy();
            aMap = null;
        }
        mapView = (MapView) view.findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        address = (TextView) view.findViewById(R.id.address);

        // Set up once per map view. Zoom 18 with gestures and zoom controls off makes the
        // map a fixed preview, and a tap opens MapActivity instead.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setAllGesturesEnabled(false);
            aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
        }
        // Set even when the map was already configured, so the current map always has the click
        // handler.
        aMap.setOnMapClickListener(new mapClick());
        return view;
    }

    class mapClick implements AMap.OnMapClickListener {

        @Override
        public void onMapClick(LatLng latLng) {
            startActivity(new Intent(activity,MapActivity.class));
        }
    }

    /**
     * 预约
     */
    class yuyue implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            // BookCarActivity opens only when goToLogin returns true.
            if (MyApp.getInstance().goToLogin(activity)) {
                startActivity(new Intent(activity, BookCarActivity.class));
            }
        }
    }

    class saomaClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Scanning opens without the login check that booking uses.
            startActivity(new Intent(activity, QRCodeActivity.class));
        }
    }

    /**
     * 定位
     */
    private void initLocation() {
        // 初始化定位
        locationClient = new AMapLocationClient(activity.getApplicationContext());
        // 设置定位回调监听
        locationClient.setLocationListener(this);
        //设置为高精度定位模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
//设置定位间隔,单位毫秒
        locationOption.setInterval(1000*12);
        // Continuous mode: a fix arrives about every 12000 ms (12 s) and each one calls
        // onLocationChanged.
        locationOption.setOnceLocation(false);
//设置定位参数
        locationClient.setLocationOption(locationOption);
// 开始定位
        locationClient.startLocation();
    }
    class xRecyclerViewLoadingListener implements XRecyclerView.LoadingListener{

        @Override
        public void onRefresh() {
            // Refresh goes back to the first page and reloads the banners too; load-more fetches
            // only cars.
            pageIndex=1;
            getCarList();
            getBanner();
        }

        @Override
        public void onLoadMore() {
            // Incremented before the request so getCarList sends the next page; the listeners step
            // it back if that page fails.
            pageIndex++;
            getCarList();
        }
    }
  void getBanner(){
      GetAdBannerListReq bannerListReq=new GetAdBannerListReq();
      bannerListReq.Type=1;
      // No error listener is given, so a failed banner load shows nothing and keeps the current
      // banners.
      MyApp.getInstance().requestData(this,bannerListReq,new bannerListener(),null);
  }
  void getCarList(){
      GetCarListReq req=new GetCarListReq();
      req.PageIndex=pageIndex;
      req.IsRecommend = 1;
      req.Latitude=MyApp.getInstance().Latitude;
      req.Longitude=MyApp.getInstance().Longitude;
      // Member ID and token are attached only when a logged-in user is stored; otherwise the list
      // is requested anonymously.
      if (MyApp.getInstance().loginDao.getUser()!=null){
          req.MemberID=MyApp.getInstance().MemberID();
          req.AppToken=MyApp.getInstance().AppToken();
      }
      // The fragment passed here is the same object onDestroyView passes to queue.cancelAll.
      MyApp.getInstance().requestData(this,req,new CarListListener(),new carListErrorListener());
  }

    class carListErrorListener implements Response.ErrorListener{

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Exactly one indicator is stopped, chosen by the page that was requested. A failed
            // load-more steps the page back, so the next load-more asks for it again.
            if (pageIndex==1) {
                xRecyclerView.refreshComplete();
            }
            if (pageIndex != 1) {
                xRecyclerView.loadMoreComplete();
                pageIndex--;
            }
            ToastUtil.Toast(activity,getString(R.string.request_error));
        }
    }
    class CarListListener implements Response.Listener<GetCarListRsp>{

        @Override
        public void onResponse(GetCarListRsp rsp) {
            if (rsp.IsOk&&rsp.MsgCode.equals(BaseConstant.requestSucces)){
                // The current page number goes to the adapter along with the returned cars.
                carListAdapter.notifyData(rsp.ReturnData,pageIndex);
            }else{
                ToastUtil.Toast(activity,rsp.MsgContent);
            }
            // Runs whether or not the server reported success, so the indicator stops on rejected
            // responses as well; a rejected load-more steps the page back.
            if (pageIndex==1) {
                xRecyclerView.refreshComplete();
            }
            if (pageIndex != 1) {
                xRecyclerView.loadMoreComplete();
                // Example: load-more moves the page from 2 to 3, the server rejects it, and the
                // page goes back to 2 so the next load-more asks for 3 again.
                if (!rsp.IsOk || !rsp.MsgCode.equals(BaseConstant.requestSucces)) pageIndex--;
            }
        }
    }

  @Override
  public void onLocationChanged(AMapLocation aMapLocation) {
    // Fixes with a nonzero error code are ignored, leaving the previous coordinates and map
    // position in place.
    if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
      LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
      // Stored on the app object, where getCarList reads them for the next request.
      MyApp.getInstance().Latitude = latLng.latitude;
      MyApp.getInstance().Longitude = latLng.longitude;

      // Zoom 18 matches the fixed zoom set up in headerView.
      aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
      address.setText(aMapLocation.getAddress());
      // Only the first good fix reloads the list; later fixes, about every 12 s, just move the map
      // and update the address.
      if (!isFirstRequest){
          getCarList();
          isFirstRequest=true;
      }
    }
  }

  @OnClick({R.id.city, R.id.msg})
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.city:
          // The host activity is finished before CityActivity is started with the Boo extra set to
          // true.
          activity.finish();
          Intent intent=new Intent(activity,CityActivity.class);
          intent.putExtra("Boo",true);
          startActivity(intent);
        break;
        case R.id.msg:
          // Type 3 is the value homeListener handles by opening the dialer.
          GetMemberHomeData(3);
            break;
    }
  }


    /**
     * 销毁定位
     */
    private void destroyLocation() {
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            // The option object is dropped along with the client.
            locationOption = null;
        }
    }

    class bannerListener implements Response.Listener<GetAdBannerList>{

        @Override
        public void onResponse(GetAdBannerList rsp) {
            if (rsp.IsOk&&rsp.MsgCode.equals(BaseConstant.requestSucces)){
                bannerAdapter.notifyData(rsp.ReturnData);
            }
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }


  void GetMemberHomeData(int type) {
    // The loading dialog is dismissed in homeListener when a response arrives.
    LoadingTools.showLoading(activity).show();
    GetMemberHomeDataReq req = new GetMemberHomeDataReq();
    req.AppToken = MyApp.getInstance().AppToken();
    req.MemberID = MyApp.getInstance().MemberID();
    MyApp.getInstance().requestData(this, req, new homeListener(type), new RequestErrorListener(activity));
  }

  class homeListener implements Response.Listener<GetMemberHomeDataRsp> {
      int type;

      homeListener(int type) {
          this.type = type;
      }

      @Override
      public void onResponse(final GetMemberHomeDataRsp rsp) {
          LoadingTools.dismissLoading();
          if (rsp.IsOk && rsp.MsgCode.equals(BaseConstant.requestSucces)) {
              // Only type 3 has a branch; other types do nothing after a successful response.
              switch (type) {
                  case 3:
                      // From Android M on, CALL_PHONE is requested first and the dialer opens only
                      // when it is granted; a denial does nothing. Older versions open the dialer
                      // directly with the returned contact number.
                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)    //判断android版本
                      {
                          XPermissionUtils.requestPermissions(activity, 1, new String[]{Manifest.permission.CALL_PHONE}, new XPermissionUtils.OnPermissionListener() {
                              @Override
                              public void onPermissionGranted() {
                                  Intent intentPhone = new Intent(Intent.ACTION_DIAL);
                                  Uri uri = Uri.parse("tel:" + rsp.ReturnData.ContactPhone);
                                  intentPhone.setData(uri);
                                  startActivity(intentPhone);
                              }

                              @Override
                              public void onPermissionDenied() {

                              }
                          });
                      } else {
                          Intent intentPhone = new Intent(Intent.ACTION_DIAL);
                          Uri uri = Uri.parse("tel:" + rsp.ReturnData.ContactPhone);
                          intentPhone.setData(uri);
                          startActivity(intentPhone);
                      }
                      break;
              }
          } else {
              ToastUtil.Toast(activity, rsp.MsgContent);
          }
      }

  }

    @Override
    public void onDestroyView() {
        // Cancelled before the view goes away, so Volley does not deliver late responses to
        // listeners that touch the destroyed views.
        MyApp.getInstance().queue.cancelAll(this);
        super.onDestroyView();
    }
}
