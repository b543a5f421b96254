// Local stand-in for the FastBle library (com.clj.fastble.BleManager): a thin wrapper over the
// platform's android.bluetooth LE scanner and GATT client (Android 5.0+).
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Call {@link #init} first. All callbacks run on the main thread. Devices are told apart by MAC.
 * Writes are split into packets of at most 20 bytes and queued per device.
 */
public class BleManager {
    public static final int SCAN_TIME = 10000, CONNECT_TIMEOUT = 10000, WRITE_TIMEOUT = 5000, PACKET_SIZE = 20;
    private static final BleManager INSTANCE = new BleManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> connections = new HashMap<>();
    private Context context;
    private BleScanCallback scanCallback;
    private ScanCallback leCallback;
    private List<BleDevice> found;
    private final Runnable scanEnd = new Runnable() {
        @Override
        public void run() {
            cancelScan();
        }
    };

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
    }

    private BluetoothAdapter adapter() {
        BluetoothManager m = context == null ? null : (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return m != null ? m.getAdapter() : BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Returns false until init has been called and below API 21, unlike the FastBle library, which
     * checks API 18 and up and reads the package manager from the context set by init.
     */
    public boolean isSupportBle() {
        return context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && adapter() != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBlueEnable() {
        BluetoothAdapter a = adapter();
        return a != null && a.isEnabled();
    }

    /** Asks the adapter to switch on (refused by Android 13+, where the user must do it). */
    public void enableBluetooth() {
        try {
            BluetoothAdapter a = adapter();
            if (a != null) a.enable();
        } catch (SecurityException ignored) {
        }
    }

    /** Scans for {@link #SCAN_TIME} ms or until {@link #cancelScan}. */
    public void scan(BleScanCallback callback) {
        BluetoothAdapter a = adapter();
        BluetoothLeScanner scanner = scanCallback != null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || a == null || !a.isEnabled()
                ? null : a.getBluetoothLeScanner();
        if (scanner == null) {
            callback.onScanStarted(false);
            return;
        }
        final ScanCallback le = new ScanCallback() {
            @Override
            public void onScanResult(int type, final ScanResult r) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        seen(r);
                    }
                });
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult r : results) onScanResult(0, r);
            }

            @Override
            public void onScanFailed(int errorCode) {
                main.post(scanEnd);
            }
        };
        try {
            scanner.startScan(le);
        } catch (SecurityException e) {
            callback.onScanStarted(false);
            return;
        }
        leCallback = le;
        scanCallback = callback;
        found = new ArrayList<>();
        callback.onScanStarted(true);
        main.postDelayed(scanEnd, SCAN_TIME);
    }

    private void seen(ScanResult r) {
        if (scanCallback == null || r.getDevice() == null) return;
        for (BleDevice d : found) if (d.getMac().equals(r.getDevice().getAddress())) return;
        BleDevice d = new BleDevice(r.getDevice(), r.getRssi(),
                r.getScanRecord() == null ? null : r.getScanRecord().getBytes(), r.getTimestampNanos());
        found.add(d);
        scanCallback.onScanning(d);
    }

    /** Stops a running scan and reports what it found. */
    public void cancelScan() {
        BleScanCallback callback = scanCallback;
        List<BleDevice> list = found;
        stopScanner();
        if (callback != null) callback.onScanFinished(list);
    }

    private void stopScanner() {
        main.removeCallbacks(scanEnd);
        try {
            BluetoothAdapter a = adapter();
            if (leCallback != null && a != null && a.getBluetoothLeScanner() != null) a.getBluetoothLeScanner().stopScan(leCallback);
        } catch (RuntimeException ignored) {
        }
        scanCallback = null;
        leCallback = null;
        found = null;
    }

    /** Connects, then discovers services; fails after {@link #CONNECT_TIMEOUT} ms. */
    public BluetoothGatt connect(BleDevice device, BleGattCallback callback) {
        // Unlike the FastBle library, this stub does not throw when callback is null, and it does
        // not first report a failure when Bluetooth is switched off; with Bluetooth off it goes on
        // to call connectGatt.
        if (device == null || device.getDevice() == null || context == null) {
            callback.onConnectFail(device, new BleException(BleException.ERROR_CODE_OTHER,
                    context == null ? "BleManager.init was not called" : "no device"));
            return null;
        }
        Connection old = connections.remove(device.getMac());
        if (old != null) old.close();
        Connection c = new Connection(device, callback);
        connections.put(device.getMac(), c);
        callback.onStartConnect();
        try {
            c.gatt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? device.getDevice().connectGatt(context, false, c, BluetoothDevice.TRANSPORT_LE)
                    : device.getDevice().connectGatt(context, false, c);
        } catch (SecurityException ignored) {
        }
        if (c.gatt == null) {
            c.fail(new BleException(BleException.ERROR_CODE_OTHER, "connectGatt refused"));
            return null;
        }
        main.postDelayed(c.timeout, CONNECT_TIMEOUT);
        return c.gatt;
    }

    /** Writes data to the characteristic of the service (UUID strings) of a connected device. */
    public void write(BleDevice device, String uuidService, String uuidWrite, byte[] data, BleWriteCallback callback) {
        Connection c = device == null ? null : connections.get(device.getMac());
        BluetoothGattCharacteristic ch = null;
        if (c != null && c.state == BluetoothProfile.STATE_CONNECTED) {
            try {
                BluetoothGattService s = c.gatt.getService(UUID.fromString(uuidService));
                ch = s == null ? null : s.getCharacteristic(UUID.fromString(uuidWrite));
            } catch (IllegalArgumentException ignored) {
            }
        }
        String error = c == null || c.state != BluetoothProfile.STATE_CONNECTED ? "device not connected"
                : ch == null ? "characteristic not found" : data == null || data.length == 0 ? "no data" : null;
        if (error != null) {
            callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, error));
            return;
        }
        List<byte[]> packets = new ArrayList<>();
        for (int i = 0; i < data.length; i += PACKET_SIZE) packets.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + PACKET_SIZE)));
        c.writes.add(new Write(ch, packets, callback));
        if (c.writes.size() == 1) c.nextWrite();
    }

    /** BluetoothProfile.STATE_CONNECTED, STATE_CONNECTING or STATE_DISCONNECTED. */
    public int getConnectState(BleDevice device) {
        Connection c = device == null ? null : connections.get(device.getMac());
        return c == null ? BluetoothProfile.STATE_DISCONNECTED : c.state;
    }

    /** Disconnects and reports onDisConnected(true, ...) at once. */
    public void disconnect(BleDevice device) {
        Connection c = device == null ? null : connections.remove(device.getMac());
        if (c == null) return;
        boolean wasConnected = c.state == BluetoothProfile.STATE_CONNECTED;
        c.close();
        if (wasConnected) c.callback.onDisConnected(true, c.device, c.gatt, 0);
        else c.callback.onConnectFail(c.device, new BleException(BleException.ERROR_CODE_OTHER, "disconnected while connecting"));
    }

    private static final class Write {
        final BluetoothGattCharacteristic ch;
        final List<byte[]> packets;
        final BleWriteCallback callback;
        int index;

        Write(BluetoothGattCharacteristic ch, List<byte[]> packets, BleWriteCallback callback) {
            this.ch = ch;
            this.packets = packets;
            this.callback = callback;
        }
    }

    private final class Connection extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        final LinkedList<Write> writes = new LinkedList<>();
        BluetoothGatt gatt;
        int state = BluetoothProfile.STATE_CONNECTING;
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                fail(new BleException(BleException.ERROR_CODE_TIMEOUT, "connect timeout"));
            }
        };
        final Runnable writeTimeout = new Runnable() {
            @Override
            public void run() {
                writeDone(BluetoothGatt.GATT_FAILURE, "write timeout");
            }
        };

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        boolean current() {
            return connections.get(device.getMac()) == this;
        }

        void close() {
            main.removeCallbacks(timeout);
            main.removeCallbacks(writeTimeout);
            for (Write w : writes) w.callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "disconnected"));
            writes.clear();
            state = BluetoothProfile.STATE_DISCONNECTED;
            try {
                if (gatt != null) {
                    gatt.disconnect();
                    gatt.close();
                }
            } catch (SecurityException ignored) {
            }
        }

        void fail(BleException e) {
            if (current()) connections.remove(device.getMac());
            close();
            callback.onConnectFail(device, e);
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (!current()) return;
                    if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                        boolean started;
                        try {
                            started = g.discoverServices();
                        } catch (SecurityException e) {
                            started = false;
                        }
                        if (!started) fail(new BleException(BleException.ERROR_CODE_GATT, "discoverServices refused"));
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                        if (state != BluetoothProfile.STATE_CONNECTED) {
                            fail(new BleException(BleException.ERROR_CODE_GATT, "gatt status " + status));
                        } else {
                            connections.remove(device.getMac());
                            close();
                            callback.onDisConnected(false, device, g, status);
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (!current() || state != BluetoothProfile.STATE_CONNECTING) return;
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        fail(new BleException(BleException.ERROR_CODE_GATT, "service discovery status " + status));
                        return;
                    }
                    main.removeCallbacks(timeout);
                    state = BluetoothProfile.STATE_CONNECTED;
                    callback.onConnectSuccess(device, g, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, final int status) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (current()) writeDone(status, "write status " + status);
                }
            });
        }

        @SuppressWarnings("deprecation")
        void nextWrite() {
            Write w = writes.peek();
            if (w == null) return;
            byte[] packet = w.packets.get(w.index);
            int props = w.ch.getProperties();
            int type = (props & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0
                    && (props & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0
                    ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
            boolean ok;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ok = gatt.writeCharacteristic(w.ch, packet, type) == BluetoothStatusCodes.SUCCESS;
                } else {
                    w.ch.setWriteType(type);
                    ok = w.ch.setValue(packet) && gatt.writeCharacteristic(w.ch);
                }
            } catch (SecurityException e) {
                ok = false;
            }
            if (ok) main.postDelayed(writeTimeout, WRITE_TIMEOUT);
            else writeDone(BluetoothGatt.GATT_FAILURE, "writeCharacteristic refused");
        }

        void writeDone(int status, String error) {
            main.removeCallbacks(writeTimeout);
            Write w = writes.peek();
            if (w == null) return;
            if (status != BluetoothGatt.GATT_SUCCESS) {
                writes.poll();
                w.callback.onWriteFailure(new BleException(BleException.ERROR_CODE_GATT, error));
            } else {
                byte[] packet = w.packets.get(w.index++);
                if (w.index == w.packets.size()) writes.poll();
                w.callback.onWriteSuccess(w.index, w.packets.size(), packet);
            }
            nextWrite();
        }
    }
}
