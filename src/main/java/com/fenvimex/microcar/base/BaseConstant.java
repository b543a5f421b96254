/*
 * Shared constants and helpers for the car client: command codes sent to the server and matched by
 * the control dialogs, the success code that response MsgCode is compared with, the Bluetooth
 * service and characteristic UUIDs that ControlDialog writes to, prebuilt command frames, a
 * date-time picker helper and a builder that frames bytes with a length byte and a checksum.
 */
package com.fenvimex.microcar.base;

import android.content.Context;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.fenvimex.microcar.blue.HexUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseConstant {
    public static final String mMode = "01";
    public static final int pageSize = 20;
    public static String UUID_WRITE_SERVICE = "00001000-0000-1000-8000-00805f9b34fb";
    public static String UUID_WRITE = "00001001-0000-1000-8000-00805f9b34fb";
    public static String cityData = "CITY";
    /**
     * The dialogs treat a response as successful only when IsOk is true and MsgCode equals this
     * value.
     */
    public static String requestSucces = "10000";
    public static String SP_NAME = "SP_NAME";
    public static String phone = "phone";
    /**
     * These codes go to the server as SendCommandToCarReq.Command; ControlDialog maps five of them
     * to a title, a Bluetooth frame and a sound.
     */
    public static String carStart = "1011";
    public static String carDoorOpen = "1003";
    public static String carTrunkOpen = "1007";
    public static String carTrunkClose = "1008";
    public static String carDoorClose = "1004";
    public static String carFind = "1009";
    public static String carClose = "1005";
    public static String carOilOpen = "1002";
    public static String carOilClose = "1001";
    public static String carOpen = "1006";
    public static String carStop = "1010";

    /**
     * ControlDialog.msgByte chooses one of these frames, and unbind is what it returns for any
     * command code it does not match.
     */
    public static byte[] startCar = HexUtil.hexStringToBytes("0x82 02 00 10 6B");
    public static byte[] stopCar = HexUtil.hexStringToBytes("0x82 02 00 10 6B");
    public static byte[] lockCar = HexUtil.hexStringToBytes("0x82 02 40 00 3B");
    public static byte[] unlockCar = HexUtil.hexStringToBytes("0x82 02 08 00 73");
    public static byte[] searchCar = HexUtil.hexStringToBytes("0x82 02 01 00 7a");
    public static byte[] unbind = HexUtil.hexStringToBytes("01 01 02 FB");

    public static boolean verify(String msg, String sign64, String mode) {
        return true;
    }

    // 日期选择器; returns the picker shown, so the caller keeps it for the next call and the back key
    public static TimePickerView pickerview(Context context, TimePickerView pvTime, final TextView data) {
        // Setup runs only when a new picker is made, so a picker passed back in is not reset to
        // the current time here.
        if (pvTime == null) {
            pvTime = new TimePickerView(context, TimePickerView.Type.ALL);
            pvTime.setTime(new Date());
            pvTime.setCyclic(false);
            pvTime.setCancelable(true);
        }

        pvTime.show();
        // The listener is set again on each call, so the picked time is written to the TextView
        // passed in this call.
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                data.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date));
            }
        });
        return pvTime;
    }

    // 帧格式: 类型, 长度, 前导, 数据, 校验
    public static byte[] newBlueMessage(byte start, byte preamble, byte[] sourceData) {
        // The length byte counts the preamble and data only. Example: start 0x01, preamble 0x02
        // and sourceData {0x03} give allLength 2 and the array [01 02 02 03 00]; the last byte is
        // still 0 while summing, the sum 8 XOR 0xFF is 0xF7, and that goes in the last byte. With
        // more than 126 data bytes the byte cast wraps: 127 gives -128, and new byte[-125] throws
        // NegativeArraySizeException.
        byte allLength = (byte) (1 + sourceData.length);
        byte[] data = new byte[allLength + 3];
        data[0] = start;
        data[1] = allLength;
        data[2] = preamble;
        System.arraycopy(sourceData, 0, data, 3, sourceData.length);
        int checkNum = 0;
        for (byte bt : data) {
            checkNum = checkNum + bt;
        }
        checkNum = checkNum ^ 0xFF;
        data[data.length - 1] = (byte) checkNum;//取反
        return data;
    }
}
