/*
 * Request bean that fetches one car's detail, found by QrCode or CarID, along with the caller's
 * position.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.GetCarDetailRsp;

/***
 * QrCode：二维码。	可空
 * CarID：车型ID。	可空
 * Longitude：经度。	必填
 * Latitude：纬度。	必填
 */
public class GetCarDetailReq extends BaseBeanReq<GetCarDetailRsp> {
    //二维码
    public String QrCode;
    /**
     * This field may stay null, just like QrCode.
     */
    public String CarID;
    /**
     * Longitude and latitude are required; unset doubles are sent as 0.0.
     */
    public double Longitude;
    public double Latitude;

    @Override
    public String myAddr() {
        return "/api/Car/GetCarDetail";
    }

    @Override
    public TypeReference<GetCarDetailRsp> myTypeReference() {
        return new TypeReference<GetCarDetailRsp>() {
        };
    }
}
