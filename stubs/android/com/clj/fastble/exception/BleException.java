// Local stand-in for the FastBle library (com.clj.fastble.exception.BleException): why a BLE step failed.
package com.clj.fastble.exception;

import java.io.Serializable;

public class BleException implements Serializable {
    public static final int ERROR_CODE_TIMEOUT = 100, ERROR_CODE_GATT = 101, ERROR_CODE_OTHER = 102;
    private final int code;
    private final String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
