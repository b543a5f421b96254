/*
 * Robolectric tests that walk through the car-finding screens the way a user would, against the
 * server that ServerTest starts for the class. Each test reaches its screen through helpers such
 * as home, deals, details and scan. These log in, open each started screen with next and use
 * waitFor to let the main looper run while requests are answered. Input is simulated by tapping
 * views found by their shown text, dispatching touch events, confirming date dialogs and handing
 * child results back with returnTo. The checks read the shown texts, shadow state such as started
 * intents, toasts and loaded URLs, and private fields read by reflection.
 */
package com.fenvimex.microcar;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.*;
import com.amap.api.maps2d.model.*;
import com.amap.api.navi.AMapNaviView;
import com.appyvet.rangebar.RangeBar;
import com.fenvimex.microcar.db.GetCityListDao;
import com.fenvimex.microcar.network.GetData;
import com.fenvimex.microcar.rent.*;
import com.fenvimex.microcar.requestbean.GetCarListReq;
import com.fenvimex.microcar.responbean.GetCityListRsp;
import com.fenvimex.microcar.user.*;
import com.fenvimex.microcar.view.BrandLetterListView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Finding a car: home, deals and filter, brands, the map, details, favourites, sharing, QR codes. */
@Config(qualifiers = "w400dp-h1600dp")
public class FindCarJobsTest extends ServerTest {

