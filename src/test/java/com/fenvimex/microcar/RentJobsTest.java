/*
 * Drives the rental screens end to end with Robolectric against the server that ServerTest starts.
 * The tests cover booking by brand, place and times, renting a listed car, paying deposits three
 * ways, cancelling, and the refusals for unverified renters and badly filled forms. Every test
 * logs in first. It then moves from screen to screen by starting whatever activity the current one
 * asked for (next), and hands finished screens' results back by hand (returnResult). Times are set
 * on the TimePickerView dialogs at whole days ahead of now, and outcomes are checked both on
 * screen and in the server's order records.
 */
package com.fenvimex.microcar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.appyvet.rangebar.RangeBar;
import com.bigkoo.pickerview.TimePickerView;
import com.fenvimex.microcar.db.GetCityListDao;
import com.fenvimex.microcar.rent.BookCarActivity;
import com.fenvimex.microcar.rent.BrandActivity;
import com.fenvimex.microcar.rent.CarDetailsActivity;
import com.fenvimex.microcar.rent.CarModeActivity;
import com.fenvimex.microcar.rent.PayActivity;
import com.fenvimex.microcar.rent.PayModeActivity;
import com.fenvimex.microcar.rent.SubmitCarOrderActivity;
import com.fenvimex.microcar.rent.TackCarPlaceActivity;
import com.fenvimex.microcar.rent.UpdataCarPhotoActivity;
import com.fenvimex.microcar.responbean.GetCityListRsp;
import com.fenvimex.microcar.user.LoginActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Book by criteria, rent a car, pay the deposits and cancel. */
public class RentJobsTest extends ServerTest {
    /**
     * Milliseconds: HOUR is 3,600,000 and DAY 86,400,000. They build the rental start and return
     * times below.
     */
    private static final long HOUR = 3600000L, DAY = 24 * HOUR;

    @Test
    public void bookByCriteriaOpensPaymentForTheArrangedCar() {
        // The login activity is kept only as a Context for the city database.
        Activity login = login();
        GetCityListRsp.CityReturnDataBean hangzhou = new GetCityListRsp.CityReturnDataBean();
        hangzhou.CityName = "杭州";
        // Storing a city before MainActivity starts gives the place search below a city to search
        // in; the form test, which stores none, gets the screen's fallback instead.
        new GetCityListDao(login).createOrUpdateCity(hangzhou);
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.yuyue);
        BookCarActivity book = (BookCarActivity) next(main);

        click(book, R.id.chexing);
        BrandActivity brand = (BrandActivity) next(book);
        // Waits for the brand list to fill from the server before typing the search.
        waitFor(() -> ((ListView) brand.findViewById(R.id.list_view)).getCount() > 0);
        type(brand, R.id.search, "丰田");
        ListView found = brand.findViewById(R.id.searchResult);
        // A click with a null view on position 0 picks the first search result, and the brand
        // screen then asks for the model list.
        found.performItemClick(null, 0, 0);
        CarModeActivity model = (CarModeActivity) next(brand);
        ListView models = model.findViewById(R.id.list);
        waitFor(() -> models.getCount() > 0);
        models.performItemClick(null, 0, 0);
        // Results go back innermost first: the model pick reaches the brand screen, whose own
        // result then reaches the booking form, which shows brand and model separated by a tab.
        returnResult(brand, model);
        returnResult(book, brand);
        assertEquals("丰田\t卡罗拉", text(book, R.id.CarModelName));

        click(book, R.id.bookCarLocation);
        TackCarPlaceActivity place = (TackCarPlaceActivity) next(book);
        type(place, R.id.tackCar, "西湖");
        ListView tips = place.findViewById(R.id.list);
        waitFor(() -> tips.getCount() > 0);
        tips.performItemClick(null, 0, 0);
        returnResult(book, place);
        assertEquals("浙江省杭州市拱墅区西湖文化广场", text(book, R.id.bookCarLocation));

