/*
 * Starting screen of the car return. It fetches the order detail for the "OrderNo" extra;
 * GetCarOrderDetailListener keeps the response in res, writes the pickup address into three views
 * and marks the pickup point on the AMap map. The same-place button needs that response and passes
 * its coordinates to ReturnCarMapActivity with IsReturnLocad set to true. The other-place button
 * passes on the order number and the typed parking number ("ET") to RerurnCarOtherActivity. The
 * MapView is given onCreate and onDestroy so that it follows the activity's lifecycle.
 */
package com.fenvimex.microcar.rent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.requestbean.GetCarOrderDetailReq;
import com.fenvimex.microcar.responbean.GetCarOrderDetailRsp;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.RequestErrorListener;
import com.fenvimex.microcar.tools.ToastUtil;

public class ReturnCarActivity extends BaseActivity {

    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.rbt)
    TextView rbt;
    @BindView(R.id.address)
    TextView address;
    @BindView(R.id.map)
    MapView map;
    @BindView(R.id.parking)
    TextView parking;
    @BindView(R.id.num)
    EditText num;
    @BindView(R.id.address2)
    TextView address2;
    @BindView(R.id.otherReturn)
    TextView otherReturn;
    @BindView(R.id.thisReturn)
    TextView thisReturn;
    private AMap aMap;
    /**
     * Stays null until a detail response passes both success checks; onClick relies on this to
     * block the same-place return.
     */
    GetCarOrderDetailRsp res;
    String orderNum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_car);
        ButterKnife.bind(this);
        orderNum=getIntent().getStringExtra("OrderNo");
        // The response handler calls addMark, which uses aMap, and aMap is assigned further down
        // in this same method.
        GetCarOrderDetail();
        title.setText("还车");
        // The MapView must receive the saved state before getMap is called.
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
    }

    private void GetCarOrderDetail() {
        LoadingTools.showLoading(this).show();
        GetCarOrderDetailReq req=new GetCarOrderDetailReq();
        req.AppToken= MyApp.getInstance().AppToken();
        req.MemberID=MyApp.getInstance().MemberID();
        req.OrderNo=orderNum;
        // Failures go to the shared RequestErrorListener instead of a local listener.
        MyApp.getInstance().requestData(this,req,new GetCarOrderDetailListener(),new RequestErrorListener(this));
    }

    @OnClick({R.id.otherReturn, R.id.thisReturn,R.id.back})
    public void onClick(View view) {
        Intent intent=null;
        switch (view.getId()) {
            case R.id.otherReturn:
                intent=new Intent(this,RerurnCarOtherActivity.class);
                intent.putExtra("OrderNo",orderNum);
                // The parking number typed here pre-fills the num field on the other-place screen.
                intent.putExtra("ET",num.getText().toString());
                break;
            case R.id.thisReturn:
                // Without the order detail (not arrived yet, or failed) there is no pickup point.
                if (res == null) {
                    ToastUtil.Toast(this, "暂未获取到取车地点，请稍后再试");
                    return;
                }
                intent=new Intent(this,ReturnCarMapActivity.class);
                intent.putExtra("OrderNo",orderNum);
                intent.putExtra("Lat",res.ReturnData.TakeCarLatitude);
                intent.putExtra("Lng",res.ReturnData.TakeCarLongitude);
                // Tells ReturnCarMapActivity to use the same-place title and to mark the pickup
                // point rather than the current position.
                intent.putExtra("IsReturnLocad",true);
                break;
        }
        // 返回键没有目标页面，只关闭当前页面
        if (intent != null) {
            startActivity(intent);
        }
        // Every handled button closes this screen, including after starting the next one; only a
        // same-place return without the order detail returns above and keeps it open.
        finish();
    }

    class GetCarOrderDetailListener implements com.android.volley.Response.Listener<GetCarOrderDetailRsp>{

        @Override
        public void onResponse(GetCarOrderDetailRsp response) {
            LoadingTools.dismissLoading();
            // Both IsOk and the message code must agree. If they do not, MsgContent is shown and
            // res stays null.
            if (response.IsOk&&response.MsgCode.equals(BaseConstant.requestSucces)){
                res=response;
                address.setText("您的取车地点为"+response.ReturnData.TakeCarAddress+"，请您尽量将车归还至原处。如无法归还至原处，请您点击“异地还车”。");
                address2.setText(response.ReturnData.TakeCarAddress);
                parking.setText(response.ReturnData.TakeCarAddress);
                addMark(new LatLng(response.ReturnData.TakeCarLatitude,response.ReturnData.TakeCarLongitude));
            }else {
                ToastUtil.Toast(ReturnCarActivity.this,response.MsgContent);
            }
        }
    }
    /**
     * Adds a draggable pin at the given point and centres the camera on it at zoom 18.
     */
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
        // Pending requests are cancelled before the activity tears down, and the map is released
        // last.
        MyApp.getInstance().queue.cancelAll(this);
        super.onDestroy();
        map.onDestroy();
    }
}