    @Test
    public void homeShowsBannerAddressAndRecommendedCarsNearestFirst() {
        MainActivity main = home();
        XRecyclerView list = main.findViewById(R.id.xRecyclerView);
        // MyApp keeps the coordinates of the fix that home() delivered, so the two doubles print
        // exactly as the fix set them.
        assertEquals("30.27 120.15", MyApp.getInstance().Latitude + " " + MyApp.getInstance().Longitude);
        assertEquals(30.27, ((MapView) main.findViewById(R.id.map)).getMap().getCameraPosition().target.latitude, 1e-4);
        String shown = texts(list);
        assertTrue(shown.contains("新用户福利") && shown.contains("浙江省杭州市西湖区文三路 90 号"));
        assertTrue(shown.contains("推荐车辆\n宝马X5 2020款\n自\nX5\n杭州市西湖区曙光路 120 号停车场\n距离588m\n¥120.00/小时\n大众朗逸"));

        drag(list, 100, 400); // pull to refresh
        assertTrue(list.isRefreshing());
        waitFor(() -> !list.isRefreshing());
        list.scrollBy(0, 5000); // to the end: the next page, empty as the six cars fit the first
        assertTrue(list.isLoadingMore());
        waitFor(() -> !list.isLoadingMore());
        // Still the nine items home() waited for, so neither the refresh nor the empty next page
        // added or lost rows.
        assertEquals(1 + 1 + 6 + 1, list.getAdapter().getItemCount());

        // find only matches shown views, so the list is scrolled back and laid out before the
        // banner and the shortcuts are looked up by their text.
        list.scrollToPosition(0);
        idle();
        tap(list, "新用户福利");
        Activity web = next(main);
        assertEquals("新用户福利", text(web, R.id.title));
        assertEquals(server.baseUrl() + "/files/promo.html", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        tap(list, "特惠车型");
        assertTrue(next(main) instanceof CouponActivity);
        tap(list, "宝马X5 2020款");
        // The car's id reaches the details screen as a string extra named CarID.
        assertEquals("10", next(main).getIntent().getStringExtra("CarID"));
    }

    @Test
    public void homeLoadsAgainTheMorePageThatFailed() {
        MainActivity main = home();
        XRecyclerView list = main.findViewById(R.id.xRecyclerView);
        GetData.url = "http://127.0.0.1:1"; // the network is down
        // Scrolling past the end starts a load-more while the base URL points at a port nothing
        // listens on, so that request fails.
        list.scrollBy(0, 5000);
        assertTrue(list.isLoadingMore());
        waitFor(() -> !list.isLoadingMore());
        assertEquals(1, field(rent(main), "pageIndex")); // the next load-more asks for page 2 again
    }

    @Test
    public void homeMapAndLocationFollowARebuiltView() {
        MainActivity main = home();
        RentFragment rent = rent(main);
        // The client is kept so it can be compared after detach and attach tear down and rebuild
        // the fragment's view. commitNow runs each transaction at once.
        Object client = field(rent, "locationClient");
        main.getSupportFragmentManager().beginTransaction().detach(rent).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(rent).commitNow();
        idle();
        assertSame(client, field(rent, "locationClient")); // still the one client
        rent.onLocationChanged(fix());
        // The MapView is looked up again because the rebuilt view holds a new one, and the camera
        // has to have moved on that one.
        MapView map = main.findViewById(R.id.map);
        assertEquals(30.27, map.getMap().getCameraPosition().target.latitude, 1e-4);
        tapMap(map);
        assertTrue(next(main) instanceof MapActivity);
    }

    @Test
    public void todaysDealsFollowTheReturnTime() {
        CouponActivity deals = deals();
        XRecyclerView list = deals.findViewById(R.id.xRecyclerView);
        // The first page returned cars, so the empty-result toast has not appeared.
        assertNotEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        assertEquals("大众朗逸 2020款,大众捷达 2019款,大众途观L 2020款", names(list));

        pickDate(deals, 1); // the 朗逸 is rented out for the next hours
        assertTrue(text(deals, R.id.date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        waitFor(() -> !list.isRefreshing());
        assertEquals("大众捷达 2019款,大众途观L 2020款", names(list));

        pickDate(deals, 100); // past every car's rent deadline
        // With no car left, the screen shows the empty toast, and names finds no car line, giving
        // an empty string.
        waitForToast("暂无数据");
        assertEquals("", names(list));
    }

    @Test
    public void filterSendsBackTheRequestItBuiltWithBrandAndModel() {
        CouponActivity deals = deals();
        click(deals, R.id.shaixuan);
        FilterActivity filter = (FilterActivity) next(deals);
        ((RadioButton) filter.findViewById(R.id.youhui3)).setChecked(true);
        ((RadioButton) filter.findViewById(R.id.dang2)).setChecked(true);
        ((CheckBox) filter.findViewById(R.id.car2)).setChecked(true);
        ((RangeBar) filter.findViewById(R.id.rangebar)).setRangePinsByValue(30, 50);
        click(filter, R.id.chexing);
        BrandActivity brands = (BrandActivity) next(filter);
        // pickModel goes from the brand list to the model list and hands the model back to the
        // brands screen, which finishes in turn.
        pickModel(brands, "本田", "雅阁");
        // Delivers the brands screen's result to the filter, which then shows the brand and the
        // model joined by a tab.
        returnTo(filter, brands);
        assertEquals("本田\t雅阁", text(filter, R.id.CarModelName));
        click(filter, R.id.rbt);

        // The filter finishes with the GetCarListReq it built, serialized under
        // CouponActivity.EXTRASTR.
        GetCarListReq req = (GetCarListReq) shadowOf(filter).getResultIntent().getSerializableExtra(CouponActivity.EXTRASTR);
        // The fields are joined into one string, so a failure shows offer type, transmission,
        // level, price range, brand id and model id together.
        assertEquals("2 1 2 30 50 3 301", req.PreferentialType + " " + req.CarTransmissionID + " " + req.CarLevelID + " "
                + req.MinPrice + " " + req.MaxPrice + " " + req.CarBrandID + " " + req.CarModelID);
        // Handing the filter's result to the deals screen makes it reload its list with that
        // request.
        returnTo(deals, filter);
        XRecyclerView list = deals.findViewById(R.id.xRecyclerView);
        waitFor(() -> !list.isRefreshing());
        assertEquals("本田雅阁 2020款", names(list));

        click(deals, R.id.shaixuan); // 不限 drops the offer chosen before
        FilterActivity any = (FilterActivity) next(deals);
        ((RadioButton) any.findViewById(R.id.youhui2)).setChecked(true);
        click(any, R.id.rbt);
        // The second filter screen sends offer type 0, so the earlier choice of 2 did not carry
        // over.
        assertEquals(0, ((GetCarListReq) shadowOf(any).getResultIntent().getSerializableExtra(CouponActivity.EXTRASTR)).PreferentialType);
    }

    @Test
    public void brandsFromHotGridListOrSearchGoToTheBookingScreen() {
        MainActivity main = home();
        // The 预约用车 shortcut on the home list opens the booking screen.
        tap(main.findViewById(R.id.xRecyclerView), "预约用车");
        BookCarActivity book = (BookCarActivity) next(main);
        click(book, R.id.chexing);
        BrandActivity brands = (BrandActivity) next(book);
        ListView list = brands.findViewById(R.id.list_view);
        // Eight rows: the hot-grid row, the 所有品牌 title row and one row per brand, six here, each
        // with its letter header when the letter changes.
        waitFor(() -> list.getCount() == 8);
        assertTrue(texts(list).startsWith("热门品牌\n宝马\n大众\n丰田\n所有品牌\nB\n本田\n宝马\n别克\nD\n大众\nF\n丰田\nT\n特斯拉\n"));
        // Earlier starts are cleared, so a null afterwards means the tap on the title started
        // nothing.
        shadowOf(brands).clearNextStartedActivities();
        tap(list, "所有品牌"); // the title over the brands picks none
        assertNull(shadowOf(brands).getNextStartedActivity());
        type(brands, R.id.search, "田");
        // Lets the handling of the changed text run before the results list is read.
        idle();
        // Both brands whose names contain 田 are listed.
        assertEquals("本田\n丰田\n", texts(brands.findViewById(R.id.searchResult)));
        type(brands, R.id.search, "奔驰");
        assertTrue(brands.findViewById(R.id.noResult).isShown());
        // Clearing the search shows the full list again. find searches depth-first from row 0, so
        // the first shown 丰田 it reaches is the one in the hot grid.
        type(brands, R.id.search, "");

        pickModel(brands, "丰田", "汉兰达"); // the hot grid's 丰田
        returnTo(book, brands);
        assertEquals("丰田\t汉兰达", text(book, R.id.CarModelName));
    }

    @Test
    @Config(qualifiers = "w320dp-h400dp")
    public void brandIndexBarJumpsToItsRows() {
        // The short screen of this test makes the list scroll, so a jump shows up in the first
        // visible position.
        BrandActivity brands = start(BrandActivity.class, new Intent());
        ListView list = brands.findViewById(R.id.list_view);
        waitFor(() -> list.getCount() == 8);
        BrandLetterListView bar = brands.findViewById(R.id.brandLetterListView);
        touch(bar, 21); // T
        // Past position 1, so the list scrolled beyond the hot grid and the title toward the T
        // rows.
        assertTrue(list.getFirstVisiblePosition() > 1);
        touch(bar, 0); // 热: the hot grid
        assertEquals(0, list.getFirstVisiblePosition());
        touch(bar, 1); // 全: the title over all brands
        assertEquals(1, list.getFirstVisiblePosition());
    }

    @Test
    public void nearbyCarsMapOpensTheCarOfAnInfoWindow() {
        MainActivity main = home();
        tapMap(main.findViewById(R.id.map));
        MapActivity map = (MapActivity) next(main);
        // The map screen is its own location listener, so the fix is handed to it directly.
        map.onLocationChanged(fix());
        // The back button shows the fix's city and the title its street.
        assertEquals("杭州市 文三路", text(map, R.id.back) + " " + text(map, R.id.title));
        AMap aMap = ((MapView) map.findViewById(R.id.map)).getMap();
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.27, 120.15), 11)); // the user zooms out
        // Markers appear once the request made after the camera change is answered; waitFor polls
        // the markers on screen until the X5's shows up.
        waitFor(() -> marker(aMap, "宝马X5 2020款") != null);
        assertNotNull(marker(aMap, "丰田汉兰达 2020款"));
        assertNull(marker(aMap, "别克英朗 2019款")); // not for rent
        Marker x5 = marker(aMap, "宝马X5 2020款");
        // The info window built for the marker shows the day price, while the home list shows the
        // hourly one.
        assertEquals("¥120.00/今日", ((TextView) map.getInfoWindow(x5).findViewById(R.id.price)).getText().toString());
        map.onInfoWindowClick(x5); // as the map does for a tap on the window
        assertEquals("10", next(map).getIntent().getStringExtra("CarID"));
    }

