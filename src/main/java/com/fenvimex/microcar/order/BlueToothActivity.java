/*
 * Runs the in-use screen of one rental order. onCreate and each onRestart load the order; the
 * reply either passes a status other than 5 to OrderState and finishes, or shows the car and
 * countdown, loads the car details once, and derives bluetoothName. startBle uses that name to
 * scan for the car's box and connect to it. Scan and GATT callbacks update device and the status
 * line, and the destroyed flag turns them into no-ops after onDestroy. Command buttons open
 * ControlDialog with the current device, and its local broadcast updates the last-command line.
 */
package com.fenvimex.microcar.order;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.base.BaseActivity;
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.dialog.ControlDialog;
import com.fenvimex.microcar.rent.ControlCarActivity;
import com.fenvimex.microcar.rent.RenewOrderActivity;
import com.fenvimex.microcar.rent.ReturnCarActivity;
import com.fenvimex.microcar.requestbean.GetCarDetailReq;
import com.fenvimex.microcar.requestbean.GetCarOrderDetailReq;
import com.fenvimex.microcar.responbean.GetCarDetailRsp;
import com.fenvimex.microcar.responbean.GetCarOrderDetailRsp;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.OrderState;
import com.fenvimex.microcar.tools.RequestErrorListener;
import com.fenvimex.microcar.tools.ToastUtil;
import com.fenvimex.microcar.tools.XPermissionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The screen of an order in use (status 5), opened with the extra "OrderNo". It shows the car and
 * the time left, finds the car's Bluetooth box (OdbData.BluetoothName) and connects to it, and
 * sends the car commands through ControlDialog: over Bluetooth while connected, otherwise through
 * the server. From here the user reaches remote control, renewal and return.
 */
public class BlueToothActivity extends BaseActivity {

    /**
     * Local broadcast sent by ControlDialog after a command went out; its extra
     * ControlDialog.COMMANDEXT holds the command id.
     */
    public static final String COMMANDACTION = "com.fenvimex.microcar.COMMAND";

