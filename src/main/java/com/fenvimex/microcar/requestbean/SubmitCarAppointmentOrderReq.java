/*
 * Request for placing an appointment car order, holding the rental period, the car filters, the
 * pickup address and the position, with the endpoint path and reply type fixed below.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.SubmitCarAppointmentOrderRsp;

import java.io.Serializable;

//实时下单
public class SubmitCarAppointmentOrderReq extends BaseBeanReq<SubmitCarAppointmentOrderRsp> implements Serializable {
    public String RentStartTime;//取车时间
    public String RentEndTime;  //还车时间
    public String CarModelID;  //车型ID
    public String CarBrandID;  //品牌ID
    /**
     * MinPrice, MaxPrice and the coordinates are Strings here, not numbers as in
     * SubmitCarOrderReq, so callers format them as text.
     */
    public String MemberType;  //会员订单+
    public String MinPrice;   //价格
    public String MaxPrice; //价格
    /**
     * CarTransmissionID is a primitive int, so it stays 0 when no value is chosen.
     */
    public int CarTransmissionID; //变速箱
    public String TakeCarAddress;   //取车详细地址
    public boolean ElsePlaceReturn; //异地还车
    public String Latitude;  //纬度
    public String Longitude; //经度

    @Override
    public String myAddr() {
        return "/api/Order/SubmitCarAppointmentOrder";
    }

    @Override
    public TypeReference<SubmitCarAppointmentOrderRsp> myTypeReference() {
        return new TypeReference<SubmitCarAppointmentOrderRsp>(){};
    }
}
