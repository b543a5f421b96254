package com.fenvimex.microcar.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请。全部已授权时立即回调 onPermissionGranted; 否则向系统申请,
 * 结果经 BaseActivity.onRequestPermissionsResult 转到 onRequestPermissionsResult, 再按 requestCode 回调。
 */
public class XPermissionUtils {
    private static final SparseArray<OnPermissionListener> listeners = new SparseArray<>();

    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    public static void requestPermissions(Context context, int requestCode, String[] permissions, OnPermissionListener listener) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            if (listener != null) listener.onPermissionGranted();
        } else if (context instanceof Activity) {
            listeners.put(requestCode, listener);
            ActivityCompat.requestPermissions((Activity) context, denied.toArray(new String[denied.size()]), requestCode);
        } else if (listener != null) {
            // 没有界面就无法弹出申请框
            listener.onPermissionDenied();
        }
    }

    public static void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        OnPermissionListener listener = listeners.get(requestCode);
        if (listener == null) return;
        listeners.remove(requestCode);
        // 申请被打断时 grantResults 为空, 按拒绝处理
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) granted = false;
        }
        if (granted) listener.onPermissionGranted();
        else listener.onPermissionDenied();
    }
}
