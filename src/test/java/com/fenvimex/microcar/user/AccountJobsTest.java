/*
 * Exercises the account screens against the test server: the launcher and city choice,
 * registration, login, the guest path, logout, password reset and change, profile edits, photo
 * uploads and renter authentication. Each test starts an activity, drives it with taps and typed
 * text, follows the next started activity, and checks toasts, stored user data or the server's own
 * records. Results between screens are handed back by hand with receiveResult. Private helpers at
 * the end cover city search, tab switching, list dialogs and photo picking, where a generated file
 * is passed through the PhotoPicker screen and back. Uploads and server replies are asynchronous,
 * so checks wait on a condition or a toast instead of asserting at once.
 */
package com.fenvimex.microcar.user;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.fenvimex.microcar.CityActivity;
import com.fenvimex.microcar.MainActivity;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.ServerTest;
import com.fenvimex.microcar.db.GetCityListDao;
import com.fenvimex.microcar.network.GetData;
import com.fenvimex.microcar.requestbean.SubmitRenterAuthReq;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import me.iwf.photopicker.PhotoPickerActivity;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, city, register, login, passwords, profile, my page, renter authentication. */
public class AccountJobsTest extends ServerTest {
    /**
     * A second seeded member. It serves as the referrer whose balance is checked, and as the
     * renter who has not yet submitted authentication.
     */
    private static final String RENTER = "13900139000", RENTER_PWD = "654321";

