/*
 * Confirmation dialog for one car command. Confirming sends the command over Bluetooth when the
 * given device is connected, writing the frame chosen by msgByte to the BaseConstant service and
 * characteristic; otherwise it sends the code to the server with the order number and the stored
 * login token. Either success path shows a toast, broadcasts the command code locally under
 * BlueToothActivity.COMMANDACTION and plays the sound chosen by voiceFile. title, msgByte and
 * voiceFile map the same five command codes, so a new command must be added to all three.
 */
package com.fenvimex.microcar.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.order.BlueToothActivity;
import com.fenvimex.microcar.requestbean.SendCommandToCarReq;
import com.fenvimex.microcar.responbean.SendCommandToCarRsp;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.ToastUtil;

import java.io.IOException;

public class ControlDialog extends Dialog implements View.OnClickListener {
    Activity context;
    String OrderNum;
    String commandId;
    BleDevice device;
    /**
     * Extra key under which the local broadcast carries the command code.
     */
    public static String COMMANDEXT = "COMMANDEXT";

    /**
     * Sets no fields, and onCreate calls title(commandId), which dereferences commandId, so a
     * dialog built only with this constructor throws NullPointerException when shown.
     */
    public ControlDialog(Activity context, int theme) {
        super(context, theme);
    }

    public ControlDialog(Activity context, BleDevice device, String OrderNum, String commandId) {
        this(context, R.style.shareDialog);
        this.context = context;
        this.OrderNum = OrderNum;
        this.commandId = commandId;
        this.device = device;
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
        // title returns an empty string for codes it does not list, such as carTrunkOpen, which
        // leaves the question without an action.
        content.setText("您确定要" + title(commandId) + "吗？");
        findViewById(R.id.cancle).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only confirm starts work; any other click, including cancel, falls through to the
        // cancel() below.
        switch (v.getId()) {
            case R.id.confirm: {
                // 蓝牙已连接时直接发送, 否则走网络指令
                if (BleManager.getInstance().getConnectState(device) == BluetoothProfile.STATE_CONNECTED) {
                    // For a code that msgByte does not list, this writes the unbind frame.
                    sendMsg(msgByte(commandId), new BleWriteCallback() {

                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            ToastUtil.Toast(context, "发送指令成功");
                            Intent it = new Intent(BlueToothActivity.COMMANDACTION);
                            it.putExtra(COMMANDEXT, commandId);
                            // LocalBroadcastManager delivers only within this app's process, to
                            // receivers registered for COMMANDACTION.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(it);
                            playRing(commandId);
                        }

                        @Override
                        public void onWriteFailure(BleException exception) {
                            ToastUtil.Toast(context, "发送指令失败");
                        }
                    });
                } else
                    sendCommand();
            }
            break;

        }
        // This runs right after the send starts, so the write and response callbacks fire after
        // the dialog is gone and use the Activity for toasts and broadcasts.
        cancel();
    }

    private void sendCommand() {
        // The loading view is dismissed in both the response listener and the error listener.
        LoadingTools.showLoading(context).show();
        SendCommandToCarReq commandReq = new SendCommandToCarReq();
        commandReq.OrderNo = OrderNum;
        commandReq.AppToken = MyApp.getInstance().AppToken();
        commandReq.MemberID = MyApp.getInstance().MemberID();
        commandReq.Command = commandId;
        MyApp.getInstance().requestCommandData(commandReq, new commandListener(), new ErrorListener());
    }

    class commandListener implements Response.Listener<SendCommandToCarRsp> {

        @Override
        public void onResponse(SendCommandToCarRsp rsp) {
            LoadingTools.dismissLoading();
            // Success needs both IsOk and the MsgCode in BaseConstant.requestSucces; otherwise the
            // server's MsgContent is shown.
            if (rsp.IsOk && rsp.MsgCode.equals(BaseConstant.requestSucces)) {
                ToastUtil.Toast(context, "发送指令成功");
                Intent it = new Intent(BlueToothActivity.COMMANDACTION);
                it.putExtra(COMMANDEXT, commandId);
                LocalBroadcastManager.getInstance(context).sendBroadcast(it);
                playRing(commandId);
            } else
                ToastUtil.Toast(context, rsp.MsgContent);
        }
    }

    class ErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            LoadingTools.dismissLoading();
            ToastUtil.Toast(context, context.getString(R.string.request_error));
            cancel();
        }
    }

    void sendMsg(byte[] msgByte, BleWriteCallback callback) {
        BleManager.getInstance().write(device,
                BaseConstant.UUID_WRITE_SERVICE,
                BaseConstant.UUID_WRITE,
                msgByte,
                callback);
    }

    /**
     * Only playRing uses this field, and it is reassigned from the Activity on each call.
     */
    private AssetManager assetManager;

    private MediaPlayer playRing(String commandId) {
        MediaPlayer p = null;
        try {
            p = new MediaPlayer();
            assetManager = context.getAssets();
            // Opening the asset can throw IOException, which is only printed, so no sound plays.
            AssetFileDescriptor descriptor = assetManager.openFd(voiceFile(commandId));
            p.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // The descriptor can be closed once setDataSource returns, because the player keeps
            // its own handle to the data.
            descriptor.close();
            // Preparation is asynchronous, so playback starts in the prepared listener, and the
            // player releases itself when the sound ends.
            p.prepareAsync();
            p.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            });
            p.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.release();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        return p;
    }

    String title(String commandId) {
        String title = "";
        if (commandId.equals(BaseConstant.carStart)) {
            title = "启动车";
        } else if (commandId.equals(BaseConstant.carFind)) {
            title = "寻车";
        } else if (commandId.equals(BaseConstant.carDoorOpen)) {
            title = "开门";
        } else if (commandId.equals(BaseConstant.carStop)) {
            title = "熄火";
        } else if (commandId.equals(BaseConstant.carDoorClose)) {
            title = "关门";
        }
        return title;
    }

    /**
     * Example: carDoorOpen ("1003") gives the unlockCar frame here, while title gives 开门 and
     * voiceFile gives unlock.wav for the same code.
     */
    byte[] msgByte(String commandId) {
        byte[] msg = BaseConstant.unbind;
        if (commandId.equals(BaseConstant.carStart)) {
            msg = BaseConstant.startCar;
        } else if (commandId.equals(BaseConstant.carFind)) {
            msg = BaseConstant.searchCar;
        } else if (commandId.equals(BaseConstant.carDoorOpen)) {
            msg = BaseConstant.unlockCar;
        } else if (commandId.equals(BaseConstant.carStop)) {
            msg = BaseConstant.stopCar;
        } else if (commandId.equals(BaseConstant.carDoorClose)) {
            msg = BaseConstant.lockCar;
        }
        return msg;
    }

    String voiceFile(String commandId) {
        String fileName = "";
        if (commandId.equals(BaseConstant.carStart)) {
            fileName = "start.mp3";
        } else if (commandId.equals(BaseConstant.carFind)) {
            fileName = "search.wav";
        } else if (commandId.equals(BaseConstant.carDoorOpen)) {
            fileName = "unlock.wav";
        } else if (commandId.equals(BaseConstant.carStop)) {
            fileName = "stop.wav";
        } else if (commandId.equals(BaseConstant.carDoorClose)) {
            fileName = "lock.wav";
        }
        return fileName;
    }
}
