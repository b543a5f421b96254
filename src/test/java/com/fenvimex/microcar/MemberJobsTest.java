/*
 * Robolectric tests that drive the app's order, wallet, cash-out, VIP, QR-code and invite screens
 * against the test server inherited from ServerTest, then check both what the screens show and
 * what the server recorded. Most tests call signIn first, then open a screen with start or by
 * clicking a tab row. The private helpers consume the started-activity queue one intent at a time,
 * so each assertion sees the intent caused by the step just before it. The tall h3000dp screen
 * lets every list row be laid out as a child view, which row relies on.
 */
package com.fenvimex.microcar;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.fenvimex.microcar.order.CommentActivity;
import com.fenvimex.microcar.order.OrderDetailsActivity;
import com.fenvimex.microcar.rent.PayActivity;
import com.fenvimex.microcar.rent.WebActivity;
import com.fenvimex.microcar.user.MyAccountActivity;
import com.fenvimex.microcar.user.MyQrCodeActivity;
import com.fenvimex.microcar.user.RecommendActivity;
import com.fenvimex.microcar.user.SubmitCashActivity;
import com.fenvimex.microcar.user.UpgradeVipActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Orders and the member's own pages. */
@Config(qualifiers = "h3000dp")
public class MemberJobsTest extends ServerTest {
    /**
     * Prefix of the seeded order numbers; each test appends a two-digit suffix that selects a
     * status. The mapping seen here is 02 for awaiting deposit, 03 for an order that goes to
     * payment, 10 for awaiting review and 11 for completed.
     */
    private static final String ORDER = "1000000000000000";

    /**
     * Rows are found by status text: 已完成 completed, 已取消 cancelled, 待付押金 awaiting deposit, 待评价
     * awaiting review.
     */
    @Test
    public void orderListShowsBadgesAndOpensTheScreenOfEachStatus() {
        signIn();
        MainActivity main = start(MainActivity.class, new Intent());
        RecyclerView list = tab(main, R.id.order).getView().findViewById(R.id.xRecyclerView);
        // The list fills asynchronously from the server, so nothing can be looked up until the
        // completed row is attached.
        waitFor(() -> row(list, "已完成") != null);
        // badge compares the drawable resource each row's status background was built from, not
        // its colour.
        assertEquals(R.drawable.order_item_blue, badge(row(list, "已完成")));
        assertEquals(R.drawable.order_item_gray, badge(row(list, "已取消")));
        assertEquals(R.drawable.order_item_red, badge(row(list, "待付押金")));

        assertTrue(row(list, "待付押金").performClick());
        // Each click must open a different screen carrying that row's order number in the OrderNo
        // extra.
        assertOpened(main, PayActivity.class, ORDER + "02");
        assertTrue(row(list, "待评价").performClick());
        assertOpened(main, CommentActivity.class, ORDER + "10");
        assertTrue(row(list, "已完成").performClick());
        Intent details = assertOpened(main, OrderDetailsActivity.class, ORDER + "11");

        // Starts the details screen with the very intent the list produced, so the extras the list
        // set are what the screen receives.
        Activity done = start(OrderDetailsActivity.class, details);
        // 评价完成，订单结束 means the review is done and the order has ended; it comes from the server and
        // arrives late.
        waitFor(() -> texts(done.findViewById(R.id.list)).contains("评价完成，订单结束"));
        String shown = texts(done.getWindow().getDecorView());
        assertTrue(shown, shown.contains("我的订单") && shown.contains("订单编号：" + ORDER + "11"));
        // A completed order stays on its details page with the pay button hidden. Orders 10 and 03
        // below instead finish the details screen and forward on.
        assertFalse(done.isFinishing());
        assertEquals(View.GONE, done.findViewById(R.id.pay).getVisibility());
    }

    @Test
    public void theOrderListAsksForAPageThatFailedAgain() {
        signIn();
        MainActivity main = start(MainActivity.class, new Intent());
        XRecyclerView list = tab(main, R.id.order).getView().findViewById(R.id.xRecyclerView);
        waitFor(() -> row(list, "已完成") != null);
        // The 2 is the value the inherited helper reports for the GetCarOrderList call after a
        // load-more that met a network error.
        assertEquals(2, loadMoreAfterANetworkError(list, "GetCarOrderList"));
    }

