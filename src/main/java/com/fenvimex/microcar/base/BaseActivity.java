/*
 * Base class for the app's activities: each instance adds itself to MyApp.activities in onCreate
 * and removes itself in onDestroy. It also forwards each permission result to XPermissionUtils, so
 * requests made through that helper get their answers.
 */
package com.fenvimex.microcar.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.tools.XPermissionUtils;

/**
 * 所有界面的父类: 登记到 MyApp.activities (MyApp.logout 会逐个 finish), 并把权限申请结果交给 XPermissionUtils。
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.activities.add(this);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so the list no longer holds this activity once
        // destruction finishes.
        MyApp.activities.remove(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        XPermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
