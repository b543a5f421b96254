/*
 * A Volley request that always POSTs a JSON string as UTF-8 and parses the JSON reply into T with
 * fastjson through a TypeReference, which lets generic response types keep their type arguments.
 * Parsing runs on a Volley worker thread in parseNetworkResponse. The result is then delivered to
 * the listener, which cancel clears under a lock, so a request cancelled before delivery does not
 * call back.
 */
package com.fenvimex.microcar.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.Charset;

/**
 * POST 一段 JSON, 用 fastjson 按 TypeReference 解析返回的 JSON。
 */
public class FastJsonRequest<T> extends Request<T> {
    private static final String PROTOCOL_CHARSET = "utf-8";
    private static final String PROTOCOL_CONTENT_TYPE = "application/json; charset=" + PROTOCOL_CHARSET;

    private final Object lock = new Object();
    private final TypeReference<T> typeReference;
    private final String requestBody;
    private Response.Listener<T> listener;

    public FastJsonRequest(String url, TypeReference<T> typeReference, Response.Listener<T> listener,
                           Response.ErrorListener errorListener, String requestBody) {
        super(Method.POST, url, errorListener);
        this.typeReference = typeReference;
        this.listener = listener;
        this.requestBody = requestBody;
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        // A null body sends nothing; otherwise the string is encoded as UTF-8 to match the
        // declared content type.
        return requestBody == null ? null : requestBody.getBytes(Charset.forName(PROTOCOL_CHARSET));
    }

    /**
     * 同一地址的 POST 参数不同, 缓存键带上请求体, 免得取到别的参数的缓存结果。
     */
    @Override
    public String getCacheKey() {
        return super.getCacheKey() + "\n" + requestBody;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the reply's Content-Type header, with UTF-8 as the fallback
            // when the header names none.
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            T result = JSON.parseObject(text, typeReference);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        Response.Listener<T> current;
        synchronized (lock) {
            current = listener;
        }
        if (current != null) current.onResponse(response);
    }

    @Override
    public void cancel() {
        super.cancel();
        // 取消后不再持有回调 (通常引用着界面)
        synchronized (lock) {
            listener = null;
        }
    }
}
