/*
 * Confirmation dialog that sends one command code to the server for an order, always over the
 * network, with a question text supplied by the caller. Confirming shows a loading view, builds
 * the request from the order number, the stored token and the member id, and closes the dialog.
 * The response only produces a toast, with no broadcast or sound.
 */
package com.fenvimex.microcar.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.Response;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.requestbean.SendCommandToCarReq;
import com.fenvimex.microcar.responbean.SendCommandToCarRsp;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.RequestErrorListener;
import com.fenvimex.microcar.tools.ToastUtil;

public class ControlDialog2 extends Dialog implements View.OnClickListener {
    Activity context;
    String OrderNum;
    String title;
    String commandId;

    /**
     * Sets no fields; used alone, the question would read "null", because title is concatenated
     * while still null.
     */
    public ControlDialog2(Activity context, int theme) {
        super(context, theme);
    }

    public ControlDialog2(Activity context, String title, String OrderNum, String commandId) {
        this(context, R.style.shareDialog);
        this.context = context;
        this.title = title;
        this.OrderNum = OrderNum;
        this.commandId = commandId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_control_dialog);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.alpha = 1f;
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        TextView content = (TextView) findViewById(R.id.content);
        content.setText("您确定要" + title + "吗？");
        findViewById(R.id.cancle).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm: {
                sendCommand();
            }
            break;

        }
        // Runs for both buttons; on confirm it closes the dialog while the request is still
        // pending, so the result is toasted on the Activity.
        cancel();
    }

    private void sendCommand() {
        LoadingTools.showLoading(context).show();
        SendCommandToCarReq commandReq = new SendCommandToCarReq();
        commandReq.OrderNo = OrderNum;
        commandReq.AppToken = MyApp.getInstance().AppToken();
        commandReq.MemberID = MyApp.getInstance().MemberID();
        commandReq.Command = commandId;
        // Failures go to RequestErrorListener; accepted and rejected replies both end in
        // commandListener, which hides the loading view.
        MyApp.getInstance().requestCommandData(commandReq, new commandListener(), new RequestErrorListener(context));
    }

    class commandListener implements Response.Listener<SendCommandToCarRsp> {

        @Override
        public void onResponse(SendCommandToCarRsp rsp) {
            LoadingTools.dismissLoading();
            // A rejected reply shows the server's MsgContent instead.
            if (rsp.IsOk && rsp.MsgCode.equals(BaseConstant.requestSucces)) {
                ToastUtil.Toast(context, "发送指令成功");
            } else
                ToastUtil.Toast(context, rsp.MsgContent);
        }
    }

}
