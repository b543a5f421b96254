/*
 * Request for placing an immediate order for one specific car by CarID, with the rental period,
 * return mode and position.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.SubmitCarOrderRsp;

//立即下单
public class SubmitCarOrderReq extends BaseBeanReq<SubmitCarOrderRsp> {
    public String RentStartTime;//开始时间
    public String RentEndTime;  //结束时间
    public String CarID;        //车辆ID
    /**
     * Primitive fields keep their defaults when unset: ElsePlaceReturn is false, and Latitude and
     * Longitude are 0.0.
     */
    public boolean ElsePlaceReturn;
    public double Latitude;  //纬度
    public double Longitude; //经度
    public String AppointmentCode;

    @Override
    public String myAddr() {
        return "/api/Order/SubmitCarOrder";
    }

    @Override
    public TypeReference<SubmitCarOrderRsp> myTypeReference() {
        return new TypeReference<SubmitCarOrderRsp>(){};
    }
}
