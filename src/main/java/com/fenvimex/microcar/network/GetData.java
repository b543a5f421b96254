package com.fenvimex.microcar.network;

import com.alibaba.fastjson.JSON;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.requestbean.BaseBeanReq;

public class GetData {

    public static String url = "http://api.service.example";
    public static String urlImg = "http://admin.service.example";

    /**
     * Points both hosts at the server named by the system property "microcar.server"
     * (for example http://127.0.0.1:8089), when it is set; read when the app starts.
     */
    public static void readSetting() {
        String server = System.getProperty("microcar.server");
        if (server != null && !server.isEmpty()) {
            url = server;
            urlImg = server;
        }
    }

    /**
     * Builds the request address on the url host; returns null on failure.
     */
    public static <T> String requestUrl(final BaseBeanReq<T> baseBeanReq) {
        String reqUrl = null;
        try {
            MyApp.getInstance().Log.i(JSON.toJSONString(baseBeanReq));
            MyApp.getInstance().Log.i(url+baseBeanReq.myAddr());
            reqUrl = url+baseBeanReq.myAddr();
        } catch (Exception e) {
            MyApp.getInstance().Log.e(e);
        }
        return reqUrl;
    }
    /**
     * Builds the request address on the urlImg host; returns null on failure.
     */
    public static <T> String requestUrl2(final BaseBeanReq<T> baseBeanReq) {
        String reqUrl = null;
        try {
            MyApp.getInstance().Log.i(JSON.toJSONString(baseBeanReq));
            MyApp.getInstance().Log.i(urlImg+baseBeanReq.myAddr());
            reqUrl = urlImg+baseBeanReq.myAddr();
        } catch (Exception e) {
            MyApp.getInstance().Log.e(e);
        }
        return reqUrl;
    }

}
