/*
 * Turns whitespace-separated hex text into bytes through one stateless static method.
 */
package com.fenvimex.microcar.blue;

public class HexUtil {

    /**
     * 十六进制字符串转字节, 如 "0x82 02 00 10 6B" 或 "01 01 02 FB": 以空白分隔的每段可带 0x 前缀,
     * 去掉前缀和空白后两位一个字节。长度为奇数或含非十六进制字符时抛 IllegalArgumentException。
     */
    public static byte[] hexStringToBytes(String hexString) {
        // Null in gives null out; an empty or blank string gives an empty array, because splitting
        // the trimmed text yields a single empty part.
        if (hexString == null) return null;
        StringBuilder hex = new StringBuilder();
        for (String part : hexString.trim().split("\\s+")) {
            if (part.startsWith("0x") || part.startsWith("0X")) part = part.substring(2);
            hex.append(part);
        }
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd number of hex digits: " + hexString);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not a hex string: " + hexString);
            }
            // The high digit fills the upper nibble: for "6B", 6<<4 | 11 = 0x6B = 107; "FB" gives
            // 251, which the byte cast stores as -5.
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