    @Test
    public void carDetailsShowTheCarAndNavigateToIt() {
        CarDetailsActivity details = details();
        String shown = texts(details.getWindow().getDecorView());
        // Brand, level and transmission share one text view, joined by tabs; texts puts each text
        // view on its own line.
        assertTrue(shown.contains("宝马\t豪华型\t自动档\nX5\n浙A·D1010\n"));
        assertTrue(shown.contains("¥120.00/小时"));
        // realCount is the number of pictures, not the looped page count that the ViewPager's
        // adapter wraps them in.
        assertEquals(2, ((LoopPagerAdapter) ((RollPagerView) details.findViewById(R.id.rollPager)).getViewPager().getAdapter()).realCount());
        assertTrue(shadowOf((WebView) details.findViewById(R.id.Description)).getLastLoadDataWithBaseURL().data.contains("<b>宝马X5</b>"));
        MapView map = details.findViewById(R.id.map);
        // The car's marker stands at 30.275, a little north of the fix at 30.27.
        assertEquals(30.275, map.getMap().getMapScreenMarkers().get(0).getPosition().latitude, 1e-6);
        // A tap on the details map opens navigation to the car.
        tapMap(map);
        NaviActivity navi = (NaviActivity) next(details);
        idle();
        // The navigation view reports the remaining distance, the same 588 m that the home list
        // showed.
        assertEquals("剩余 588 米", ((AMapNaviView) navi.findViewById(R.id.aMapNaviView)).getStatusText());
    }

