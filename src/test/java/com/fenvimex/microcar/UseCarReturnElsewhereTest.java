/*
 * Drives the return-elsewhere flow end to end against the test server, from the in-use screen
 * through the return screen, the other-place screen and the place search to the return-photo
 * screen. Along the way it checks toasts, the fields of the submit request and the order status
 * the server reports. The other-place screen refuses to submit until a place is picked, and the
 * place photo must reach req.EnvironmentImage before the submit, so the steps run in that order.
 * The second test recreates the other-place screen while the camera is open and checks that the
 * upload still lands in the new instance's request.
 */
package com.fenvimex.microcar;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;

import com.fenvimex.microcar.order.BlueToothActivity;
import com.fenvimex.microcar.rent.RerurnCarOtherActivity;
import com.fenvimex.microcar.rent.ReturnCarActivity;
import com.fenvimex.microcar.rent.TackCarPlaceActivity;
import com.fenvimex.microcar.rent.UpdataCarPhotoAfterActivity;
import com.fenvimex.microcar.requestbean.SumbitReturnCarAddressReq;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Returning the car elsewhere (a server of its own: the order leaves use). */
public class UseCarReturnElsewhereTest extends UseCarBase {

    @Test
    public void returnElsewhereNeedsAPlaceThenPhotosLeaveTheBalanceDue() throws Exception {
        BlueToothActivity use = (BlueToothActivity) openOrder(CAR_IN_USE);
        // The in-use screen fills from the server asynchronously, so the test waits for the car
        // name before tapping return.
        waitFor(() -> text(use, R.id.Name).equals(CAR_IN_USE));
        click(use, R.id.returnCar);
        ReturnCarActivity ret = (ReturnCarActivity) next(use);
        // The parking number typed here must carry over to the other-place screen and later end up
        // in req.ParkingNo.
        type(ret, R.id.num, "B2-066");
        click(ret, R.id.otherReturn);
        RerurnCarOtherActivity other = (RerurnCarOtherActivity) next(ret);
        assertEquals("B2-066", text(other, R.id.num));
        // Submitting before a place is chosen is refused locally with a toast.
        click(other, R.id.thisReturn);
        assertEquals("请选择地点", ShadowToast.getTextOfLatestToast());

        click(other, R.id.pickAddress);
        TackCarPlaceActivity place = (TackCarPlaceActivity) next(other);
        type(place, R.id.tackCar, "杭州东站");
        ListView tips = place.findViewById(R.id.list);
        // The search tips arrive asynchronously; clicking row 0 before the adapter has rows would
        // click nothing.
        waitFor(() -> tips.getAdapter().getCount() > 0);
        tips.performItemClick(null, 0, 0);
        assertTrue(place.isFinishing());
        // The place screen's result is handed back to the other-place screen by hand, so the
        // address it chose is delivered as onActivityResult would deliver it.
        shadowOf(other).receiveResult(place.getIntent(), shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
        assertEquals("浙江省杭州市上城区杭州东站", text(other, R.id.address));
        takePhotos(other, R.id.picLayout);
        // The private request object is read by reflection so the test can check what will be
        // submitted.
        SumbitReturnCarAddressReq req = (SumbitReturnCarAddressReq) field(other, "req");
        waitFor(() -> req.EnvironmentImage != null); // the photo of the place is uploaded
        click(other, R.id.thisReturn);
        waitForToast("还车地点已提交，请上传还车照片");
        assertTrue(other.isFinishing());
        assertEquals("B2-066", req.ParkingNo);
        // After the place is submitted the server reports the order at status 71.
        assertEquals(71, (int) server.orderStatus(IN_USE));

        // back on the in-use screen, the order moves on to the return photos
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(use);
        // Restarting the in-use screen makes it re-read the order, and the new status moves it on
        // to the return-photo screen, finishing itself.
        waitFor(use::isFinishing);
        UpdataCarPhotoAfterActivity photos = (UpdataCarPhotoAfterActivity) next(use);
        takePhotos(photos, R.id.before, R.id.after, R.id.left, R.id.right, R.id.in);
        click(photos, R.id.update);
        waitFor(photos::isFinishing);
        // The amount due depends on the order, so only its form is checked: digits, a point and
        // two decimals.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("还车成功，请支付\\d+\\.\\d\\d元"));
        assertEquals(9, (int) server.orderStatus(IN_USE));
    }

    @Test
    public void thePlacePhotoIsUploadedAfterTheScreenWasRecreatedWhileTheCameraWasOpen() throws Exception {
        // Permissions are granted first so taking the photo does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        login();
        RerurnCarOtherActivity other = start(RerurnCarOtherActivity.class, new Intent().putExtra("OrderNo", IN_USE));
        // takePhoto with true hands back the recreated screen; the upload must land in that
        // instance's req, not in the one that was destroyed.
        RerurnCarOtherActivity again = takePhoto(other, R.id.picLayout, true);
        SumbitReturnCarAddressReq req = (SumbitReturnCarAddressReq) field(again, "req");
        waitFor(() -> req.EnvironmentImage != null);
    }
}
