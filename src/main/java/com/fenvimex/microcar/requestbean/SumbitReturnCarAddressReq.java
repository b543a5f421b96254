/*
 * Request for reporting where a car is returned, carrying the parking data, the address, the
 * position and an environment photo, with SumbitReturnCarAddressRsp as the reply type.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.SumbitReturnCarAddressRsp;

public class SumbitReturnCarAddressReq extends BaseBeanReq<SumbitReturnCarAddressRsp> {

    public String OrderNo;
    /**
     * ParkingID and ReturnAddress start as empty strings, while ParkingNo and EnvironmentImage
     * stay null until set.
     */
    public String ParkingID = "";
    public boolean ElsePlaceReturn;
    public String ReturnAddress = "";
    public double Latitude;
    public double Longitude;
    public String ParkingNo; // 车位编号
    public String EnvironmentImage; //环境照片

    @Override
    public String myAddr() {
        return "/api/Order/SumbitReturnCarAddress";
    }

    @Override
    public TypeReference<SumbitReturnCarAddressRsp> myTypeReference() {
        return new TypeReference<SumbitReturnCarAddressRsp>() {};
    }
}