    @Test
    public void shareACarAndTheInvite() {
        CarDetailsActivity details = details();
        click(details, R.id.carShare);
        // share taps the target in the latest dialog and returns the ACTION_SEND intent wrapped
        // inside the system chooser.
        Intent send = share(details, R.id.weixin);
        assertEquals("宝马", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(server.baseUrl() + "/share/car/10"));
        // The share success toast is checked only after the chooser has been started.
        waitForToast("分享成功");

        MainActivity main = userTab();
        click(main, R.id.recommendlLayout);
        RecommendActivity invite = (RecommendActivity) next(main);
        XRecyclerView list = invite.findViewById(R.id.xRecyclerView);
        waitFor(() -> !list.isRefreshing());
        assertTrue(texts(list).contains("小红"));
        tap(list, "点击分享推荐链接给好友");
        // Waits until the latest dialog is the share sheet, which is the one holding the qq
        // target.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.qq) != null);
        send = share(invite, R.id.qq);
        // The invite link carries the member's mobile number as its ref parameter.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(server.baseUrl() + "/files/invite.html?ref=" + MOBILE));
    }

    /** Favourites of a car opened by its QR code, which the details name by the id in the reply. */
    @Test
    public void scannedQrCodeOpensItsCarWhoseHeartAddsAndRemovesTheFavourite() throws Exception {
        QRCodeActivity scan = scan();
        // Feeds the scanner a camera photo whose QR code holds the car's code.
        photo(scan, "MC-CAR-0004");
        // A recognised code finishes the scanner after it has started the details screen with the
        // code in the QR extra.
        waitFor(scan::isFinishing);
        CarDetailsActivity details = (CarDetailsActivity) next(scan);
        assertEquals("MC-CAR-0004", details.getIntent().getStringExtra("QR"));
        // The details are loaded by the scanned code, so the wait is for the 3系 text rather than
        // for any price.
        waitFor(() -> texts(details.getWindow().getDecorView()).contains("宝马\t豪华型\t自动档\n3系\n"));
        // The heart's background shows whether the car is a favourite; here it starts as not one.
        assertEquals(R.drawable.car_collect_checkable, heart(details));
        click(details, R.id.carCollect);
        waitFor(() -> heart(details) == R.drawable.car_collect_checked);
        // favourites() opens the user tab and its favourites list, so the change is read from a
        // separate screen.
        assertTrue(favourites().contains("宝马3系 2021款"));
        click(details, R.id.carCollect);
        waitFor(() -> heart(details) == R.drawable.car_collect_checkable);
        String left = favourites();
        assertFalse(left.contains("宝马3系 2021款"));
        // Removing this car leaves the other favourite in place.
        assertTrue(left.contains("本田雅阁 2020款"));
    }

