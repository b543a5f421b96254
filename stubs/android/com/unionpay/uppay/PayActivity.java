// Local stand-in for the UnionPay payment control's screen (com.unionpay.uppay.PayActivity): it
// finishes at once, answering "cancel" (or "fail" when no order number was given), never "success".
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result = TextUtils.isEmpty(getIntent().getStringExtra("tn")) ? "fail" : "cancel";
        setResult(RESULT_CANCELED, new Intent().putExtra("pay_result", result));
        finish();
    }
}
