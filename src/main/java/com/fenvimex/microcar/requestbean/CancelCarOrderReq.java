/*
 * Request bean that cancels a car order by its order number, posted to the order-cancel endpoint
 * and answered with CancelCarOrderRsp.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.CancelCarOrderRsp;

/**
 * OrderNo：订单号，从申请订单接口获得。	必填
 */
public class CancelCarOrderReq extends BaseBeanReq<CancelCarOrderRsp> {
    // 订单号
    public String OrderNo;


    //返回请求地址
    @Override
    public String myAddr() {
        return "/api/Order/CancelCarOrder";
    }

    //返回TypeReference对象
    @Override
    public TypeReference<CancelCarOrderRsp> myTypeReference() {
        // The empty braces create an anonymous subclass, which keeps CancelCarOrderRsp as the
        // generic argument at runtime so the reply can be parsed into that type.
        return new TypeReference<CancelCarOrderRsp>() {
        };
    }
}
