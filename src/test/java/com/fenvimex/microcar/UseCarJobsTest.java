/*
 * Follows seeded orders from pickup to comment: photos before use, car commands over Bluetooth or
 * through the server, remote control and renewal, paying the balance, and commenting. Most tests
 * open an order through UseCarBase.openOrder, which logs in, stores a city and taps the order's
 * row; which screen the row opens depends on the order. Server order statuses and recorded
 * commands are checked alongside the screens. Robolectric shadows supply the Bluetooth box, the
 * camera results and the media players.
 */
package com.fenvimex.microcar;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.order.BlueToothActivity;
import com.fenvimex.microcar.order.CommentActivity;
import com.fenvimex.microcar.order.CommentListActivity;
import com.fenvimex.microcar.order.OrderDetailsActivity;
import com.fenvimex.microcar.rent.ControlCarActivity;
import com.fenvimex.microcar.rent.LastPayActivity;
import com.fenvimex.microcar.rent.RenewOrderActivity;
import com.fenvimex.microcar.rent.UpdataCarPhotoActivity;
import com.fenvimex.microcar.requestbean.SubmitImageBeforeUseCarReq;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photos before use, using the car, paying the balance and commenting. */
public class UseCarJobsTest extends UseCarBase {

    @Test
    public void photosBeforeUseStartTheRental() throws Exception {
        // Order …004 opens the photo screen.
        UpdataCarPhotoActivity photos = (UpdataCarPhotoActivity) openOrder("宝马3系 2021款");
        assertEquals("100000000000000004", photos.getIntent().getStringExtra("OrderNo"));
        takePhotos(photos, R.id.before, R.id.after, R.id.left, R.id.right);
        click(photos, R.id.update);
        // Only four of the five slots are filled, so the submit is refused before any request.
        assertEquals("资料未完善，请检查", ShadowToast.getTextOfLatestToast());

        // The fifth photo arrives at a recreated screen, so the four earlier photos must survive
        // recreation; the request checked at the end holds all 5 images.
        UpdataCarPhotoActivity again = takePhoto(photos, R.id.in, true); // recreated while the camera is open
        click(again, R.id.update);
        waitFor(() -> server.orderStatus("100000000000000004") == 5);
        // Once the server has moved the order to 5, a second submit is refused with the server's
        // own toast, and the success toast has already been shown.
        click(again, R.id.update); // tapped twice: the second submit is refused
        waitForToast("该订单已取车");
        assertTrue(ShadowToast.showedToast("取车成功，祝您用车愉快"));
        assertTrue(again.isFinishing());
        assertEquals(5, (int) server.orderStatus("100000000000000004"));
        assertEquals(5, ((SubmitImageBeforeUseCarReq) field(again, "useCarReq")).ImageList.size());
    }

    @Test
    public void commandsGoOverTheCarsBluetoothOnceConnectedElseThroughTheServer() {
        // Gives the screen a Bluetooth LE adapter that is switched on, plus a scan that finds a
        // box with the order's Bluetooth name, so the screen starts connecting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice box = adapter.getRemoteDevice("0C:61:CF:00:00:01");
        shadowOf(box).setName("MC-BT-0001"); // the order's OdbData.BluetoothName
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(box, null, -60, 0));
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        // Every media file reports a length of 500 ms, and each created player is collected so the
        // sound after a command can be checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));