    @Test
    public void orderDetailsRouteOnAndTheCommentButtonOpensTheCommentScreen() {
        signIn();
        // Order 10 is awaiting review: the details screen finishes itself and forwards to the
        // comment screen.
        Activity toComment = details(ORDER + "10");
        waitFor(toComment::isFinishing);
        assertOpened(toComment, CommentActivity.class, ORDER + "10");
        // The screen is finishing but its pay button is still visible, and a click on it must open
        // the comment screen a second time.
        assertEquals(View.VISIBLE, toComment.findViewById(R.id.pay).getVisibility());
        click(toComment, R.id.pay);
        assertOpened(toComment, CommentActivity.class, ORDER + "10");

        Activity toPay = details(ORDER + "03");
        waitFor(toPay::isFinishing);
        assertOpened(toPay, PayActivity.class, ORDER + "03");
    }

    @Test
    public void theOrderListWaitsForALoginAndRefreshesOnResume() {
        // Built without signing in, so the order tab has no rows yet.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = tab(c.get(), R.id.order).getView().findViewById(R.id.xRecyclerView);
        assertNull(row(list, "已完成"));
        // Signing in between pause and resume shows that the list reloads on resume, not only when
        // it is first created.
        c.pause();
        signIn();
        c.resume();
        waitFor(() -> row(list, "已完成") != null);
        // Runs the controller through the rest of its lifecycle so teardown with a loaded list is
        // exercised too.
        c.pause().stop().destroy();
    }

    @Test
    public void customerServiceDialsTheContactPhoneAndInfoPagesOpen() {
        signIn();
        // With the permission already granted, each call button must dial at once rather than ask;
        // the next test covers the asking path.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        MainActivity main = start(MainActivity.class, new Intent());
        // Three buttons on three screens (msg on the main screen, kefu on the user tab, rbt on
        // order details) must all dial the same number.
        click(main, R.id.msg);
        assertDialed(main);
        Fragment user = tab(main, R.id.user);
        assertTrue(user.getView().findViewById(R.id.kefu).performClick());
        assertDialed(main);
        Activity details = details(ORDER + "11");
        click(details, R.id.rbt);
        assertDialed(details);

        // The credit and tips rows open the shared web screen, which takes its title from Name and
        // its page from Url on the test server.
        assertTrue(user.getView().findViewById(R.id.creditLayout).performClick());
        Intent credit = startedBy(main);
        assertEquals(WebActivity.class.getName(), credit.getComponent().getClassName());
        assertEquals("会员信用值", credit.getStringExtra("Name"));
        assertEquals(server.baseUrl() + "/files/credit.html", credit.getStringExtra("Url"));
        assertTrue(user.getView().findViewById(R.id.tipsLayout).performClick());
        Intent tips = startedBy(main);
        assertEquals("租客须知", tips.getStringExtra("Name"));
        assertEquals(server.baseUrl() + "/files/tips.html", tips.getStringExtra("Url"));
    }

