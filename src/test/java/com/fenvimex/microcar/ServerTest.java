package com.fenvimex.microcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.fenvimex.microcar.db.DataBaseHelper;
import com.fenvimex.microcar.network.FastJsonRequest;
import com.fenvimex.microcar.network.GetData;
import com.fenvimex.microcar.user.LoginActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;

/** Runs the app against a fresh server stand-in, started in this process for each test class. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected static final String MOBILE = "13800138000";
    protected static final String PASSWORD = "123456";
    protected static StubServer server;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        System.setProperty("microcar.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        MyApp.getInstance().queue.cancelAll(request -> true);
        // The database helper is a process-wide singleton; each test gets a new app and database.
        try {
            Field instance = DataBaseHelper.class.getDeclaredField("instance");
            instance.setAccessible(true);
            if (instance.get(null) != null) ((DataBaseHelper) instance.get(null)).close();
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts an activity as the system does, resumed and visible. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    /** Recreates a started screen from its saved state, as the system does after dropping it; returns the new one. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T recreate(T a) {
        for (ActivityController<?> c : started) {
            if (c.get() == a) return ((ActivityController<T>) c).recreate().get();
        }
        throw new AssertionError("not started");
    }

    /** Starts the activity that the given one asked the system for last. */
    protected Activity next(Activity from) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        try {
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the main thread run until the condition holds, while the server answers. */
    protected void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    protected void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the seeded member in through the login screen, as a user does. */
    protected Activity login() {
        return logIn(start(LoginActivity.class, new Intent()), MOBILE, PASSWORD);
    }

    /** Logs a member in on the given login screen, as a user does. */
    protected LoginActivity logIn(LoginActivity login, String mobile, String pwd) {
        type(login, R.id.phone, mobile);
        type(login, R.id.pwd, pwd);
        click(login, R.id.login);
        waitFor(login::isFinishing);
        return login;
    }

    /** Loads more while the server is out of reach, then again once it answers; gives the page the second one asked for. */
    protected int loadMoreAfterANetworkError(XRecyclerView list, String api) {
        GetData.url = "http://127.0.0.1:1"; // nothing listens there
        loadMore(list, api);
        GetData.url = server.baseUrl();
        return JSON.parseObject(loadMore(list, api)).getIntValue("PageIndex");
    }

    /** The user scrolls to the end of the list, which loads the next page; gives what that sent. */
    private String loadMore(XRecyclerView list, String api) {
        String[] sent = new String[1];
        RequestQueue.RequestFinishedListener<Object> done = r -> {
            if (r.getUrl().endsWith(api)) sent[0] = new String(((FastJsonRequest<?>) r).getBody());
        };
        MyApp.getInstance().queue.addRequestFinishedListener(done);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> sent[0] != null && !list.isLoadingMore());
        MyApp.getInstance().queue.removeRequestFinishedListener(done);
        return sent[0];
    }

    /** All the texts the screen shows, in order, joined by new lines. */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** A field of a screen, or of what it hands a library, that the screen does not show. */
    protected static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
