// Local stand-in for the UnionPay payment control (com.unionpay.UPPayAssistEx). It cannot pay:
// the caller's onActivityResult always gets "pay_result" = "cancel" (or "fail" without an order).
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {
    /** Request code of the result delivered to the caller's onActivityResult. */
    public static final int REQUEST_CODE = 10;

    /** Starts the payment screen for order tn; mode "00" is production, "01" test. Returns 0. */
    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent(activity, PayActivity.class).putExtra("tn", tn).putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return 0;
    }
}