    /**
     * Request codes that onActivityResult tells apart.
     */
    private static final int REQUEST_RENEW = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * RenewOrderActivity answers with this result code after a successful renewal.
     */
    private static final int RESULT_RENEWED = 2;

    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.ImageUrl)
    ImageView ImageUrl;
    @BindView(R.id.Name)
    TextView Name;
    @BindView(R.id.CarNo)
    TextView CarNo;
    @BindView(R.id.RentTime)
    TextView RentTime;
    @BindView(R.id.LeftTimeTxt)
    TextView LeftTimeTxt;
    @BindView(R.id.LeftTime)
    TextView LeftTime;
    @BindView(R.id.bleState)
    TextView bleState;
    @BindView(R.id.connect)
    TextView connect;
    @BindView(R.id.doorOpen)
    TextView doorOpen;
    @BindView(R.id.doorClose)
    TextView doorClose;
    @BindView(R.id.findCar)
    TextView findCar;
    @BindView(R.id.startCar)
    TextView startCar;
    @BindView(R.id.stopCar)
    TextView stopCar;
    @BindView(R.id.lastCommand)
    TextView lastCommand;
    @BindView(R.id.remoteControl)
    TextView remoteControl;
    @BindView(R.id.renewCar)
    TextView renewCar;
    @BindView(R.id.returnCar)
    TextView returnCar;

    /**
     * Read once from the launching intent and sent with each order request, each command and each
     * child screen.
     */
    String OrderNo;
    /**
     * Latest order from the server, null until the first good reply; command refuses to open
     * ControlDialog while it is null.
     */
    GetCarOrderDetailRsp.ReturnDataBean order;
    /**
     * The car's details, passed to RenewOrderActivity as "BEAN"; loaded after the order.
     */
    GetCarDetailRsp.ReturnDataBean carBean;

    /**
     * The box being connected or connected to; null until one is found. ControlDialog checks its
     * state itself, so a null or disconnected device makes it use the server.
     */
    BleDevice device;
    /**
     * Name (or MAC) of the car's Bluetooth box from the order, null when the car has none bound.
     */
    String bluetoothName;
    /**
     * True below Android 6 or once the permission callback reports a grant; startBle does nothing
     * while it is false.
     */
    boolean permissionGranted;
    /**
     * Set from onScanStarted and cleared in onScanFinished, so startBle does not start a second
     * scan and onDestroy knows whether one is running.
     */
    boolean scanning;
    /**
     * Set first in onDestroy; callbacks that can arrive later check it before touching views.
     */
    boolean destroyed;
    /**
     * The running countdown, cancelled and replaced whenever the order is shown again, so only one
     * timer ticks.
     */
    private CountDownTimer count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_tooth);
        ButterKnife.bind(this);
        title.setText("用车中");
        OrderNo = getIntent().getStringExtra("OrderNo");
        // BleManager is initialised with the application before any startBle call can use it.
        BleManager.getInstance().init(getApplication());

        // One local receiver for ControlDialog's command broadcasts and one system receiver for
        // the adapter turning on or off; onDestroy unregisters both.
        LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver, new IntentFilter(COMMANDACTION));
        registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        // Permissions and the order load in parallel; startBle runs from both callbacks and goes
        // ahead only once the order and the grant are both in.
        requestBlePermissions();
        GetCarOrderDetail();
    }

    /**
     * Back from another screen (renewal, return, remote control): the order may have moved on.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        GetCarOrderDetail();
    }

    private void requestBlePermissions() {
        // Below Android 6 permissions are granted at install, so nothing is asked and startBle
        // runs from the order reply.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permissionGranted = true;
            return;
        }
        List<String> permissions = new ArrayList<>();
        // Location is asked for on every version from Android 6, because BLE scans on versions
        // before Android 12 require it.
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 scanning and connecting are run-time permissions, and the old
            // BLUETOOTH / BLUETOOTH_ADMIN ones no longer apply.
            permissions.add("android.permission.BLUETOOTH_SCAN");
            permissions.add("android.permission.BLUETOOTH_CONNECT");
        } else {
            permissions.add(Manifest.permission.BLUETOOTH);
            permissions.add(Manifest.permission.BLUETOOTH_ADMIN);
        }
        // Request code 1 goes to XPermissionUtils, and BaseActivity forwards the result to it.
        XPermissionUtils.requestPermissions(this, 1, permissions.toArray(new String[permissions.size()]),
                new XPermissionUtils.OnPermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        permissionGranted = true;
                        startBle();
                    }

                    @Override
                    public void onPermissionDenied() {
                        permissionGranted = false;
                        // true shows the retry button, whose click asks again.
                        setBleState("未授予蓝牙权限，指令将通过网络发送", true);
                    }
                });
    }

    private void GetCarOrderDetail() {
        // The loading dialog is dismissed in the response listener; request errors go to
        // RequestErrorListener.
        LoadingTools.showLoading(this).show();
        GetCarOrderDetailReq req = new GetCarOrderDetailReq();
        // The stored credentials and the last known position from MyApp are sent with the order
        // number.
        req.AppToken = MyApp.getInstance().AppToken();
        req.MemberID = MyApp.getInstance().MemberID();
        req.OrderNo = OrderNo;
        req.Latitude = MyApp.getInstance().Latitude;
        req.Longitude = MyApp.getInstance().Longitude;
        MyApp.getInstance().requestData(this, req, new GetCarOrderDetailListener(), new RequestErrorListener(this));
    }

    private void GetCarDetail(String carId) {
        GetCarDetailReq req = new GetCarDetailReq();
        req.AppToken = MyApp.getInstance().AppToken();
        req.MemberID = MyApp.getInstance().MemberID();
        req.CarID = carId;
        req.Latitude = MyApp.getInstance().Latitude;
        req.Longitude = MyApp.getInstance().Longitude;
        // No loading dialog here; when the reply arrives only the plate text changes.
        MyApp.getInstance().requestData(this, req, new GetCarDetailListener(), new RequestErrorListener(this));
    }

    class GetCarOrderDetailListener implements Response.Listener<GetCarOrderDetailRsp> {
        @Override
        public void onResponse(GetCarOrderDetailRsp response) {
            LoadingTools.dismissLoading();
            // A reply counts only when IsOk holds, MsgCode equals the success code and ReturnData
            // is present; otherwise MsgContent is toasted.
            if (response.IsOk && response.MsgCode.equals(BaseConstant.requestSucces) && response.ReturnData != null) {
                order = response.ReturnData;
                // Not (or no longer) in use: hand over to the screen of its current status.
                if (order.OrderStatus != 5) {
                    // OrderState is built with the current status and the order number, then this
                    // screen finishes and stops handling the reply.
                    new OrderState(BlueToothActivity.this, order.OrderStatus, OrderNo);
                    finish();
                    return;
                }
                showOrder(order);
                // Car details are fetched only while none are held, so reloads from onRestart do
                // not fetch them again.
                if (carBean == null && !TextUtils.isEmpty(order.CarID)) {
                    GetCarDetail(order.CarID);
                }
                GetCarOrderDetailRsp.ReturnDataBean.OdbDataBean odb = order.OdbData;
                // A box counts only when IsBindBluetooth is 1 and the name is non-empty; a flag of
                // 0 gives null, and startBle then reports that commands go over the network.
                bluetoothName = odb != null && odb.IsBindBluetooth == 1 && !TextUtils.isEmpty(odb.BluetoothName)
                        ? odb.BluetoothName.trim() : null;
                startBle();
            } else {
                ToastUtil.Toast(BlueToothActivity.this, response.MsgContent);
            }
        }
    }

    class GetCarDetailListener implements Response.Listener<GetCarDetailRsp> {
        @Override
        public void onResponse(GetCarDetailRsp rsp) {
            if (rsp.IsOk && rsp.MsgCode.equals(BaseConstant.requestSucces) && rsp.ReturnData != null) {
                carBean = rsp.ReturnData;
                CarNo.setText("车牌号：" + (TextUtils.isEmpty(carBean.CarNo) ? "" : carBean.CarNo));
            } else {
                ToastUtil.Toast(BlueToothActivity.this, rsp.MsgContent);
            }
        }
    }

    private void showOrder(GetCarOrderDetailRsp.ReturnDataBean data) {
        Glide.with(this).load(data.CarImageUrl)
                .fitCenter().error(R.drawable.love_car_bg).placeholder(R.drawable.love_car_bg).into(ImageUrl);
        Name.setText(TextUtils.isEmpty(data.CarName) ? "" : data.CarName);
        RentTime.setText("用车时间：" + (data.RentStartTime == null ? "" : data.RentStartTime)
                + " 至 " + (data.RentEndTime == null ? "" : data.RentEndTime));
        // The earlier countdown is cancelled first; otherwise two timers would write LeftTime
        // after a reload.
        if (count != null) {
            count.cancel();
            count = null;
        }
        if (data.LeftTime > 0) {
            LeftTimeTxt.setText("您的租用时间还剩");
            LeftTimeTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.control_lefttime, 0, 0, 0);
            // LeftTime is in minutes.
            count = new TimeCount(data.LeftTime * 60L * 1000L, 1000);
            count.start();
        } else {
            LeftTimeTxt.setText("您已超时用车");
            LeftTimeTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.control_warn, 0, 0, 0);
            // Zero or negative minutes mean overtime: no timer starts, and the overtime text and
            // warning icon are set at once.
            LeftTime.setText("00:00");
        }
    }

    class TimeCount extends CountDownTimer {
        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left go to ControlCarActivity.secToTime; 5,399,400 ms gives 5399.
            LeftTime.setText(ControlCarActivity.secToTime((int) (millisUntilFinished / 1000)));
        }

        @Override
        public void onFinish() {
            // When the timer ends, the screen shows the same overtime state as an order loaded
            // with no time left.
            LeftTime.setText("00:00");
            LeftTimeTxt.setText("您已超时用车");
            LeftTimeTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.control_warn, 0, 0, 0);
        }
    }

    // ---------------------------------------------------------------- Bluetooth

    /**
     * Starts looking for the car's box once both the order (with a bound box) and the permissions
     * are there; does nothing while already connected, connecting or scanning.
     */
    void startBle() {
        // Called from the order reply, the permission grant, the adapter turning on, the retry
        // button and the enable result, so the guards below must turn repeat calls into no-ops.
        if (destroyed || order == null) {
            return;
        }
        if (bluetoothName == null) {
            setBleState("车辆未绑定蓝牙，指令将通过网络发送", false);
            return;
        }
        if (!permissionGranted) {
            return;
        }
        // A device that is connecting or connected blocks a new scan; a disconnected one lets a
        // retry scan again.
        if (device != null && BleManager.getInstance().getConnectState(device) != BluetoothProfile.STATE_DISCONNECTED) {
            return;
        }
        if (scanning) {
            return;
        }
        if (!BleManager.getInstance().isSupportBle()) {
            setBleState("手机不支持蓝牙，指令将通过网络发送", false);
            return;
        }
        if (!BleManager.getInstance().isBlueEnable()) {
            // The state receiver starts the scan once the adapter is on.
            BleManager.getInstance().enableBluetooth();
            setBleState("请打开手机蓝牙", true);
            return;
        }
        setBleState("正在搜索车辆蓝牙…", false);
        // A new ScanCallback per scan starts with found false.
        BleManager.getInstance().scan(new ScanCallback());
    }

    /**
     * True when the scanned device is the car's box: its name, or its MAC (with or without
     * separators), equals the order's BluetoothName, ignoring case.
     */
    public static boolean matches(BleDevice d, String bluetoothName) {
        if (d == null || TextUtils.isEmpty(bluetoothName)) {
            return false;
        }
        String target = bluetoothName.trim();
        String name = d.getName();
        // Names are trimmed and compared ignoring case, so a device named "BOX01 " matches the
        // target "box01".
        if (name != null && name.trim().equalsIgnoreCase(target)) {
            return true;
        }
        String mac = d.getMac();
        // Separators are stripped on both sides, so "AA:BB:CC:DD:EE:FF" equals "aabbccddeeff".
        return mac != null && plainMac(mac).equalsIgnoreCase(plainMac(target));
    }

    private static String plainMac(String s) {
        return s.replace(":", "").replace("-", "").trim();
    }

    class ScanCallback extends BleScanCallback {
        /**
         * Prevents a second connect, since onScanFinished can still list the device that
         * onScanning already connected to.
         */
        boolean found;

        @Override
        public void onScanStarted(boolean success) {
            if (destroyed) {
                return;
            }
            // scanning follows the real start result, so a failed start leaves startBle free to
            // try again.
            scanning = success;
            if (!success) {
                setBleState("蓝牙搜索失败，指令将通过网络发送", true);
            }
        }

        @Override
        public void onScanning(BleDevice bleDevice) {
            if (destroyed || found || !matches(bleDevice, bluetoothName)) {
                return;
            }
            found = true;
            // Stops the scan (reporting onScanFinished at once) before connecting.
            BleManager.getInstance().cancelScan();
            connectDevice(bleDevice);
        }

        @Override
        public void onScanFinished(List<BleDevice> scanResultList) {
            // Cleared before the early returns, so a finished scan never blocks a later startBle.
            scanning = false;
            if (destroyed || found) {
                return;
            }
            // A device seen before onScanning was wired up still counts.
            if (scanResultList != null) {
                for (BleDevice d : scanResultList) {
                    if (matches(d, bluetoothName)) {
                        found = true;
                        connectDevice(d);
                        return;
                    }
                }
            }
            // Reached only when neither path found the box; true shows the retry button.
            setBleState("未找到车辆蓝牙，指令将通过网络发送", true);
        }
    }

    void connectDevice(BleDevice bleDevice) {
        // Stored before the connection completes, so startBle sees the attempt in progress and
        // ControlDialog receives it. It stays set after a failure, and its disconnected state then
        // lets a retry scan.
        device = bleDevice;
        BleManager.getInstance().connect(bleDevice, new GattCallback());
    }

    class GattCallback extends BleGattCallback {
        @Override
        public void onStartConnect() {
            if (!destroyed) {
                setBleState("正在连接车辆蓝牙…", false);
            }
        }

        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception) {
            if (!destroyed) {
                // The failed device is not cleared; the retry button is offered instead.
                setBleState("蓝牙连接失败，指令将通过网络发送", true);
            }
        }

        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
            if (destroyed) {
                return;
            }
            // Reassigned with the instance the callback reports as connected.
            device = bleDevice;
            String name = bleDevice.getName();
            setBleState("蓝牙已连接" + (TextUtils.isEmpty(name) ? "" : "：" + name), false);
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
            if (!destroyed) {
                setBleState("蓝牙已断开，指令将通过网络发送", true);
            }
        }
    }

    /**
     * Every status line goes through here; canRetry shows the connect button, which walks through
     * permission, enabling the adapter and startBle.
     */
    void setBleState(String text, boolean canRetry) {
        bleState.setText(text);
        connect.setVisibility(canRetry ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts the pending scan when the user (or enableBluetooth) switches the adapter on.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            // STATE_ON reruns startBle, whose guards ignore it when there is no order, no box or
            // no permission.
            if (state == BluetoothAdapter.STATE_ON) {
                startBle();
            } else if (state == BluetoothAdapter.STATE_OFF && bluetoothName != null && !destroyed) {
                setBleState("请打开手机蓝牙", true);
            }
        }
    };

    /**
     * Shows the last command ControlDialog sent.
     */
    private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String commandId = intent.getStringExtra(ControlDialog.COMMANDEXT);
            // The time is taken when the broadcast arrives, formatted for the device's locale, for
            // example 14:05:09.
            String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
            lastCommand.setText("最近指令：" + commandTitle(commandId) + " 已发送  " + time);
        }
    };

    /**
     * The label of a command id of BaseConstant, as on this screen's buttons.
     */
    public static String commandTitle(String commandId) {
        if (BaseConstant.carStart.equals(commandId)) {
            return "启动车";
        } else if (BaseConstant.carFind.equals(commandId)) {
            return "寻车";
        } else if (BaseConstant.carDoorOpen.equals(commandId)) {
            return "开门";
        } else if (BaseConstant.carStop.equals(commandId)) {
            return "熄火";
        } else if (BaseConstant.carDoorClose.equals(commandId)) {
            return "关门";
        }
        // An unknown id is shown as it is, and null as empty text.
        return commandId == null ? "" : commandId;
    }

    // ---------------------------------------------------------------- clicks

    @OnClick({R.id.back, R.id.connect, R.id.doorOpen, R.id.doorClose, R.id.findCar, R.id.startCar,
            R.id.stopCar, R.id.remoteControl, R.id.renewCar, R.id.returnCar})
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.connect:
                // Handles what blocks Bluetooth in order: a missing permission first, then an
                // adapter that is off, then the scan itself.
                if (!permissionGranted) {
                    requestBlePermissions();
                } else if (BleManager.getInstance().isSupportBle() && !BleManager.getInstance().isBlueEnable()) {
                    // Shows the system enable dialog; a REQUEST_ENABLE_BT result of RESULT_OK then
                    // calls startBle.
                    startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
                } else {
                    startBle();
                }
                break;
            case R.id.doorOpen:
                command(BaseConstant.carDoorOpen);
                break;
            case R.id.doorClose:
                command(BaseConstant.carDoorClose);
                break;
            case R.id.findCar:
                command(BaseConstant.carFind);
                break;
            case R.id.startCar:
                command(BaseConstant.carStart);
                break;
            case R.id.stopCar:
                command(BaseConstant.carStop);
                break;
            case R.id.remoteControl:
                intent = new Intent(this, ControlCarActivity.class);
                intent.putExtra("OrderNo", OrderNo);
                startActivity(intent);
                break;
            case R.id.renewCar:
                // Renewal needs the car bean as an extra; while it has not arrived, the fetch is
                // retried and the tap ends here.
                if (carBean == null) {
                    ToastUtil.Toast(this, "正在获取车辆信息，请稍后再试");
                    if (order != null && !TextUtils.isEmpty(order.CarID)) {
                        GetCarDetail(order.CarID);
                    }
                    break;
                }
                intent = new Intent(this, RenewOrderActivity.class);
                intent.putExtra("OrderNo", OrderNo);
                intent.putExtra("BEAN", carBean);
                // Started for a result so that a successful renewal can be toasted in
                // onActivityResult.
                startActivityForResult(intent, REQUEST_RENEW);
                break;
            case R.id.returnCar:
                intent = new Intent(this, ReturnCarActivity.class);
                intent.putExtra("OrderNo", OrderNo);
                startActivity(intent);
                break;
        }
    }

    void command(String commandId) {
        if (order == null) {
            ToastUtil.Toast(this, "正在获取订单信息，请稍后再试");
            return;
        }
        // device may be null or disconnected; each dialog gets whatever device is current at that
        // moment.
        new ControlDialog(this, device, OrderNo, commandId).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RENEW && resultCode == RESULT_RENEWED) {
            ToastUtil.Toast(this, "续租成功");
            // onRestart reloads the order, with its new end time.
        } else if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            // Only RESULT_OK starts the scan; a refusal leaves the retry button as it was.
            startBle();
        }
    }

    @Override
    protected void onDestroy() {
        // Set first, so any callback that runs during teardown returns before touching views.
        destroyed = true;
        // Volley cancels the queued requests whose tag is this activity, so their listeners are
        // not called.
        MyApp.getInstance().queue.cancelAll(this);
        if (count != null) {
            count.cancel();
            count = null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
        unregisterReceiver(bluetoothStateReceiver);
        // A scan still running is cancelled, then a connected or connecting device is disconnected
        // and dropped.
        if (scanning) {
            BleManager.getInstance().cancelScan();
        }
        if (device != null) {
            BleManager.getInstance().disconnect(device);
            device = null;
        }
        super.onDestroy();
    }
}
