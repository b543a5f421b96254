package com.fenvimex.microcar.tools;

public class LogFactory {
    private static final String TAG = "MicroCar";

    public static LogCommon createLog() {
        return new LogCommon(TAG);
    }
}
