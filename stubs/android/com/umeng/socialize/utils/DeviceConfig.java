// Local stand-in for the UMeng share SDK (com.umeng.socialize.utils.DeviceConfig).
package com.umeng.socialize.utils;

import android.content.Context;

public class DeviceConfig {
    /** Set by UMShareAPI.get: the application context; its startActivity adds FLAG_ACTIVITY_NEW_TASK. */
    public static Context context;
}
