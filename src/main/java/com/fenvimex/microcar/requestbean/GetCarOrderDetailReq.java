/*
 * Request bean that fetches one car order's detail by order number, optionally sending the
 * caller's position, and answers with GetCarOrderDetailRsp.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.GetCarOrderDetailRsp;

/**
 * OrderNo：订单号。 必填
 * Longitude：经度。 可空
 * Latitude：纬度。 可空
 */
public class GetCarOrderDetailReq extends BaseBeanReq<GetCarOrderDetailRsp> {
    /**
     * This field is required by the header and stays null until set.
     */
    public String OrderNo;
    /**
     * The coordinates are optional, but as primitive doubles an unset value goes out as 0.0.
     */
    public double Longitude;
    public double Latitude;

    //返回请求地址
    @Override
    public String myAddr() {
        return "/api/Order/GetCarOrderDetail";
    }

    //返回TypeReference对象
    @Override
    public TypeReference<GetCarOrderDetailRsp> myTypeReference() {
        return new TypeReference<GetCarOrderDetailRsp>() {
        };
    }
}