        // Integer division floors the current time to whole days since the epoch (midnight UTC),
        // then adds three. At 10 hours into day 19000, start is exactly 19003 × DAY, and the
        // return is five hours after that.
        long start = (System.currentTimeMillis() / DAY + 3) * DAY;
        pickTime(book, R.id.bookCarData, start);
        pickTime(book, R.id.returnCarData, start + 5 * HOUR);
        ((RadioButton) book.findViewById(R.id.dang2)).setChecked(true);
        ((Switch) book.findViewById(R.id.otherReturn)).setChecked(true);
        ((RangeBar) book.findViewById(R.id.rangebar)).setRangePinsByValue(10, 50);
        // With the pins at 10 and 50, the left label shows the lower price bound.
        assertEquals("10元", text(book, R.id.left));
        click(book, R.id.rent);
        // The form finishes only once the server has accepted the booking, and only then has it
        // asked for the payment-mode screen.
        waitFor(book::isFinishing);

        PayModeActivity mode = (PayModeActivity) next(book);
        // The order number travels in PayModeActivity.DataExtra. It must be one of the member's
        // orders on the server and have status 2 there.
        String orderNo = mode.getIntent().getStringExtra(PayModeActivity.DataExtra);
        assertTrue(server.orderNumbers(MOBILE).contains(orderNo));
        assertEquals(2, (int) server.orderStatus(orderNo));
        // The toast names the car that the server arranged.
        assertEquals("预约成功，已为您安排丰田卡罗拉 2021款", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rentACarOpensPaymentOfTheNewOrder() {
        login();
        // Car 5 is a seeded car; the price label starting with ¥ shows that its details have
        // loaded.
        CarDetailsActivity details = start(CarDetailsActivity.class, new Intent().putExtra("CarID", "5"));
        waitFor(() -> text(details, R.id.RentPrice).startsWith("¥"));
        click(details, R.id.rent);
        waitFor(details::isFinishing);
        SubmitCarOrderActivity submit = (SubmitCarOrderActivity) next(details);
        // The balance row becomes visible once the order form has loaded its data; texts then
        // gathers every visible label so the car name can be found.
        waitFor(() -> submit.findViewById(R.id.balanceLayout).isShown());
        assertTrue(texts(submit.getWindow().getDecorView()).contains("别克GL8 2019款"));
        click(submit, R.id.getCarData);
        back(submit); // closes the picker, not the form
        // Neither is the picker still showing nor is the form closing, so the back key was taken
        // by the dialog alone.
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || submit.isFinishing());

        // Five days ahead at midnight UTC, with the return three hours later.
        long start = (System.currentTimeMillis() / DAY + 5) * DAY;
        pickTime(submit, R.id.getCarData, start);
        pickTime(submit, R.id.returnCarData, start + 3 * HOUR);
        ((Switch) submit.findViewById(R.id.otherReturn)).setChecked(true);
        click(submit, R.id.SubmitCarOrder);
        waitFor(submit::isFinishing);

        PayActivity pay = (PayActivity) next(submit);
        String orderNo = pay.getIntent().getStringExtra("OrderNo");
        List<String> mine = server.orderNumbers(MOBILE);
        // The new order is the last one the server lists for the member.
        assertEquals(mine.get(mine.size() - 1), orderNo);
        waitFor(() -> text(pay, R.id.PayRent).endsWith("元")); // the layout shows 支付租车押金 until the details arrive
        // 4000.00 is the rental deposit the server gives for this order.
        assertEquals("支付租车押金  4000.00元", text(pay, R.id.PayRent));
    }

