// Local stand-in for the FastBle library (com.clj.fastble.callback.BleWriteCallback).
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/** Called on the main thread once per written packet (of at most 20 bytes), or once on failure. */
public abstract class BleWriteCallback {
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
