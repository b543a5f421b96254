/*
 * Plugs OkHttp into Volley as its HTTP stack. executeRequest copies a Volley request's URL,
 * headers, method and body onto an OkHttp request, runs it synchronously with the request's own
 * timeout, and returns status, headers and body stream as a Volley HttpResponse. setMethod and
 * createBody translate each Volley method and decide when a body is sent; hasResponseBody decides
 * when the reply body is passed on.
 */
package com.fenvimex.microcar.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 用 OkHttp 执行 Volley 的请求。
 */
public class OkHttpStack extends BaseHttpStack {
    /**
     * One shared client; the per-request copies made with newBuilder share its connection pool and
     * dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        int timeoutMs = request.getTimeoutMs();
        // Volley's single timeout is applied to connect, read and write alike, so a 2500 ms
        // request may wait up to 2500 ms in each phase.
        OkHttpClient timedClient = client.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        // Copied into a new map so that additionalHeaders, which win on equal keys, leave the
        // request's own map unchanged; header() replaces any earlier value, so each name is sent
        // once.
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        setMethod(builder, request);

        // execute blocks the calling Volley thread; a network failure surfaces as an IOException
        // for Volley to handle.
        Response response = timedClient.newCall(builder.build()).execute();
        int code = response.code();
        List<Header> responseHeaders = new ArrayList<>();
        Headers okHeaders = response.headers();
        for (int i = 0; i < okHeaders.size(); i++) {
            responseHeaders.add(new Header(okHeaders.name(i), okHeaders.value(i)));
        }
        ResponseBody body = response.body();
        // Without a body to pass on, only status and headers go back, and any body is closed so
        // its connection is released.
        if (body == null || !hasResponseBody(request.getMethod(), code)) {
            if (body != null) body.close();
            return new HttpResponse(code, responseHeaders);
        }
        // The stream stays open for Volley to read; OkHttp reports an unknown length as -1, and
        // that value is passed on unchanged.
        return new HttpResponse(code, responseHeaders, (int) body.contentLength(), body.byteStream());
    }

    @SuppressWarnings("deprecation")
    private static void setMethod(okhttp3.Request.Builder builder, Request<?> request) throws AuthFailureError {
        switch (request.getMethod()) {
            // The legacy method chooses by body: with no POST body it sends a GET, otherwise a
            // POST with the legacy content type.
            case Request.Method.DEPRECATED_GET_OR_POST:
                byte[] postBody = request.getPostBody();
                if (postBody == null) {
                    builder.get();
                } else {
                    builder.post(RequestBody.create(MediaType.parse(request.getPostBodyContentType()), postBody));
                }
                break;
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                builder.delete(createBody(request, false));
                break;
            case Request.Method.POST:
                builder.post(createBody(request, true));
                break;
            case Request.Method.PUT:
                builder.put(createBody(request, true));
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.OPTIONS:
                builder.method("OPTIONS", null);
                break;
            case Request.Method.TRACE:
                builder.method("TRACE", null);
                break;
            case Request.Method.PATCH:
                builder.patch(createBody(request, true));
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    /**
     * POST/PUT/PATCH 必须带请求体, 没有时发送空体; DELETE 没有时不带。
     */
    private static RequestBody createBody(Request<?> request, boolean required) throws AuthFailureError {
        byte[] body = request.getBody();
        if (body == null) {
            // For DELETE (required false) a missing body stays null, so OkHttp sends the DELETE
            // without one.
            if (!required) return null;
            body = new byte[0];
        }
        return RequestBody.create(MediaType.parse(request.getBodyContentType()), body);
    }

    private static boolean hasResponseBody(int method, int code) {
        // HEAD replies and 1xx, 204 and 304 statuses carry no body under HTTP; a 304 revalidation,
        // for example, returns only headers.
        return method != Request.Method.HEAD
                && !(code >= 100 && code < 200)
                && code != 204 && code != 304;
    }
}