    @Test
    public void payTheViolationDepositThenCancelAnUnpaidOrder() {
        login();
        // In this order the rental deposit is already paid, so the rent button is disabled and
        // only the violation deposit remains.
        String orderNo = "100000000000000003";
        PayActivity pay = start(PayActivity.class, new Intent().putExtra("OrderNo", orderNo));
        waitFor(() -> text(pay, R.id.PayRent).startsWith("已支付租车押金"));
        assertFalse(pay.findViewById(R.id.PayRent).isEnabled());
        click(pay, R.id.PayIllegalDepositPrice);
        PayModeActivity mode = (PayModeActivity) next(pay);

        // No WeChat app here: sendReq refuses, and the screen shows nothing and stays.
        int toasts = ShadowToast.shownToastCount();
        ((RadioButton) mode.findViewById(R.id.payFrom1)).setChecked(true);
        // With the first way chosen, the progress dialog closes without any toast, so the toast
        // count taken above must not change.
        click(mode, R.id.pay);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(toasts, ShadowToast.shownToastCount());
        // The real Alipay SDK answers at once within its 3-second repeat guard (5000), else it asks Alipay's hosts.
        assertTrue(SystemClock.elapsedRealtime() < 3000);
        ((RadioButton) mode.findViewById(R.id.payFrom2)).setChecked(true);
        // The second way answers with a failure toast.
        click(mode, R.id.pay);
        waitForToast("支付失败");
        // The UnionPay stand-in answers unpaid too.
        ((RadioButton) mode.findViewById(R.id.payFrom3)).setChecked(true);
        click(mode, R.id.pay);
        // peekNextStartedActivity leaves the intent queued, so next below still starts the payment
        // screen it names.
        waitFor(() -> shadowOf(mode).peekNextStartedActivity().getComponent().getClassName().startsWith("com.unionpay"));
        Activity unionPay = next(mode);
        // tn identifies the trade both to the server's payNotifyTrade and in the result data
        // handed back below.
        String tn = unionPay.getIntent().getStringExtra("tn");
        // This result carries no payment, so the pay-mode screen shows a cancel dialog and stays
        // open, and the order keeps status 3.
        returnResult(mode, unionPay);
        assertEquals("用户取消了支付", dialogMessage());
        assertFalse(mode.isFinishing());
        assertEquals(3, (int) server.orderStatus(orderNo));

        // The test acts as the provider: it tells the server and hands the screen a paid, signed result.
        server.payNotifyTrade(tn);
        // The result is matched to the intent that started the payment screen. It carries
        // pay_result success and result_data whose data string repeats the tn, and the pay-mode
        // screen finishes on it.
        shadowOf(mode).receiveResult(unionPay.getIntent(), Activity.RESULT_OK, new Intent().putExtra("pay_result", "success")
                .putExtra("result_data", "{\"sign\":\"c2lnbg==\",\"data\":\"pay_result=success&tn=" + tn + "\"}"));
        assertTrue(mode.isFinishing());
        // Pausing and resuming makes the deposit screen reload the order. With the order now at
        // status 4, it finishes and opens the photo screen for the same order number.
        resume(pay);
        waitFor(pay::isFinishing);
        assertEquals(4, (int) server.orderStatus(orderNo));
        Intent photos = shadowOf(pay).getNextStartedActivity();
        assertEquals(UpdataCarPhotoActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(orderNo, photos.getStringExtra("OrderNo"));

        // Order …002 is unpaid, so its rent button is enabled; rbt cancels the order and moves it
        // to status 12.
        PayActivity unpaid = start(PayActivity.class, new Intent().putExtra("OrderNo", "100000000000000002"));
        waitFor(() -> text(unpaid, R.id.PayIllegalDepositPrice).endsWith("元"));
        assertTrue(unpaid.findViewById(R.id.PayRent).isEnabled());
        click(unpaid, R.id.rbt);
        waitFor(unpaid::isFinishing);
        assertEquals("您的租车订单已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(12, (int) server.orderStatus("100000000000000002"));
    }

    @Test
    public void rentIsRefusedUntilTheRenterIsVerified() {
        // This member's details are not verified, so renting is refused with a toast.
        Activity login = logIn(start(LoginActivity.class, new Intent()), "13900139000", "654321");
        CarDetailsActivity details = loadedCar();
        click(details, R.id.rent);
        waitForToast("资料未认证");
        // Logs the first member out so that the login screen takes the next member.
        MyApp.getInstance().logout(login);

        // This member's verification is still under review.
        logIn(start(LoginActivity.class, new Intent()), "13700137000", "111111");
        details = loadedCar();
        click(details, R.id.rent);
        waitForToast("资料审核中");
        // After the server marks the review rejected, a tap on the same screen gives the rejection
        // toast, so each tap asks the server afresh.
        server.reviewRenterAuth("13700137000", false);
        click(details, R.id.rent);
        waitForToast("资料审核不通过");
        assertFalse(details.isFinishing());
    }

    @Test
    public void formsCheckPlaceAndTimesAndTheServerMayFindNoCar() {
        login();
        BookCarActivity book = start(BookCarActivity.class, new Intent());
        click(book, R.id.bookCarData);
        back(book); // closes the picker, not the form
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || book.isFinishing());
        // With nothing filled in, the place is checked first.
        click(book, R.id.rent);
        assertEquals("请选择取车地点", ShadowToast.getTextOfLatestToast());

        click(book, R.id.bookCarLocation);
        TackCarPlaceActivity place = (TackCarPlaceActivity) next(book);
        ListView tips = place.findViewById(R.id.list);
        type(place, R.id.tackCar, "南山"); // no stored city: the screen's fallback, Shenzhen
        // This search yields exactly one tip. The screen refuses it as too broad and keeps the
        // place screen open.
        waitFor(() -> tips.getCount() == 1);
        tips.performItemClick(null, 0, 0);
        assertEquals("该地点范围太大，请选择其它地点", ShadowToast.getTextOfLatestToast());
        assertFalse(place.isFinishing());
        type(place, R.id.tackCar, "深圳湾");
        // Waiting for a tip with a point means the list holds results for the new text, and the
        // screen accepts that tip.
        waitFor(() -> ((Tip) tips.getItemAtPosition(0)).getPoint() != null);
        tips.performItemClick(null, 0, 0);
        returnResult(book, place);

        long start = (System.currentTimeMillis() / DAY + 2) * DAY;
        pickTime(book, R.id.bookCarData, start);
        // Fifty minutes is 3,000,000 ms, below the one-hour minimum, so the form refuses before
        // sending any request.
        pickTime(book, R.id.returnCarData, start + 50 * 60000);
        click(book, R.id.rent);
        assertEquals("租车时间最少一个小时", ShadowToast.getTextOfLatestToast());
        // Two hours passes the time check.
        pickTime(book, R.id.returnCarData, start + 2 * HOUR);
        ((RangeBar) book.findViewById(R.id.rangebar)).setRangePinsByValue(0, 10);
        click(book, R.id.rent);
        waitForToast("暂无符合条件的车辆，请调整条件");
        assertFalse(book.isFinishing());
    }

    /**
     * Opens seeded car 5 and waits until its rent price has loaded.
     */
    private CarDetailsActivity loadedCar() {
        CarDetailsActivity details = start(CarDetailsActivity.class, new Intent().putExtra("CarID", "5"));
        waitFor(() -> text(details, R.id.RentPrice).startsWith("¥"));
        return details;
    }

    /**
     * A pause followed by a resume runs the screen's onResume again, as when the user comes back
     * to it.
     */
    private void resume(Activity a) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    /**
     * Reads the message of the latest dialog, which must use the platform's alert layout with
     * android.R.id.message.
     */
    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The callee must already be finishing. Its result code and intent, matched to the intent that
     * started it, go to the caller's onActivityResult, and the main looper is then idled so the
     * caller's follow-up work runs.
     */
    private void returnResult(Activity caller, Activity callee) {
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Clicking the field opens the TimePickerView dialog. Setting the date and pressing the
     * positive button writes the time back to the field.
     */
    private void pickTime(Activity a, int id, long time) {
        click(a, id);
        TimePickerView picker = (TimePickerView) ShadowDialog.getLatestDialog();
        picker.setTime(new Date(time));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The back key, pressed and let go on the screen. */
    private static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
