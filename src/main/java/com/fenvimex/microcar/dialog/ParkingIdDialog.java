/*
 * Asks for a parking number, stores it in the caller's SumbitReturnCarAddressReq and submits that
 * request. On a successful reply it opens UpdataCarPhotoAfterActivity with the order number and
 * return-place fields of the same request and finishes the current Activity; otherwise it shows
 * the server's message.
 */
package com.fenvimex.microcar.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.Response;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.rent.UpdataCarPhotoAfterActivity;
import com.fenvimex.microcar.requestbean.SumbitReturnCarAddressReq;
import com.fenvimex.microcar.responbean.SumbitReturnCarAddressRsp;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.RequestErrorListener;
import com.fenvimex.microcar.tools.ToastUtil;
import com.fenvimex.microcar.view.ClearEditText;

public class ParkingIdDialog extends Dialog implements View.OnClickListener {
    Activity context;
    SumbitReturnCarAddressReq req;
    ClearEditText parking;

    public ParkingIdDialog(Activity context, int theme) {
        super(context, theme);
    }

    /**
     * The request is kept by reference, so setting ParkingNo in onClick also changes the caller's
     * object.
     */
    public ParkingIdDialog(Activity context, SumbitReturnCarAddressReq req) {
        this(context, R.style.shareDialog);
        this.context = context;
        this.req = req;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_parking_dialog);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.alpha = 1f;
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        parking = (ClearEditText) findViewById(R.id.parking);
        findViewById(R.id.cancle).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        // This listener fires on every cancellation, including the cancel() that ends each button
        // click.
        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                MyApp.getInstance().queue.cancelAll(this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm: {
                // The text is sent as typed; an empty field gives an empty ParkingNo, and nothing
                // here checks it.
                req.ParkingNo = parking.getText().toString();
                LoadingTools.showLoading(context).show();
                MyApp.getInstance().requestData(this, req, new dataListener(), new RequestErrorListener(context));
            }
            break;
        }
        // Closes the dialog for both buttons; on confirm the request is still pending, and its
        // result is handled through the Activity.
        cancel();
    }

    class dataListener implements Response.Listener<SumbitReturnCarAddressRsp> {

        @Override
        public void onResponse(SumbitReturnCarAddressRsp rsp) {
            LoadingTools.dismissLoading();
            // Success needs IsOk and a MsgCode equal to BaseConstant.requestSucces.
            if (rsp.IsOk && rsp.MsgCode.equals(BaseConstant.requestSucces)) {
                Intent i = new Intent(context, UpdataCarPhotoAfterActivity.class);
                i.putExtra("OrderNo", req.OrderNo);
                i.putExtra("ElsePlaceReturn", req.ElsePlaceReturn);
                i.putExtra("ReturnAddress", req.ReturnAddress);
                context.startActivity(i);
                // Finishing removes this Activity from the back stack, so leaving the photo screen
                // does not return here.
                context.finish();
            } else{
                ToastUtil.Toast(context, rsp.MsgContent);
            }
        }
    }

}
