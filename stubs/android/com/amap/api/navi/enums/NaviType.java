// Local stand-in for the AMap navigation SDK (com.amap.api.navi.enums.NaviType).
package com.amap.api.navi.enums;

public class NaviType {
    /** Follows the device's real position. */
    public static final int GPS = 1;
    /** Moves a simulated position along the route. */
    public static final int EMULATOR = 2;
}
