// Local stand-in for the UMeng share SDK (com.umeng.socialize.UMShareAPI).
package com.umeng.socialize;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.utils.DeviceConfig;

public class UMShareAPI {
    private static UMShareAPI instance;

    /** Also sets {@link DeviceConfig#context} to the application context. */
    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        if (DeviceConfig.context == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            DeviceConfig.context = new ContextWrapper(app) {
                @Override
                public void startActivity(Intent intent) {
                    super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }

                @Override
                public void startActivity(Intent intent, Bundle options) {
                    super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), options);
                }
            };
        }
        return instance;
    }

    /** The share sheet returns no result, so there is nothing to handle here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
