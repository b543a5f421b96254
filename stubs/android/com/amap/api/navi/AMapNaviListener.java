// Local stand-in for the AMap navigation SDK (com.amap.api.navi.AMapNaviListener), cut down to
// the events this app's stand-in navigator reports. All are called on the main thread.
package com.amap.api.navi;

public interface AMapNaviListener {
    /** Sent once to each listener after it is added. */
    void onInitNaviSuccess();

    void onCalculateRouteSuccess(int[] routeIds);

    /** errorCode {@link AMapNavi#ERROR_INVALID_PARAMS} when a start or end point is missing or invalid. */
    void onCalculateRouteFailure(int errorCode);
}
