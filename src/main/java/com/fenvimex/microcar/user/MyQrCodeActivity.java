/*
 * Shows the member's own QR code image. On creation it asks the server for the member home data,
 * using the stored app token and member ID, and on a successful reply Glide loads the reply's QR
 * image URL into the image view. A loading dialog is shown before the request and dismissed in the
 * response listener. A failed reply shows the server's message as a toast. Requests tagged with
 * this activity are cancelled when it is destroyed.
 */
package com.fenvimex.microcar.user;

import android.os.Bundle;
import android.widget.ImageView;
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
import com.fenvimex.microcar.requestbean.GetMemberHomeDataReq;
import com.fenvimex.microcar.responbean.GetMemberHomeDataRsp;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.RequestErrorListener;
import com.fenvimex.microcar.tools.ToastUtil;

public class MyQrCodeActivity extends BaseActivity {

    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.rbt)
    TextView rbt;
    @BindView(R.id.myQrcode)
    ImageView myQrcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qr_code);
        ButterKnife.bind(this);

        title.setText("我的二维码");

        // The request starts only after ButterKnife.bind, because the response listener writes
        // into myQrcode.
        GetMemberHomeData();
    }

    @Override
    protected void onDestroy() {
        // Volley's cancelAll drops queued requests carrying this activity as tag, so their
        // listeners do not run after the screen is gone.
        MyApp.getInstance().queue.cancelAll(this);
        super.onDestroy();
    }

    void GetMemberHomeData() {
        LoadingTools.showLoading(this).show();
        GetMemberHomeDataReq req = new GetMemberHomeDataReq();
        req.AppToken = MyApp.getInstance().AppToken();
        req.MemberID = MyApp.getInstance().MemberID();
        MyApp.getInstance().requestData(this, req, new homeListener(), new RequestErrorListener(this));
    }

    class homeListener implements Response.Listener<GetMemberHomeDataRsp> {

        @Override
        public void onResponse(GetMemberHomeDataRsp rsp) {
            LoadingTools.dismissLoading();
            // Success needs both IsOk and a MsgCode equal to requestSucces; anything else falls to
            // the toast with MsgContent.
            if (rsp.IsOk && rsp.MsgCode.equals(BaseConstant.requestSucces)) {
                // The same nearby_default drawable is shown while the image loads and if loading
                // fails.
                Glide.with(MyQrCodeActivity.this)
                        .load(rsp.ReturnData.RecommendMemberQrCodeImage)
                        .placeholder(R.drawable.nearby_default)
                        .error(R.drawable.nearby_default)
                        .into(myQrcode);

            } else {

                ToastUtil.Toast(MyQrCodeActivity.this, rsp.MsgContent);
            }
        }
    }


    @OnClick(R.id.back)
    public void onViewClicked() {
        finish();
    }
}