    @Test
    public void theFavouritesAskForAPageThatFailedAgain() {
        login();
        XRecyclerView list = start(CollectionActivity.class, new Intent()).findViewById(R.id.xRecyclerView);
        waitFor(() -> texts(list).contains("本田雅阁 2020款"));
        // The request after the failed one still asks for page 2, so the failure did not move the
        // page counter.
        assertEquals(2, loadMoreAfterANetworkError(list, "GetCarFavoriteList"));
    }

    @Test
    public void photoWithoutCodeAndUnknownCodeAreRefused() throws Exception {
        QRCodeActivity scan = scan();
        // With no text, photo draws only the background, so there is nothing to decode.
        photo(scan, null);
        waitForToast("未识别到二维码，请重新拍摄");
        // The scanner stays open and its tip asks for another photo.
        assertFalse(scan.isFinishing());
        assertEquals("未识别到二维码，请对准车辆二维码重新拍摄", text(scan, R.id.tip));

        // A code the server does not know, passed straight to the details screen, ends in a
        // not-found toast.
        start(CarDetailsActivity.class, new Intent().putExtra("QR", "MC-CAR-9999"));
        waitForToast("未找到该车辆");
    }

    // ---- the screens on the way ----

    /** Logs in, stores a city and opens the home tab, which then gets a location fix in Hangzhou. */
    private MainActivity home() {
        // The city is written through the DAO using the login screen as its context, before the
        // main screen starts.
        Activity login = login();
        GetCityListRsp.CityReturnDataBean hangzhou = new GetCityListRsp.CityReturnDataBean();
        hangzhou.CityName = "杭州";
        new GetCityListDao(login).createOrUpdateCity(hangzhou);
        // With the member logged in, a fresh login screen starts the main screen, which next then
        // opens.
        MainActivity main = (MainActivity) next(start(LoginActivity.class, new Intent()));
        XRecyclerView list = main.findViewById(R.id.xRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 9); // the cars near the last known position
        // The fix is handed to the rent fragment directly, as its location listener, to move the
        // position to Hangzhou.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof RentFragment) ((RentFragment) f).onLocationChanged(fix());
        }
        // The distance appears once the list has been reloaded from the new position.
        waitFor(() -> texts(list).contains("距离588m"));
        return main;
    }

    private static RentFragment rent(MainActivity main) {
        // The fragment is found by the decimal string of R.id.rent. A missing tag gives null,
        // which the cast lets through.
        return (RentFragment) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rent));
    }

    private MainActivity userTab() {
        // Relies on an earlier login in the same test, so the login screen passes straight on to
        // the main screen.
        MainActivity main = (MainActivity) next(start(LoginActivity.class, new Intent()));
        ((RadioButton) main.findViewById(R.id.user)).setChecked(true);
        idle();
        return main;
    }

    private CouponActivity deals() {
        MainActivity main = home();
        tap(main.findViewById(R.id.xRecyclerView), "特惠车型");
        CouponActivity deals = (CouponActivity) next(main);
        XRecyclerView list = deals.findViewById(R.id.xRecyclerView);
        waitFor(() -> !list.isRefreshing());
        return deals;
    }

    /** The details of the 宝马X5, opened from the home list. */
    private CarDetailsActivity details() {
        MainActivity main = home();
        tap(main.findViewById(R.id.xRecyclerView), "宝马X5 2020款");
        CarDetailsActivity details = (CarDetailsActivity) next(main);
        // The price ends in /小时 only once the car's details have arrived, so this waits for the
        // reply.
        waitFor(() -> texts(details.getWindow().getDecorView()).contains("/小时"));
        return details;
    }

    /** The favourites as the user's page lists them. */
    private String favourites() {
        MainActivity main = userTab();
        click(main, R.id.collectLayout);
        XRecyclerView list = ((CollectionActivity) next(main)).findViewById(R.id.xRecyclerView);
        waitFor(() -> !list.isRefreshing());
        return texts(list);
    }

    private void pickModel(BrandActivity brands, String brand, String model) {
        ListView list = brands.findViewById(R.id.list_view);
        // More than two rows means brand rows exist beyond the hot grid and the title.
        waitFor(() -> list.getCount() > 2);
        tap(list, brand);
        CarModeActivity models = (CarModeActivity) next(brands);
        ListView modelList = models.findViewById(R.id.list);
        waitFor(() -> modelList.getCount() > 0);
        tap(modelList, model);
        // Hands the picked model back to the brands screen, which then finishes for its own
        // caller.
        returnTo(brands, models);
    }

    private void pickDate(Activity a, int daysAhead) {
        click(a, R.id.date);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        // Calendar.add carries over into the month and the year: for example, 100 days after 25
        // March is 3 July.
        c.add(Calendar.DAY_OF_MONTH, daysAhead);
        // The dialog builds its DatePicker itself, so it is found in the dialog's view tree rather
        // than by id.
        DatePicker date = find(picker.getWindow().getDecorView(), DatePicker.class, null);
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Confirming through the positive button makes the screen set the date and reload.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps a target of the share sheet; returns what Android's share sheet was given. */
    private Intent share(Activity a, int target) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(target).performClick();
        idle();
        // getNextStartedActivity also takes the intent off the queue, so each share call reads the
        // latest start only once.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /** Opens the scanner from the home tab on a device with a camera app, the camera allowed. */
    private QRCodeActivity scan() {
        MainActivity main = home();
        // The camera permission is granted and a camera activity registered for
        // ACTION_IMAGE_CAPTURE, so the scanner finds a camera app and does not ask for the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = camera.activityInfo.name = "com.android.camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        tap(main.findViewById(R.id.xRecyclerView), "扫码用车");
        return (QRCodeActivity) next(main);
    }

    /** The camera app takes a picture, of a QR code holding the text (none for null), into EXTRA_OUTPUT. */
    private static void photo(QRCodeActivity scan, String text) throws Exception {
        // The capture intent the scanner started for a result; its EXTRA_OUTPUT holds the uri
        // where the photo is expected.
        Intent capture = shadowOf(scan).getNextStartedActivityForResult().intent;
        BufferedImage picture = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
        // String.valueOf turns null into text, so encoding works for a null text too; the modules
        // are then not drawn.
        BitMatrix code = new QRCodeWriter().encode(String.valueOf(text), BarcodeFormat.QR_CODE, 300, 300);
        for (int x = 0; x < 600; x++) for (int y = 0; y < 800; y++) picture.setRGB(x, y, 0xf0f0e8);
        // The 300-pixel code is drawn dark on the light background, offset by (600-300)/2 = 150
        // and (800-300)/2 = 250 to sit in the centre.
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) if (text != null && code.get(x, y)) picture.setRGB(150 + x, 250 + y, 0x202020);
        File file = File.createTempFile("photo", ".png");
        file.deleteOnExit();
        ImageIO.write(picture, "png", file);
        byte[] png = Files.readAllBytes(file.toPath()); // the media store serves the file behind the uri
        // Reads of the output uri through the scanner's content resolver now return the PNG bytes,
        // each read getting a new stream.
        shadowOf(scan.getContentResolver()).registerInputStreamSupplier(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), () -> new ByteArrayInputStream(png));
        // Delivers RESULT_OK as the camera app would, with an empty intent because the photo is in
        // the output uri.
        shadowOf(scan).receiveResult(capture, Activity.RESULT_OK, new Intent());
    }

    // ---- what the user sees and does ----

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The car names a list shows, in order. */
    private static String names(View list) {
        StringBuilder sb = new StringBuilder();
        // Only lines ending in a space, four digits and 款 are kept, such as 宝马X5 2020款, and not
        // ¥120.00/小时.
        for (String line : texts(list).split("\n")) if (line.matches(".* \\d{4}款")) sb.append(sb.length() > 0 ? "," : "").append(line);
        return sb.toString();
    }

    private static int heart(Activity details) {
        // Gives the resource id the heart's background drawable was created from, to compare with
        // car_collect_checkable and car_collect_checked.
        return shadowOf(details.findViewById(R.id.carCollect).getBackground()).getCreatedFromResId();
    }

    private static Marker marker(AMap map, String title) {
        for (Marker m : map.getMapScreenMarkers()) if (title.equals(m.getTitle())) return m;
        return null;
    }

    /** Passes the result the child screen finished with back to the screen that asked for it. */
    private static void returnTo(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // The child's start intent serves as the request, and its result code and data are those
        // it finished with.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** A finger put down at y, moved in steps to toY and lifted there. */
    private static void drag(View v, float y, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Eight moves, 10 ms apart, in equal steps: from 100 to 400 they go 137.5, 175 and so on
        // up to 400. When toY equals y there is no move, so the gesture is a tap.
        for (int i = 1; i <= 8 && toY != y; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + (toY - y) * i / 8, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** A tap off the centre, where a car's marker may stand; the map takes it once no second tap follows. */
    private static void tapMap(View map) {
        // 10 pixels above the bottom edge, away from the centre.
        drag(map, map.getHeight() - 10, map.getHeight() - 10);
        // Runs the main looper a second ahead, past the double-tap wait, so the map treats the
        // touch as a single tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void touch(BrandLetterListView bar, int letter) {
        // Splits the padded height into 29 equal slots and aims at the middle of the slot. With no
        // padding and a height of 290, letter 21 gives (21 + 0.5) × 10 = 215.
        float y = bar.getPaddingTop() + (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom()) * (letter + 0.5f) / 29;
        drag(bar, y, y);
        idle();
    }

    /** Taps the view that shows the text, as a finger does: its clickable holder or list row takes it. */
    private static void tap(View root, String text) {
        View v = find(root, TextView.class, text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        if (v.hasOnClickListeners()) {
            assertTrue(v.performClick());
        } else {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            // The row's adapter position and id are passed to performItemClick, as a real tap on
            // the row would pass them.
            int p = list.getPositionForView(v);
            assertTrue(list.performItemClick(v, p, list.getItemIdAtPosition(p)));
        }
        idle();
    }

    /** The first shown view of the type (and, for a text view, with the text). */
    private static <T extends View> T find(View v, Class<T> type, String text) {
        // Pre-order, depth-first: a parent is matched before its children, and the first shown
        // match wins. contentEquals compares the wanted text with the view's CharSequence.
        if (type.isInstance(v) && v.isShown() && (text == null || text.contentEquals(((TextView) v).getText()))) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    private static AMapLocation fix() {
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(30.27);
        fix.setLongitude(120.15);
        fix.setAddress("浙江省杭州市西湖区文三路 90 号");
        fix.setCity("杭州市");
        fix.setStreet("文三路");
        return fix; // error code 0: a good fix
    }
}
