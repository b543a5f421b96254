/*
 * Shows a short toast built from the custom layout_toast view instead of the default toast look,
 * with the message put into its "toast" TextView.
 */
package com.fenvimex.microcar.tools;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvimex.microcar.R;

import me.jessyan.autosize.utils.ScreenUtils;

public class ToastUtil {
    public static void Toast(Context context, String txt) {
        Toast toast = Toast.makeText(context, txt, Toast.LENGTH_SHORT);
        // With CENTER gravity, a positive y offset moves the toast down by a third of the screen
        // height, taken from index 1 of getScreenSize. On a 1920 px tall screen it sits 640 px
        // below centre.
        toast.setGravity(Gravity.CENTER, 0, ScreenUtils.getScreenSize(context)[1] / 3);
        View toastview = LayoutInflater.from(context).inflate(R.layout.layout_toast, null);
        TextView toastMsg = (TextView) toastview.findViewById(R.id.toast);
        toastMsg.setText(txt);
        toast.setView(toastview);
        toast.show();
    }
}