    @Test
    public void theCallWaitsForThePermissionTheUserGrants() {
        signIn();
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.msg);
        // A denial must start nothing, so the next started-activity entry is null; only a second
        // click that is then granted dials.
        answerPermission(main, PackageManager.PERMISSION_DENIED);
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        click(main, R.id.msg);
        answerPermission(main, PackageManager.PERMISSION_GRANTED);
        assertDialed(main);
    }

    @Test
    public void walletShowsIncomeAndRecordsAndCashOutDrawsFromTheBalance() {
        signIn();
        MainActivity main = start(MainActivity.class, new Intent());
        assertTrue(tab(main, R.id.user).getView().findViewById(R.id.accountLayout).performClick());
        MyAccountActivity wallet = (MyAccountActivity) next(main);
        // The balance is read from the server rather than hard-coded, so the test holds whatever
        // earlier tests left.
        String before = server.memberBalance(MOBILE);
        waitFor(() -> text(wallet, R.id.Balance).equals(before));
        // Income before today is the seed's 1000 + 10; today's is at least the seed's 10.
        double today = Double.parseDouble(text(wallet, R.id.times));
        // Example: with a total income of 1020 and today's 10, the difference is 1010; the
        // tolerance absorbs rounding in the parsed text.
        assertEquals(1010, Double.parseDouble(text(wallet, R.id.pay)) - today, 0.001);
        assertTrue(today >= 10);
        assertTrue(texts(wallet.findViewById(R.id.xRecyclerView)).contains("邀请好友注册奖励"));

        click(wallet, R.id.cashApply);
        SubmitCashActivity cash = (SubmitCashActivity) next(wallet);
        waitFor(() -> text(cash, R.id.cash).equals("您当前最多可提现" + before + "元。"));
        // The all-cash button copies the full balance into the amount field, and typing 20 then
        // replaces it.
        click(cash, R.id.allCash);
        assertEquals(before, text(cash, R.id.ApplyMoney));
        type(cash, R.id.ApplyMoney, "20");
        click(cash, R.id.BankType);
        // Index 1 in the bank list dialog is 中国建设银行 (China Construction Bank), as the next
        // assertion checks.
        pickBank(1);
        assertEquals("中国建设银行", text(cash, R.id.BankType));
        type(cash, R.id.BankNo, "6217000010001234");
        type(cash, R.id.RealName, "张明");
        click(cash, R.id.submit);
        waitForToast("提现申请已提交，预计1-3个工作日到账");
        String after = server.memberBalance(MOBILE);
        // The server must have taken exactly the 20 requested off the balance.
        assertEquals(Double.parseDouble(before) - 20, Double.parseDouble(after), 0.001);

        MyAccountActivity again = start(MyAccountActivity.class, new Intent());
        waitFor(() -> text(again, R.id.Balance).equals(after));
        // A freshly started wallet must list the withdrawal with the bank, the card's last four
        // digits 1234 and the name typed.
        assertTrue(texts(again.findViewById(R.id.xRecyclerView)).contains("提现申请（中国建设银行 尾号1234，张明）"));
    }

    @Test
    public void theWalletAsksForARecordPageThatFailedAgain() {
        signIn();
        MyAccountActivity wallet = start(MyAccountActivity.class, new Intent());
        XRecyclerView list = wallet.findViewById(R.id.xRecyclerView);
        waitFor(() -> texts(list).contains("邀请好友注册奖励"));
        // Same load-more retry check as the order list, for the wallet's record endpoint.
        assertEquals(2, loadMoreAfterANetworkError(list, "GetMemberAccountList"));
    }

    @Test
    public void cashOutNeedsEveryFieldAndNoMoreThanTheBalance() {
        signIn();
        SubmitCashActivity cash = start(SubmitCashActivity.class, new Intent());
        waitFor(() -> text(cash, R.id.cash).length() > 0);
        // Submitting with every field empty must be refused with 请填写完信息 (fill in all the
        // information).
        click(cash, R.id.submit);
        waitForToast("请填写完信息");
        click(cash, R.id.BankType);
        pickBank(0);
        type(cash, R.id.BankNo, "6217000010001234");
        type(cash, R.id.RealName, "张明");
        // 99999 exceeds any seeded balance; the refusal message quotes the server's current
        // balance.
        type(cash, R.id.ApplyMoney, "99999");
        click(cash, R.id.submit);
        waitForToast("提现金额超过可提现余额" + server.memberBalance(MOBILE) + "元");
    }

    @Test
    public void vipUpgradeOrdersTheChosenLevelAndOpensTheYeePayPage() {
        signIn();
        MainActivity main = start(MainActivity.class, new Intent());
        assertTrue(tab(main, R.id.user).getView().findViewById(R.id.uplevelLayout).performClick());
        UpgradeVipActivity vip = (UpgradeVipActivity) next(main);
        GridView grid = vip.findViewById(R.id.grid);
        // The grid is filled by the server with four levels; clicks before that would hit missing
        // children.
        waitFor(() -> grid.getAdapter().getCount() == 4);
        click(vip, R.id.chongzhi);
        waitForToast("请先选择会员等级");
        // Position 0 is below the member's current level and is refused; position 3 is accepted
        // and priced at 1000.00.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        waitForToast("您不能选择低于当前等级");
        grid.performItemClick(grid.getChildAt(3), 3, 0);
        assertEquals("1000.00", text(vip, R.id.money));
        ((RadioButton) vip.findViewById(R.id.payFrom1)).setChecked(true);
        click(vip, R.id.chongzhi);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ((RadioButton) vip.findViewById(R.id.payFrom2)).setChecked(true);
        click(vip, R.id.chongzhi);
        waitForToast("支付失败");
        ((RadioButton) vip.findViewById(R.id.payFrom3)).setChecked(true);
        click(vip, R.id.chongzhi);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        WebActivity page = (WebActivity) next(vip);
        assertEquals("易宝支付", text(page, R.id.title));
        String url = Shadows.shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "/pay/yeepay?trade="));

        // The pay page is the provider's: its notice raises the level.
        server.payNotifyTrade(url.substring(url.indexOf('=') + 1));
        // Grid position 3 corresponds to level id 4 on the server.
        assertEquals("4", server.memberLevelId(MOBILE));
    }

    @Test
    public void myQrCodeAndTheMembersInvitedWithMyNumber() throws Exception {
        signIn();
        MainActivity main = start(MainActivity.class, new Intent());
        Fragment user = tab(main, R.id.user);
        assertTrue(user.getView().findViewById(R.id.myQrcode).performClick());
        MyQrCodeActivity qr = (MyQrCodeActivity) next(main);
        ImageView code = qr.findViewById(R.id.myQrcode);
        // Glide fades the loaded image in over the placeholder.
        waitFor(() -> code.getDrawable() instanceof TransitionDrawable);
        // Layer 1 of the transition is the image Glide loaded, rather than the placeholder.
        assertTrue(((TransitionDrawable) code.getDrawable()).getDrawable(1) instanceof GlideDrawable);
        // The address Glide loaded serves the QR code of this member's invite link.
        BufferedImage img = ImageIO.read(new URL((String) field(code.getTag(), "model")));
        // getRGB returns packed ARGB ints row by row with a scan width equal to the image width,
        // the layout RGBLuminanceSource expects.
        int[] px = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        // The luminance source is binarised so QRCodeReader can decode it; decode throws if no
        // code is found.
        BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(img.getWidth(), img.getHeight(), px)));
        assertEquals(server.baseUrl() + "/files/invite.html?ref=" + MOBILE, new QRCodeReader().decode(bits).getText());

        assertTrue(user.getView().findViewById(R.id.recommendlLayout).performClick());
        RecommendActivity invited = (RecommendActivity) next(main);
        // Waiting for one invited member's name ensures the page has loaded before the whole text
        // is read once.
        waitFor(() -> texts(invited.findViewById(R.id.xRecyclerView)).contains("会员名称：小红"));
        String shown = texts(invited.findViewById(R.id.xRecyclerView));
        // Phone numbers are shown masked, and each row shows the member's level name, here 白银会员
        // (silver member).
        assertTrue(shown, shown.contains("会员名称：阿强") && shown.contains("139****9000") && shown.contains("白银会员"));
    }

    @Test
    public void theInvitedMembersAskForAPageThatFailedAgain() {
        signIn();
        RecommendActivity invited = start(RecommendActivity.class, new Intent());
        XRecyclerView list = invited.findViewById(R.id.xRecyclerView);
        waitFor(() -> texts(list).contains("会员名称：小红"));
        // Same load-more retry check, for the invited-members endpoint.
        assertEquals(2, loadMoreAfterANetworkError(list, "GetRecommendMemberList"));
    }

    /** Logs in and forgets the screen the login opened next. */
    private void signIn() {
        // The loop body is empty: it drains every intent queued so far, so later startedBy calls
        // see only intents from the test's own clicks.
        login();
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    /** The user answers the system's dialog asking for the call permission. */
    private void answerPermission(Activity a, int answer) {
        // Robolectric records a runtime permission request as a started intent with this action,
        // which the result below answers.
        Intent request = startedBy(a);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        // The result carries parallel arrays of permission names and grant results, one entry each
        // for CALL_PHONE.
        Shadows.shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.CALL_PHONE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{answer}));
        waitFor(() -> true);
    }

    /** Picks a bank from the list dialog the cash-out screen shows. */
    private void pickBank(int which) {
        // Waits until the bank list dialog is the latest dialog, since the click that opens it may
        // not show it at once.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
    }

    private Activity details(String orderNo) {
        return start(OrderDetailsActivity.class, new Intent().putExtra("OrderNo", orderNo));
    }

    private Fragment tab(MainActivity main, int id) {
        ((RadioButton) main.findViewById(id)).setChecked(true);
        waitFor(() -> true);
        // Tab fragments are looked up by the tag formed from the id of the radio button that shows
        // them.
        return main.getSupportFragmentManager().findFragmentByTag(String.valueOf(id));
    }

    /** The row of the list that shows the given text, or null. */
    private static View row(RecyclerView list, String text) {
        // Only children currently attached are searched, and rows without an orderState view, such
        // as list headers, are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (v.findViewById(R.id.orderState) != null && texts(v).contains(text)) return v;
        }
        return null;
    }

    private static int badge(View row) {
        // Answers the resource id the background drawable was built from, so it can be compared
        // with R.drawable values.
        return Shadows.shadowOf(row.findViewById(R.id.OrderStatus).getBackground()).getCreatedFromResId();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the activity to ask for another one and gives that intent. */
    private Intent startedBy(Activity a) {
        // A one-element array holds the result because the lambda can only capture effectively
        // final locals.
        Intent[] started = new Intent[1];
        // Each successful check consumes one queued intent, so two calls in a row return two
        // different intents.
        waitFor(() -> (started[0] = Shadows.shadowOf(a).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Returns the intent so a caller can start the opened screen with the exact extras it
     * received.
     */
    private Intent assertOpened(Activity from, Class<?> screen, String orderNo) {
        Intent intent = startedBy(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(orderNo, intent.getStringExtra("OrderNo"));
        return intent;
    }

    private void assertDialed(Activity from) {
        Intent dial = startedBy(from);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // All three call buttons must dial this one service number.
        assertEquals("tel:4008001234", dial.getDataString());
    }
}
