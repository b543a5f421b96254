/*
 * Drives the return-at-pickup-place flow against the test server: the return screen, the map
 * screen with its parking dialog, and the return-photo screen, ending on the order details with a
 * balance due. One test shows that the same-place return is refused while the order detail, which
 * supplies the pickup address, has not yet arrived. Another recreates the photo screen while the
 * camera is open and checks that all five photos survive and that only the first submit is
 * accepted.
 */
package com.fenvimex.microcar;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fenvimex.microcar.order.BlueToothActivity;
import com.fenvimex.microcar.order.OrderDetailsActivity;
import com.fenvimex.microcar.rent.ReturnCarActivity;
import com.fenvimex.microcar.rent.ReturnCarMapActivity;
import com.fenvimex.microcar.rent.UpdataCarPhotoAfterActivity;
import com.fenvimex.microcar.requestbean.SumbitImageAfterUseCarReq;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Returning the car where it was taken (a server of its own: the order leaves use). */
public class UseCarReturnHereTest extends UseCarBase {

    @Test
    public void returnAtThePickupPlaceThenPhotosLeaveTheBalanceDue() throws Exception {
        BlueToothActivity use = (BlueToothActivity) openOrder(CAR_IN_USE);
        waitFor(() -> text(use, R.id.Name).equals(CAR_IN_USE));
        click(use, R.id.returnCar);
        ReturnCarActivity ret = (ReturnCarActivity) next(use);
        // The pickup address comes from the order detail; the same-place return needs it, so the
        // test waits for it first.
        waitFor(() -> text(ret, R.id.address2).equals("杭州市西湖区文三路 100 号 B1 停车场"));
        click(ret, R.id.thisReturn);
        ReturnCarMapActivity map = (ReturnCarMapActivity) next(ret);
        assertEquals("原地还车", text(map, R.id.title));
        // Tapping arrive opens a dialog whose parking field is filled in directly before it is
        // confirmed.
        click(map, R.id.arrive);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.parking)).setText("B1-018");
        confirm();
        waitFor(map::isFinishing);
        // Once the dialog is confirmed, the server reports the order at status 6 and the map
        // screen finishes.
        assertEquals(6, (int) server.orderStatus(IN_USE));

        UpdataCarPhotoAfterActivity photos = (UpdataCarPhotoAfterActivity) next(map);
        assertEquals(IN_USE, photos.getIntent().getStringExtra("OrderNo"));
        // The default is true, so this only passes when the extra is present and false.
        assertFalse(photos.getIntent().getBooleanExtra("ElsePlaceReturn", true));
        takePhotos(photos, R.id.before, R.id.after, R.id.left, R.id.right, R.id.in);
        click(photos, R.id.update);
        waitFor(photos::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().matches("还车成功，请支付\\d+\\.\\d\\d元"));
        assertEquals(9, (int) server.orderStatus(IN_USE));
        // Once the photos are accepted, the photo screen opens the details of the same order.
        Activity details = next(photos);
        assertTrue(details instanceof OrderDetailsActivity);
        assertEquals(IN_USE, details.getIntent().getStringExtra("OrderNo"));
    }

    @Test
    public void samePlaceReturnBeforeTheOrderDetailArrivesKeepsTheScreen() {
        login();
        // The screen is built by hand and the looper is not idled, so the tap below comes before
        // the order detail is delivered.
        ActivityController<ReturnCarActivity> c = Robolectric.buildActivity(ReturnCarActivity.class,
                new Intent().putExtra("OrderNo", IN_USE)).create().start().resume(); // its detail not delivered yet
        c.get().findViewById(R.id.thisReturn).performClick();
        assertEquals("暂未获取到取车地点，请稍后再试", ShadowToast.getTextOfLatestToast());
        // The screen stays open so the user can tap again once the address has arrived.
        assertFalse(c.get().isFinishing());
        c.visible().pause().stop().destroy(); // shown now, so ButterKnife lets later taps through again
    }

    @Test
    public void returnPhotosOutliveARecreatedScreenAndGoOncePerSubmit() throws Exception {
        // For this car, opening the order leads straight to the return-photo screen.
        UpdataCarPhotoAfterActivity photos = (UpdataCarPhotoAfterActivity) openOrder("大众途观L 2020款");
        takePhotos(photos, R.id.before, R.id.after, R.id.left, R.id.right);
        // Four photos are taken before the recreation and one after; the final size check shows
        // the earlier four were kept.
        UpdataCarPhotoAfterActivity again = takePhoto(photos, R.id.in, true); // recreated while the camera is open
        click(again, R.id.update);
        // The test waits until the first submit has changed the order status, so the second tap
        // meets the new status.
        waitFor(() -> server.orderStatus("100000000000000006") != 6);
        click(again, R.id.update); // tapped twice: the second submit is refused
        waitForToast("当前订单状态不能上传还车照片");
        assertTrue(again.isFinishing());
        // Exactly five images, one per slot, remain in the recreated screen's request.
        assertEquals(5, ((SumbitImageAfterUseCarReq) field(again, "req")).ImageList.size());
    }
}
