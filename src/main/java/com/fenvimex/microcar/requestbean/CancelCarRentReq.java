/*
 * Request bean that cancels a car rental for one car model, identified by CarID, and answers with
 * CancelCarRentRsp.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.CancelCarRentRsp;

public class CancelCarRentReq extends BaseBeanReq<CancelCarRentRsp> {
    //抢购的车型Id
    public String CarID;

    @Override
    public String myAddr() {
        // This is a Member path, not an Order path, unlike the order cancellation request.
        return "/api/Member/CancelCarRent";
    }

    @Override
    public TypeReference<CancelCarRentRsp> myTypeReference() {
        return new TypeReference<CancelCarRentRsp>() {
        };
    }
}