    @Test
    public void storedUserWithoutCityChoosesCityFromListLocationAndSearch() {
        // The stored login has no city yet, so the launcher forwards to the city screen.
        login();
        CityActivity city = (CityActivity) next(start(LoginActivity.class, new Intent()));
        ListView list = city.findViewById(R.id.listCity);
        // The full city list loads asynchronously; 10 rows is the complete list, headers included.
        waitFor(() -> list.getAdapter().getCount() == 10);
        String shown = texts(city.getWindow().getDecorView());
        // The whole shown text is passed as the message, so a failure prints what the screen
        // actually held.
        assertTrue(shown, shown.contains("热门城市\n北京市\n成都市\n杭州市\n上海市\n全部城市\nB\n北京市\n"));
        View letters = city.findViewById(R.id.letterList);
        // The letter bar is split into 30 equal rows, and 16.5 rows down is the middle of row
        // index 16; with a 600 px bar, row is 20 and the touch lands at y = 330.
        float row = letters.getHeight() / 30f;
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, row * 16.5f, 0)); // "N"
        // The jump is posted to the looper, so the list is idled and laid out again before its
        // first visible row and texts are read.
        idle(list);
        assertTrue(list.getFirstVisiblePosition() > 3 && texts(list).contains("N\n南京市\n宁波市\n"));
        // Scrolling back to the top makes child 0 the located-city header that the location checks
        // read.
        list.setSelection(0);
        idle(list);

        // A location with a failure code must show the "not located" placeholder in the header
        // row.
        AMapLocation none = new AMapLocation("gps");
        none.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
        city.onLocationChanged(none);
        assertEquals("定位城市\n未定位到城市,请选择\n", texts(list.getChildAt(0)));
        AMapLocation fix = new AMapLocation("gps");
        fix.setCity("杭州市");
        city.onLocationChanged(fix);
        idle(list);
        assertEquals("定位城市\n杭州市\n", texts(list.getChildAt(0)));
        // The header row is clickable once a city is located; tapping it saves that city and opens
        // the main screen.
        assertTrue(list.getChildAt(0).performClick());
        MainActivity main = (MainActivity) next(city);
        // The choice is stored through GetCityListDao, which is read back here.
        assertEquals("杭州市", new GetCityListDao(main).getCity().CityName);

        // The city label on the rent tab brings the city screen back.
        TextView label = main.findViewById(R.id.city);
        // The label shows the city name without its last character.
        assertEquals("杭州", label.getText().toString());
        assertTrue(label.performClick());
        assertTrue(main.isFinishing());
        CityActivity again = (CityActivity) next(main);
        // The search also matches by spelling, here "suz".
        MainActivity main2 = (MainActivity) chooseCity(again, "suz");
        assertEquals("苏州", ((TextView) main2.findViewById(R.id.city)).getText().toString());
    }

    @Test
    public void backTwiceLeavesMain() {
        MainActivity main = main();
        // The first back press only warns with a toast; the second one finishes the main screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再次点击退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void registerInTwoStepsThenLogIn() {
        // The referrer's balance is read before registering so the reward can be checked at the
        // end.
        String before = server.memberBalance(RENTER);
        LoginActivity launcher = start(LoginActivity.class, new Intent());
        // The register form is a fragment inside the launcher, not a screen of its own.
        View page = registerPage(launcher);
        ((TextView) page.findViewById(R.id.phone)).setText("13600136000");
        // A new phone number passes the server check, and the launcher then finishes and opens the
        // register screen.
        tap(page, R.id.sendCode);
        waitFor(launcher::isFinishing);
        RegisterActivity register = (RegisterActivity) next(launcher);
        // The real verification code is read from the server's records.
        type(register, R.id.code, server.lastVerifyCode("13600136000"));
        type(register, R.id.nicheng, "新人");
        type(register, R.id.pwd, "abc123");
        type(register, R.id.pwdAgain, "abc123");
        // The referrer is RENTER, whose balance should rise after registration.
        type(register, R.id.tuijianren, RENTER);
        click(register, R.id.Merchan);
        pickItem(0);
        assertEquals("杭州西湖运营中心", text(register, R.id.Merchan));
        // On the register screen the sendCode button submits the whole form.
        click(register, R.id.sendCode);
        waitFor(register::isFinishing);
        Activity success = next(register);
        click(success, R.id.goMain);
        LoginActivity login = logIn((LoginActivity) next(success), "13600136000", "abc123");
        assertTrue(next(login) instanceof CityActivity);
        assertEquals("新人", MyApp.getInstance().loginDao.getUser().NickName);
        // The balance comes back as a string, so it is parsed and compared with a tolerance: the
        // referrer gains 10.
        assertEquals(Double.parseDouble(before) + 10, Double.parseDouble(server.memberBalance(RENTER)), 0.001);
    }

    @Test
    public void registerRefusals() {
        LoginActivity launcher = start(LoginActivity.class, new Intent());
        View page = registerPage(launcher);
        // The empty-phone check is local, so its toast is there at once; the registered-phone
        // refusal needs the server, hence waitForToast.
        tap(page, R.id.sendCode);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((TextView) page.findViewById(R.id.phone)).setText(MOBILE);
        tap(page, R.id.sendCode);
        waitForToast("该手机号已注册，请直接登录");

        ((TextView) page.findViewById(R.id.phone)).setText("13500135000");
        tap(page, R.id.sendCode);
        waitFor(launcher::isFinishing);
        RegisterActivity register = (RegisterActivity) next(launcher);
        type(register, R.id.code, "000000");
        type(register, R.id.nicheng, "x");
        type(register, R.id.pwd, "abc123");
        // With the confirmation still empty the form counts as incomplete; a mismatch gets its own
        // toast; only a matching pair reaches the server, which refuses the code.
        click(register, R.id.sendCode);
        assertEquals("请填写完整注册信息", ShadowToast.getTextOfLatestToast());
        type(register, R.id.pwdAgain, "abc124");
        click(register, R.id.sendCode);
        assertEquals("请确认密码是否一致", ShadowToast.getTextOfLatestToast());
        type(register, R.id.pwdAgain, "abc123");
        click(register, R.id.sendCode);
        waitForToast("验证码错误或已过期");
    }

    @Test
    public void loginRefusals() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.phone, MOBILE);
        click(login, R.id.login);
        // An empty password is refused locally before any request.
        assertEquals("请填写完整登录信息", ShadowToast.getTextOfLatestToast());
        type(login, R.id.pwd, "wrong1");
        click(login, R.id.login);
        waitForToast("手机号或密码错误");
        assertFalse(login.isFinishing());
        // A refused login stores no user.
        assertNull(MyApp.getInstance().loginDao.getUser());
    }

    @Test
    public void guestEntersAndLogsInFromMyPage() {
        LoginActivity launcher = start(LoginActivity.class, new Intent());
        // The guest button skips login and goes straight to the city screen.
        click(launcher, R.id.youke);
        assertTrue(launcher.isFinishing());
        MainActivity main = (MainActivity) chooseCity((CityActivity) next(launcher), "杭州");
        View user = userTab(main);
        assertEquals(View.VISIBLE, user.findViewById(R.id.noLogin).getVisibility());
        assertEquals(View.GONE, user.findViewById(R.id.isLogin).getVisibility());
        assertEquals(View.GONE, user.findViewById(R.id.logout).getVisibility());
        // Earlier started activities are cleared so next(main) returns the login screen opened
        // from the user tab.
        shadowOf(main).clearNextStartedActivities();
        tap(user, R.id.myData);
        LoginActivity gate = logIn((LoginActivity) next(main), MOBILE, PASSWORD);
        // A login opened from the user tab starts nothing new when it finishes, unlike the
        // launcher's, which opens the city screen.
        assertNull(shadowOf(gate).getNextStartedActivity());
        assertEquals(View.VISIBLE, user.findViewById(R.id.isLogin).getVisibility());
        // The user tab refreshes in place after the login.
        assertEquals("资料认证成功", ((TextView) user.findViewById(R.id.userData)).getText().toString());
    }

    @Test
    public void myPageThenLogoutKeepsPhone() {
        MainActivity main = main();
        View user = userTab(main);
        // The VIP label shows the stored user's level name.
        assertEquals(MyApp.getInstance().loginDao.getUser().LevelName, ((TextView) user.findViewById(R.id.userVip)).getText().toString());
        assertEquals("资料认证成功", ((TextView) user.findViewById(R.id.userData)).getText().toString());
        tap(user, R.id.logout);
        assertTrue(main.isFinishing());
        assertNull(MyApp.getInstance().loginDao.getUser());
        LoginActivity login = (LoginActivity) next(main);
        // After logout the login screen is prefilled with the last phone number.
        assertEquals(MOBILE, ((TextView) login.findViewById(R.id.phone)).getText().toString());
    }

    @Test
    public void forgotPasswordResetsAndLogsIn() {
        String mobile = "13700137000";
        LoginActivity launcher = start(LoginActivity.class, new Intent());
        click(launcher, R.id.forgetPwd);
        ForgetPwdActivity forget = (ForgetPwdActivity) next(launcher);
        type(forget, R.id.phone, mobile);
        click(forget, R.id.sendCode);
        waitFor(forget::isFinishing);
        ForgetPwdNextActivity reset = (ForgetPwdNextActivity) next(forget);
        // A wrong code is tried first, after the mismatch check, so each refusal is seen in turn.
        type(reset, R.id.code, "000000");
        type(reset, R.id.newPwd, "222222");
        type(reset, R.id.confirmPwd, "222223");
        click(reset, R.id.resetPwd);
        assertEquals("请确认密码是否一致", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.confirmPwd, "222222");
        click(reset, R.id.resetPwd);
        waitForToast("验证码错误或已过期");
        type(reset, R.id.code, server.lastVerifyCode(mobile));
        click(reset, R.id.resetPwd);
        waitFor(reset::isFinishing);
        assertTrue(next(reset) instanceof MainActivity);
        // A successful reset logs the user in, opens the main screen and finishes the launcher
        // too.
        assertTrue(launcher.isFinishing());
        assertEquals(mobile, MyApp.getInstance().loginDao.getUser().MobileNo);
    }

    @Test
    public void changePasswordFromMyData() {
        MyDataActivity data = myData(main());
        // The token is kept so the test can check that a password change issues a new one.
        String token = MyApp.getInstance().AppToken();
        changePassword(data, "000000", "abc789");
        waitForToast("原密码错误");
        UpdataPwdActivity pwd = changePassword(data, PASSWORD, "abc789");
        waitFor(pwd::isFinishing);
        assertFalse(token.equals(MyApp.getInstance().AppToken()));
        waitFor(changePassword(data, "abc789", PASSWORD)::isFinishing); // as seeded again
    }

    @Test
    public void avatarAndNicknameRefreshMyDataAndMyPage() throws IOException {
        MainActivity main = main();
        View user = userTab(main);
        MyDataActivity data = myData(main);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(data, R.id.header_layout);
        // The generated photo is fed through the PhotoPicker screen, which starts the upload.
        pick(data, photo());
        // The stored avatar becomes the URL of the uploaded member image once the upload succeeds.
        waitFor(() -> MyApp.getInstance().loginDao.getUser().Avatar.matches(".*/image/member-\\d+\\.jpg"));
        // The uploaded image is downloaded again to check the size it was shrunk to.
        Bitmap sent = BitmapFactory.decodeStream(new URL(MyApp.getInstance().loginDao.getUser().Avatar).openStream());
        assertEquals(720, sent.getWidth()); // compressed from 1200 x 1600 before the upload

        click(data, R.id.nicheng_layout);
        UpdataNickNameActivity nick = (UpdataNickNameActivity) next(data);
        // An empty nickname is refused locally.
        click(nick, R.id.queding);
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        type(nick, R.id.nicheng, "大明");
        click(nick, R.id.queding);
        waitFor(nick::isFinishing);
        // Both the profile screen and the user tab show the new nickname without being reopened.
        assertEquals("大明", ((TextView) data.findViewById(R.id.nicheng)).getText().toString());
        assertEquals("大明", ((TextView) user.findViewById(R.id.userName)).getText().toString());
    }

    @Test
    public void aRefusedAvatarUploadIsShownAndNotSaved() throws IOException {
        login();
        String avatar = MyApp.getInstance().loginDao.getUser().Avatar;
        MyDataActivity data = start(MyDataActivity.class, new Intent());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(data, R.id.header_layout);
        // urlImg is the base for image uploads; pointing it at a missing path makes the upload
        // fail, and the toast names the method and path.
        GetData.urlImg = server.baseUrl() + "/gone"; // the server answers 404 there
        pick(data, photo());
        waitForToast("没有这个地址：POST /gone/image/upload");
        // The failed upload leaves the stored avatar unchanged.
        assertEquals(avatar, MyApp.getInstance().loginDao.getUser().Avatar);
    }

    @Test
    public void leavingMyDataDuringTheAvatarUploadSavesNothing() throws IOException {
        login();
        String avatar = MyApp.getInstance().loginDao.getUser().Avatar;
        // A controller is used so the screen can be destroyed while the upload is still running.
        ActivityController<MyDataActivity> data = Robolectric.buildActivity(MyDataActivity.class).setup();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(data.get(), R.id.header_layout);
        pick(data.get(), photo());
        data.pause().stop().destroy();
        OkHttpClient http = (OkHttpClient) field(MyApp.getInstance(), "mOkHttpClient");
        // The check waits until OkHttp has no calls running and the last dialog is gone, so the
        // upload's reply has been handled before the avatar is compared.
        waitFor(() -> http.dispatcher().runningCallsCount() == 0 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(avatar, MyApp.getInstance().loginDao.getUser().Avatar);
    }

    @Test
    public void aRefusedPhotoUploadKeepsTheSlotsPhoto() throws IOException {
        login();
        // The photo screen starts with an empty auth request.
        UpdatePhotoActivity photos = start(UpdatePhotoActivity.class, new Intent().putExtra(UpdatePhotoActivity.ACTION, new SubmitRenterAuthReq()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(photos, R.id.before);
        pick(photos, photo());
        // The first upload sets the front ID image URL.
        waitFor(() -> photos.submitRenterAuthReq.IDCardImage_Front != null);
        String uploaded = photos.submitRenterAuthReq.IDCardImage_Front;
        click(photos, R.id.before);
        GetData.urlImg = server.baseUrl() + "/gone"; // the server answers 404 there
        pick(photos, photo());
        waitForToast("没有这个地址：POST /gone/image/upload");
        // The refused second upload leaves the first URL in the slot.
        assertEquals(uploaded, photos.submitRenterAuthReq.IDCardImage_Front);
    }

    @Test
    public void renterAuthenticationGoesToReview() throws IOException {
        LoginActivity login = logIn(start(LoginActivity.class, new Intent()), RENTER, RENTER_PWD);
        MainActivity main = (MainActivity) chooseCity((CityActivity) next(login), "杭州");
        View user = userTab(main);
        tap(user, R.id.userData);
        SubmitAuthActivity auth = (SubmitAuthActivity) next(main);
        // On entry the screen tells a renter with no submission that nothing has been submitted
        // yet.
        waitForToast("您还未提交认证资料");
        click(auth, R.id.next);
        // Empty personal fields are refused before the photo screen opens.
        assertEquals("请填写完整个人资料", ShadowToast.getTextOfLatestToast());
        click(auth, R.id.Merchan);
        pickItem(1);
        click(auth, R.id.driveType);
        pickItem(4);
        click(auth, R.id.driveData);
        AlertDialog date = (AlertDialog) ShadowDialog.getLatestDialog();
        // The DatePicker inside the dialog is found by walking its views; the month is zero-based,
        // so 5 here shows as 2015-06-01 below.
        find(date.getWindow().getDecorView(), DatePicker.class).updateDate(2015, 5, 1);
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The looper is idled so the chosen date is written to the screen.
        shadowOf(Looper.getMainLooper()).idle();
        type(auth, R.id.trueName, "王红");
        type(auth, R.id.identity, "330102199501011234");
        type(auth, R.id.driveNum, "330102199501011234");
        click(auth, R.id.next);

        // The intent is peeked before next consumes it, because receiveResult needs it later.
        Intent photosIntent = shadowOf(auth).peekNextStartedActivity();
        UpdatePhotoActivity photos = (UpdatePhotoActivity) next(auth);
        click(photos, R.id.update);
        assertEquals("资料未完善，请检查", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        File photo = photo();
        for (int id : new int[]{R.id.before, R.id.after, R.id.driveBefore, R.id.driveAfter, R.id.hand, R.id.handDrive}) {
            click(photos, id);
            // The request JSON is captured before each pick, and the next slot waits until it
            // changes, so each slot's URL has arrived before the next upload starts.
            String done = JSON.toJSONString(photos.submitRenterAuthReq);
            pick(photos, photo);
            waitFor(() -> !done.equals(JSON.toJSONString(photos.submitRenterAuthReq)));
        }
        click(photos, R.id.update);
        waitForToast("资料已提交，请等待审核");
        assertTrue(photos.isFinishing());
        // The photo screen's result is delivered to the auth screen, which then finishes.
        shadowOf(auth).receiveResult(photosIntent, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        assertTrue(auth.isFinishing());
        // After the submission, the server holds this renter's auth at status 2.
        assertEquals(2, (int) server.renterAuthStatus(RENTER));

        tap(user, R.id.userData);
        SubmitAuthActivity again = (SubmitAuthActivity) next(main);
        // On a second entry the screen loads the submitted data, and its title changes once it
        // has.
        waitFor(() -> "修改个人资料".equals(text(again, R.id.title)));
        // The operating centre and the licence type are the rows picked at indexes 1 and 4, and
        // the date is the one set above.
        assertEquals("王红|330102199501011234|杭州滨江运营中心|C1（小型汽车）|330102199501011234|2015-06-01",
                String.join("|", text(again, R.id.trueName), text(again, R.id.identity), text(again, R.id.Merchan),
                        text(again, R.id.driveType), text(again, R.id.driveNum), text(again, R.id.driveData)));
        click(again, R.id.next);
        UpdatePhotoActivity resubmit = (UpdatePhotoActivity) next(again);
        click(resubmit, R.id.update);
        // Submitting again while the first submission is under review is refused.
        waitForToast("资料审核中，请耐心等待");
    }

    // ---- helpers ----

    /** Logs the seeded member in and picks 杭州, arriving on the main screen. */
    private MainActivity main() {
        // Assumes login() returns the launcher screen, which goes on to the city screen.
        return (MainActivity) chooseCity((CityActivity) next(login()), "杭州");
    }

    /** Searches the city list by name or spell and taps the single result; returns the screen that opens. */
    private Activity chooseCity(CityActivity city, String search) {
        // The search runs only once the list has loaded, so that it has cities to match.
        waitFor(() -> ((ListView) city.findViewById(R.id.listCity)).getAdapter().getCount() > 3);
        type(city, R.id.searchCity, search);
        ListView result = city.findViewById(R.id.searchResult);
        // The search term must match exactly one city, so the tap below picks the intended one.
        assertEquals(1, result.getAdapter().getCount());
        result.performItemClick(null, 0, 0);
        assertTrue(city.isFinishing());
        return next(city);
    }

    private static View registerPage(LoginActivity launcher) {
        // get throws if the launcher holds no RegisterFragment.
        return launcher.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RegisterFragment).findFirst().get().getView();
    }

    /**
     * Checking the tab's radio button swaps in its fragment, and idling commits that change; the
     * fragment is tagged with the button's id as a string.
     */
    private View userTab(MainActivity main) {
        ((RadioButton) main.findViewById(R.id.user)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.user)).getView();
    }

    private MyDataActivity myData(MainActivity main) {
        tap(userTab(main), R.id.myData);
        return (MyDataActivity) next(main);
    }

    private UpdataPwdActivity changePassword(MyDataActivity data, String old, String pwd) {
        click(data, R.id.updata_pwd_layout);
        UpdataPwdActivity screen = (UpdataPwdActivity) next(data);
        type(screen, R.id.oldPwd, old);
        type(screen, R.id.newPwd, pwd);
        type(screen, R.id.confirmPwd, pwd);
        click(screen, R.id.resetPwd);
        return screen;
    }

    private static void tap(View root, int id) {
        // performClick is true only when a click listener exists, so a view with no listener fails
        // the test; idling then runs whatever the click posted.
        assertTrue(root.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Idles the looper, then measures and lays the list out at its current size so its children
     * reflect the new scroll position.
     */
    private static void idle(View list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** Taps the given row of the list dialog the screen shows once the list has arrived. */
    private void pickItem(int index) {
        // Waits for a support-library AlertDialog, so the framework date dialog is never mistaken
        // for a list, and the list's rows have arrived by then.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        ListView items = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first view of the type in pre-order, or null if there is
     * none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** A camera-sized picture as the device's gallery would hold it. */
    private static File photo() throws IOException {
        // Each call writes to the same file name in the app's external files dir, overwriting the
        // last one.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "IMG_0001.png");
        Bitmap bitmap = Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the uploaded size comes only from the app's own compression:
            // 1200 x 1600 becomes 720 wide.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The user picks the file in the system picker that PhotoPicker opened for the screen. */
    private void pick(Activity screen, File image) {
        // Takes the intent the screen launched for PhotoPicker, so a later call finds nothing
        // stale.
        Intent request = shadowOf(screen).getNextStartedActivity();
        PhotoPickerActivity picker = start(PhotoPickerActivity.class, request);
        ShadowActivity p = shadowOf(picker);
        // PhotoPicker's own request to the system picker is answered with RESULT_OK and the file's
        // Uri.
        p.receiveResult(p.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertTrue(picker.isFinishing());
        // The picker's result is then handed back to the screen under the screen's original
        // request.
        shadowOf(screen).receiveResult(request, p.getResultCode(), p.getResultIntent());
    }
}
