/*
 * Holds the process-wide services as one Application instance. onCreate stores the instance in the
 * static app field, builds a Volley queue over OkHttpStack and a LoginDao, and sets up crash
 * reporting, navigation and sharing. Screens call requestData or requestCommandData to post a
 * BaseBeanReq as JSON and get the reply parsed through that request's own type reference. The
 * upload methods post an image as a multipart form over a separate OkHttpClient. Until onCreate
 * has run, getInstance, queue and loginDao are null.
 */
package com.fenvimex.microcar;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;

import com.alibaba.fastjson.JSON;
import com.amap.api.navi.AMapNavi;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.blankj.utilcode.util.Utils;
import com.tencent.bugly.Bugly;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.fenvimex.microcar.db.LoginDao;
import com.fenvimex.microcar.network.FastJsonRequest;
import com.fenvimex.microcar.network.GetData;
import com.fenvimex.microcar.network.OkHttpStack;
import com.fenvimex.microcar.requestbean.BaseBeanReq;
import com.fenvimex.microcar.responbean.ImageUploadRsp;
import com.fenvimex.microcar.tools.LogCommon;
import com.fenvimex.microcar.tools.LogFactory;
import com.fenvimex.microcar.user.LoginActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * 全局上下文
 */
public class MyApp extends Application {

    /**
     * Static list of open activities; logout finishes each one in it.
     */
    public static List<Activity> activities = new ArrayList<Activity>();
    public static MyApp app;
    public RequestQueue queue;
    public LoginDao loginDao;

    public LogCommon Log = LogFactory.createLog();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before any class from them is loaded, which is why this
        // sits in attachBaseContext rather than onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the other setup steps, so getInstance returns this instance from here on.
        app = this;
        GetData.readSetting();
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        AMapNavi.setApiKey(this, "YOUR_AMAP_API_KEY");
        Utils.init(this);
        LogCommon.isDebug = true; // 是否在Logcat中显示
        queue = Volley.newRequestQueue(this, new OkHttpStack());
        loginDao = new LoginDao(this);
        UMShareAPI.get(this);
    }

    public static MyApp getInstance() {
        return app;
    }

    {
        // Instance initializer: it runs while the Application object is being constructed, so the
        // sharing platforms are configured before attachBaseContext and onCreate.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        Config.DEBUG = true;
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    public double Latitude;
    public double Longitude;


    /**
     * Posts the JSON form of object to the URL that GetData.requestUrl gives for it. The policy
     * allows a single attempt (0 retries) with a 10000 ms timeout, and the caller's tag lets all
     * of its requests be cancelled together through the queue.
     */
    public <T> void requestData(Object tag, BaseBeanReq<T> object, Response.Listener<T> listener, Response.ErrorListener errorListener) {

        FastJsonRequest<T> request = new FastJsonRequest<>(GetData.requestUrl(object), object.myTypeReference(), listener, errorListener, JSON.toJSONString(object));
        request.setShouldCache(true);
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag(tag);
        queue.add(request);
    }

    /**
     * Same as requestData, but with a 20000 ms timeout. The tag is the request object itself, so
     * cancelling means passing that same object to the queue.
     */
    public <T> void requestCommandData(BaseBeanReq<T> object, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        FastJsonRequest<T> request = new FastJsonRequest<>(GetData.requestUrl(object), object.myTypeReference(), listener, errorListener, JSON.toJSONString(object));
        request.setShouldCache(true);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag(object);
        queue.add(request);
    }

    OkHttpClient mOkHttpClient = new OkHttpClient();

    /**
     * Sends imgFile as the part "file", typed image/png whatever its contents, plus an imageType
     * field. enqueue returns at once, and OkHttp calls callback on one of its own background
     * threads.
     */
    public void UploadImage(String url, String imageType, File imgFile, Callback callback) {

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("imageType", imageType);
        builder.addFormDataPart("file", imgFile.getName(), RequestBody.create(MediaType.parse("image/png"), imgFile));
        RequestBody requestBody = builder.build();
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        mOkHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * Builds the same form as UploadImage but runs the call with execute, which blocks the calling
     * thread until the reply arrives, so this cannot run on the Android main thread. Returns null
     * if the call or the parsing throws.
     */
    public ImageUploadRsp UploadImageAsync(String url, String imageType, File imgFile) {
        ImageUploadRsp rsp = null;
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("imageType", imageType);
        builder.addFormDataPart("file", imgFile.getName(), RequestBody.create(MediaType.parse("image/png"), imgFile));
        RequestBody requestBody = builder.build();
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        okhttp3.Response response = null;
        try {
            response = mOkHttpClient.newCall(request).execute();
            ResponseBody body = response.body();
            rsp = JSON.parseObject(body.string(), ImageUploadRsp.class);

        } catch (Exception e) {
        }
        return rsp;
    }

    /**
     * Finishes every activity in activities, clears the stored user, then opens LoginActivity from
     * context.
     */
    public void logout(Activity context) {
        for (Activity activity : activities) {
            activity.finish();
        }
        loginDao.deleteUser();
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Returns true when a user is stored. Otherwise it opens LoginActivity with isOpen set and
     * returns false, so callers can stop the action that needs a login.
     */
    public boolean goToLogin(Context context) {
        boolean loggedIn = true;
        if (loginDao.getUser() == null) {
            loggedIn = false;
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("isOpen", true); //打开登入界面
            context.startActivity(intent);
        }
        return loggedIn;
    }

    /**
     * Empty string when no user is stored; MemberID follows the same rule.
     */
    public String AppToken() {
        return loginDao.getUser() != null ? loginDao.getUser().AppToken : "";
    }

    public String MemberID() {
        return loginDao.getUser() != null ? loginDao.getUser().MemberID : "";
    }


}
