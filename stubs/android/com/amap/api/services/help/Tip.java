// Local stand-in for the AMap search SDK (com.amap.api.services.help.Tip): one suggested place.
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class Tip {
    private final String name, district, address, adcode;
    private final LatLonPoint point;

    public Tip(String name, String district, String address, String adcode, LatLonPoint point) {
        this.name = name;
        this.district = district;
        this.address = address;
        this.adcode = adcode;
        this.point = point;
    }

    public String getName() {
        return name;
    }

    /** e.g. "浙江省杭州市西湖区". */
    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    public String getAdcode() {
        return adcode;
    }

    /** Null for an area (district or town) rather than a spot. */
    public LatLonPoint getPoint() {
        return point;
    }
}
