package com.fenvimex.microcar.tools;

import android.util.Log;

/**
 * 带固定 tag 的日志, isDebug 为 false 时不输出。Throwable 会连同堆栈一起打印。
 */
public class LogCommon {
    public static boolean isDebug = false;
    // logcat 单条日志约 4K 上限, 超长内容分段输出
    private static final int MAX_LENGTH = 3000;

    private final String tag;

    public LogCommon(String tag) {
        this.tag = tag;
    }

    public void d(Object msg) {
        print(Log.DEBUG, msg);
    }

    public void i(Object msg) {
        print(Log.INFO, msg);
    }

    public void e(Object msg) {
        print(Log.ERROR, msg);
    }

    private void print(int priority, Object msg) {
        if (!isDebug) return;
        String text = msg instanceof Throwable
                ? msg + "\n" + Log.getStackTraceString((Throwable) msg)
                : String.valueOf(msg);
        for (int start = 0; start < text.length() || start == 0; start += MAX_LENGTH) {
            Log.println(priority, tag, text.substring(start, Math.min(text.length(), start + MAX_LENGTH)));
        }
    }
}
