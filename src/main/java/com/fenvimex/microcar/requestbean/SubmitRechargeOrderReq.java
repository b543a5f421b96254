/*
 * Request for creating a recharge order for the level given by LevelID, with
 * SubmitRechargeOrderRsp as the reply type.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.SubmitRechargeOrderRsp;

public class SubmitRechargeOrderReq extends BaseBeanReq<SubmitRechargeOrderRsp> {

    public String LevelID;

    @Override
    public String myAddr() {
        return "/api/Order/SubmitRechargeOrder";
    }

    @Override
    public TypeReference<SubmitRechargeOrderRsp> myTypeReference() {
        return new TypeReference<SubmitRechargeOrderRsp>() {};
    }
}