        BlueToothActivity use = (BlueToothActivity) openOrder(CAR_IN_USE);
        waitFor(() -> text(use, R.id.bleState).equals("正在连接车辆蓝牙…"));
        click(use, R.id.findCar);
        assertEquals("您确定要寻车吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        confirm(); // not connected yet: through the server
        waitForToast("发送指令成功");
        // The server recorded command 1009 for car 1.
        assertEquals("1009", server.lastCarCommand("1"));
        assertTrue(text(use, R.id.lastCommand).startsWith("最近指令：寻车 已发送"));

        // The screen opened a GATT connection on the box. Giving that connection the write service
        // and characteristic from BaseConstant, then reporting it connected, lets the screen write
        // commands directly.
        BluetoothGatt gatt = shadowOf(box).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(BaseConstant.UUID_WRITE_SERVICE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(BaseConstant.UUID_WRITE),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(box).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        waitFor(() -> text(use, R.id.bleState).equals("蓝牙已连接：MC-BT-0001"));
        // Reset so that the next wait cannot match the earlier success toast.
        ShadowToast.reset();
        click(use, R.id.doorOpen);
        confirm();
        waitForToast("发送指令成功");
        // Door open is written over GATT as unlockCar. The server still holds the earlier 1009, so
        // it received nothing for this command.
        assertArrayEquals(BaseConstant.unlockCar, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals("1009", server.lastCarCommand("1"));
        assertTrue(text(use, R.id.lastCommand).startsWith("最近指令：开门 已发送"));
        // Two players have been created and the second has started.
        waitFor(() -> sounds.size() == 2 && sounds.get(1).getState() == ShadowMediaPlayer.State.STARTED);
    }

    @Test
    public void remoteControlSendsThroughTheServerAndRenewalMovesTheEndTime() throws Exception {
        BlueToothActivity use = (BlueToothActivity) openOrder(CAR_IN_USE);
        // A RentTime longer than 20 characters means the rental period has loaded. After its
        // prefix, the text splits at " 至 " into start and end.
        waitFor(() -> text(use, R.id.RentTime).length() > 20);
        String[] rent = text(use, R.id.RentTime).substring("用车时间：".length()).split(" 至 ");
        click(use, R.id.remoteControl);
        ControlCarActivity control = (ControlCarActivity) next(use);
        // The voltage reading appearing means the car status has loaded.
        waitFor(() -> text(control, R.id.Speed).equals("电压(v)：  12.6"));
        assertEquals("您的租用时间还剩", text(control, R.id.LeftTimeTxt));
        assertTrue(text(control, R.id.LeftTime).contains("小时"));
        click(control, R.id.command1003);
        confirm();
        waitForToast("发送指令成功");
        assertEquals("1003", server.lastCarCommand("1"));

        // Renewal is tapped only once the screen holds its loaded car in carBean.
        waitFor(() -> field(control, "carBean") != null);
        click(control, R.id.renewCar);
        RenewOrderActivity renew = (RenewOrderActivity) next(control);
        // Opening renewal closes the control screen.
        assertTrue(control.isFinishing());
        assertEquals(IN_USE, renew.getIntent().getStringExtra("OrderNo"));
        assertEquals(CAR_IN_USE, text(renew, R.id.Name));
        type(renew, R.id.getCarData, rent[0]);
        type(renew, R.id.returnCarData, rent[1]);
        click(renew, R.id.SubmitCarOrder);
        // Keeping the old end time is refused, because the new end must be later.
        waitForToast("续租后的还车时间需晚于" + rent[1]);
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // Two hours after the old end, in the same minute format: an end of 10:00 becomes 12:00.
        String later = minute.format(minute.parse(rent[1]).getTime() + 2 * 3600 * 1000L);
        type(renew, R.id.returnCarData, later);
        click(renew, R.id.SubmitCarOrder);
        waitFor(renew::isFinishing);
        // The renew screen finishes with result code 2.
        assertEquals(2, shadowOf(renew).getResultCode());
        // Restarting the in-use screen reloads the order, so its period now ends at the new time.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(use); // back on the in-use screen
        waitFor(() -> text(use, R.id.RentTime).endsWith(" 至 " + later));
    }

    @Test
    public void remoteControlWithNoTimeLeftLetsGoOfItsRunnableWhenClosed() {
        login();
        // The controller is kept so that the test can close the screen itself.
        ActivityController<ControlCarActivity> c = Robolectric.buildActivity(ControlCarActivity.class,
                new Intent().putExtra("OrderNo", "100000000000000006")).setup(); // returned: no time left
        ControlCarActivity control = c.get();
        waitFor(() -> text(control, R.id.LeftTimeTxt).equals("您已超时用车"));
        c.pause().stop().destroy();
        // After destroy, the screen's handler must no longer have its runnable queued.
        assertFalse(((Handler) field(control, "handler")).hasCallbacks((Runnable) field(control, "runnable")));
    }

    @Test
    public void balanceWaysAnswerUnpaidUntilTheProviderReportsThePayment() {
        LastPayActivity pay = (LastPayActivity) openOrder("别克GL8 2019款");
        // 300.00 is the balance the server gives for this order.
        waitFor(() -> text(pay, R.id.price).equals("300.00元"));
        ((RadioButton) pay.findViewById(R.id.payFrom1)).setChecked(true);
        click(pay, R.id.pay); // WeChat is not installed: nothing happens
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ((RadioButton) pay.findViewById(R.id.payFrom2)).setChecked(true);
        click(pay, R.id.pay);
        waitForToast("支付失败");
        ((RadioButton) pay.findViewById(R.id.payFrom3)).setChecked(true);
        click(pay, R.id.pay);
        // The provider screen is started for a result; peek leaves it queued for
        // getNextStartedActivityForResult below.
        waitFor(() -> String.valueOf(shadowOf(pay).peekNextStartedActivityForResult().intent.getComponent()).contains("uppay"));
        ShadowActivity.IntentForResult union = shadowOf(pay).getNextStartedActivityForResult();
        // Started and left alone, the provider screen hands back an unpaid result. The pay screen
        // reports it as cancelled, and the order keeps status 9.
        Activity unionPay = start(com.unionpay.uppay.PayActivity.class, union.intent);
        shadowOf(pay).receiveResult(union.intent, shadowOf(unionPay).getResultCode(), shadowOf(unionPay).getResultIntent());
        assertEquals("用户取消了支付", message());
        assertEquals(9, (int) server.orderStatus("100000000000000009"));

        // the provider's paid result and its notify
        shadowOf(pay).receiveResult(union.intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        // A success result only shows the success dialog; the order moves to 10 only after the
        // notify.
        assertEquals("支付成功！", message());
        server.payNotifyTrade(union.intent.getStringExtra("tn"));
        assertEquals(10, (int) server.orderStatus("100000000000000009"));
        ((RadioButton) pay.findViewById(R.id.payFrom2)).setChecked(true);
        click(pay, R.id.pay); // Alipay again before the screen reloads: the server refuses and says why
        waitForToast("该订单当前无需支付");
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(pay); // back on this screen
        // Reloading finds the balance paid, so the screen finishes and opens the comment screen.
        waitFor(pay::isFinishing);
        assertTrue(next(pay) instanceof CommentActivity);
    }

    @Test
    public void commentNeedsItsTextAndFinishesTheOrderAndMyCommentsReopenIt() {
        // Order …010 opens the comment screen.
        CommentActivity comment = (CommentActivity) openOrder("大众捷达 2019款");
        waitFor(() -> text(comment, R.id.Name).equals("大众捷达 2019款"));
        click(comment, R.id.submit);
        // Without text, the comment is refused before any request.
        assertEquals("请输入您对车辆的评价", ShadowToast.getTextOfLatestToast());
        ((RatingBar) comment.findViewById(R.id.star)).setRating(4);
        type(comment, R.id.content, "车况很好，取还方便");
        click(comment, R.id.submit);
        waitForToast("评价成功，感谢您的反馈");
        assertTrue(comment.isFinishing());
        // A sent comment moves the order to 11.
        assertEquals(11, (int) server.orderStatus("100000000000000010"));

        ((RadioButton) main.findViewById(R.id.user)).setChecked(true);
        // The user tab builds its view after the switch, so its order entry is tapped only once it
        // exists.
        waitFor(() -> main.findViewById(R.id.orderLayout) != null);
        click(main, R.id.orderLayout);
        CommentListActivity mine = (CommentListActivity) next(main);
        // The row in the comment list is found by the comment's text.
        Activity reopened = tapRow(mine, mine.findViewById(R.id.xRecyclerView), "车况很好，取还方便");
        assertTrue(reopened instanceof CommentActivity);
        assertEquals("100000000000000010", reopened.getIntent().getStringExtra("OrderNo"));
        waitFor(reopened::isFinishing); // commented already: the details open instead
        // Since this order is already commented, the comment screen opens the order details
        // instead.
        assertTrue(next(reopened) instanceof OrderDetailsActivity);
    }

    /**
     * Reads the message of the latest dialog from the platform's alert layout.
     */
    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
