/*
 * Request for renewing a rental order, carrying the order number and the new rent end time, with
 * the endpoint path and reply type declared below.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.RenewCarOrderRsp;

//续租
public class RenewCarOrderReq extends BaseBeanReq<RenewCarOrderRsp>{
    public String OrderNo;
    public String RentEndTime; //租车时间
@Override
    public String myAddr() {
        return "/api/Order/RenewCarOrder";
    }

    @Override
    public TypeReference<RenewCarOrderRsp> myTypeReference() {
        return new TypeReference<RenewCarOrderRsp>() {};
    }


}
