/*
 * Shows the car of one finished order and sends the member's star rating and written review for
 * it. onCreate takes the order number from the intent and fetches the order detail. The reply
 * either fills the car card or hands off to OrderState and closes this screen. The submit button
 * checks the text box, then posts the rating, the text and the same order number, and closes the
 * screen once the server accepts them. Both requests carry the app token and member ID from MyApp
 * and show a loading dialog that their success listeners dismiss.
 */
package com.fenvimex.microcar.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.base.BaseActivity;
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.requestbean.GetCarOrderDetailReq;
import com.fenvimex.microcar.requestbean.SubmitCommentReq;
import com.fenvimex.microcar.responbean.GetCarOrderDetailRsp;
import com.fenvimex.microcar.responbean.SubmitCommentRsp;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.OrderState;
import com.fenvimex.microcar.tools.RequestErrorListener;
import com.fenvimex.microcar.tools.ToastUtil;
import com.fenvimex.microcar.view.ClearEditText;

public class CommentActivity extends BaseActivity {

    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.rbt)
    TextView rbt;
    @BindView(R.id.ImageUrl)
    ImageView ImageUrl;
    @BindView(R.id.Name)
    TextView Name;
    @BindView(R.id.Distance)
    TextView Distance;
    @BindView(R.id.CarLocation)
    TextView CarLocation;
    @BindView(R.id.CarModelName)
    TextView CarModelName;
    @BindView(R.id.CarTransmissionName)
    TextView CarTransmissionName;
    @BindView(R.id.RentPrice)
    TextView RentPrice;
    @BindView(R.id.collect)
    ImageView collect;
    @BindView(R.id.star)
    RatingBar star;
    @BindView(R.id.content)
    ClearEditText content;
    @BindView(R.id.submit)
    TextView submit;
    /**
     * Order number from the launching intent's "OrderNo" extra, or null if that extra is missing.
     * The detail request and the comment request both send this same value.
     */
    private String OrderNo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        ButterKnife.bind(this);
        OrderNo = getIntent().getStringExtra("OrderNo");
        title.setText("评价车辆");
        GetCarOrderDetail();
    }

    private void SubmitComment() {
        LoadingTools.showLoading(this).show();
        SubmitCommentReq req = new SubmitCommentReq();
        req.AppToken = MyApp.getInstance().AppToken();
        req.MemberID = MyApp.getInstance().MemberID();
        req.OrderNo = OrderNo;
        // getRating() returns a float, so half stars such as 3.5 are sent as they are whenever the
        // bar allows them.
        req.Star = star.getRating();
        req.Content = content.getText().toString();
        MyApp.getInstance().requestData(this, req, new SubmitCommentListener(), new RequestErrorListener(this));
    }

    @OnClick({R.id.back, R.id.submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                // Only an empty review is refused. The star bar is sent as it stands, even at
                // zero. Text made only of spaces counts as non-empty, because isEmpty checks only
                // the length.
                if (TextUtils.isEmpty(content.getText().toString())) {
                    ToastUtil.Toast(this, "请输入您对车辆的评价");
                    return;
                }
                SubmitComment();
                break;
        }
    }

    private class SubmitCommentListener implements Response.Listener<SubmitCommentRsp> {

        @Override
        public void onResponse(SubmitCommentRsp rsp) {
            LoadingTools.dismissLoading();
            // The server message is toasted on success and on failure alike. The screen closes
            // only when IsOk is set and the code matches the success constant.
            if (rsp.IsOk && rsp.MsgCode.equals(BaseConstant.requestSucces)) {
                finish();
            }
            ToastUtil.Toast(CommentActivity.this, rsp.MsgContent);
        }
    }

    void GetCarOrderDetail() {
        LoadingTools.showLoading(this).show();
        GetCarOrderDetailReq req = new GetCarOrderDetailReq();
        req.OrderNo = OrderNo;
        req.AppToken = MyApp.getInstance().AppToken();
        req.MemberID = MyApp.getInstance().MemberID();
        MyApp.getInstance().requestData(this, req, new GetCarOrderDetailListener(), new RequestErrorListener(this));
    }

    class GetCarOrderDetailListener implements Response.Listener<GetCarOrderDetailRsp> {
        @Override
        public void onResponse(GetCarOrderDetailRsp response) {
            LoadingTools.dismissLoading();
            if (response.IsOk && response.MsgCode.equals(BaseConstant.requestSucces)) {
                // Status 10 is the only one rendered here. Any other status goes to OrderState
                // together with the order number, and this screen closes.
                if (response.ReturnData.OrderStatus == 10) {
                    initCar(response.ReturnData);
                } else {
                    new OrderState(CommentActivity.this, response.ReturnData.OrderStatus, response.ReturnData.OrderNo);
                    finish();
                }
            } else {
                ToastUtil.Toast(CommentActivity.this, response.MsgContent);
            }
        }
    }

    /**
     * Fills the car card. The location field shows the order number and the favourite icon is
     * hidden. A transmission name other than the two matched leaves that label as it was. A price
     * of exactly "0.00" shows the member-free label, and any other, for example "12.50", becomes
     * "¥12.50/小时", so "0" or "0.0" would still show a price.
     */
    private void initCar(GetCarOrderDetailRsp.ReturnDataBean dataBean) {
        Glide.with(this).load(dataBean.CarImageUrl).into(ImageUrl);
        Name.setText(dataBean.CarName);
        CarModelName.setText(dataBean.CarModelName);
        CarLocation.setText("订单编号：" + dataBean.OrderNo);
        collect.setVisibility(View.GONE);
        if (TextUtils.equals(dataBean.CarTransmissionName, "手动档")) {
            CarTransmissionName.setText("手");
        } else if (TextUtils.equals(dataBean.CarTransmissionName, "自动档")) {
            CarTransmissionName.setText("自");
        }
        if (TextUtils.equals(dataBean.RentPrice, "0.00")) {
            RentPrice.setText("会员免费");
        } else {
            RentPrice.setText("¥" + dataBean.RentPrice + "/小时");
        }
    }


    @Override
    protected void onDestroy() {
        // Cancels requests in the shared Volley queue that are tagged with this activity before it
        // goes away, so neither listener runs against a destroyed screen.
        MyApp.getInstance().queue.cancelAll(this);
        super.onDestroy();
    }
}
