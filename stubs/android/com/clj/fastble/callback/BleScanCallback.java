// Local stand-in for the FastBle library (com.clj.fastble.callback.BleScanCallback).
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

/** Called on the main thread; onScanning once per newly seen device, onScanFinished with all of them. */
public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
