/*
 * Opens the screen that matches an order's numeric status, with the order number attached as the
 * "OrderNo" extra. All the work happens in the constructor, so creating an instance immediately
 * starts an activity, and the object keeps no state afterwards. Several statuses share a target,
 * and any status without its own case falls back to OrderDetailsActivity.
 */
package com.fenvimex.microcar.tools;

import android.content.Context;
import android.content.Intent;

import com.fenvimex.microcar.order.BlueToothActivity;
import com.fenvimex.microcar.order.CommentActivity;
import com.fenvimex.microcar.order.OrderDetailsActivity;
import com.fenvimex.microcar.rent.LastPayActivity;
import com.fenvimex.microcar.rent.PayActivity;
import com.fenvimex.microcar.rent.UpdataCarPhotoActivity;
import com.fenvimex.microcar.rent.UpdataCarPhotoAfterActivity;

/**
 * 根据订单状态打开对应的页面
 */

public class OrderState {
    /**
     * Precondition: context should be an Activity, because no FLAG_ACTIVITY_NEW_TASK is added
     * before startActivity. OrderNo is put into the intent as given, so a null number reaches the
     * target screen as a missing "OrderNo" extra.
     */
    public OrderState(Context context, int OrderStatus, String OrderNo) {
        Intent intent;
        // Example trace: status 3 falls through to the case-2 branch and opens PayActivity. Status
        // 71 shares the case-6 branch. Status 7 has no case, so it reaches default.
        switch (OrderStatus) {
            case 2:
            case 3:
                intent = new Intent(context, PayActivity.class);
                intent.putExtra("OrderNo", OrderNo);
                context.startActivity(intent);
                break;
            case 4:
                intent = new Intent(context, UpdataCarPhotoActivity.class);
                intent.putExtra("OrderNo", OrderNo);
                context.startActivity(intent);
                break;
            case 5:
                intent = new Intent(context, BlueToothActivity.class);
                intent.putExtra("OrderNo", OrderNo);
                context.startActivity(intent);
                break;
            case 6:
            case 71:
                intent = new Intent(context, UpdataCarPhotoAfterActivity.class);
                intent.putExtra("OrderNo", OrderNo);
                context.startActivity(intent);
                break;
            case 9:
                intent = new Intent(context, LastPayActivity.class);
                intent.putExtra("OrderNo", OrderNo);
                context.startActivity(intent);
                break;
            case 10:
                intent = new Intent(context, CommentActivity.class);
                intent.putExtra("OrderNo", OrderNo);
                context.startActivity(intent);
                break;
            // The catch-all branch: every value not listed above, including 0 and negatives, opens
            // the details screen.
            default:
                intent = new Intent(context, OrderDetailsActivity.class);
                intent.putExtra("OrderNo", OrderNo);
                context.startActivity(intent);
                break;
        }
    }
}
