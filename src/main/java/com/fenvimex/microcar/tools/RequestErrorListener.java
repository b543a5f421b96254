/*
 * Shared Volley error handler that closes the loading dialog and shows the generic request-error
 * toast from resources.
 */
package com.fenvimex.microcar.tools;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenvimex.microcar.R;

public class RequestErrorListener implements Response.ErrorListener {

    private Context context;

    public RequestErrorListener(Context context) {
        this.context = context;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The dialog is dismissed first, so a request started behind LoadingTools.showLoading does
        // not leave it open when the request fails.
        LoadingTools.dismissLoading();
        ToastUtil.Toast(context,context.getString(R.string.request_error));
    }
}
