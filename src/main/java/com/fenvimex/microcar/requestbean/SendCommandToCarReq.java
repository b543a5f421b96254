/*
 * Request that sends a command for an order to the car endpoint, with SendCommandToCarRsp as the
 * reply type.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.SendCommandToCarRsp;

//锁车/锁车
public class SendCommandToCarReq extends BaseBeanReq<SendCommandToCarRsp>{
    public String OrderNo;//订单号
    /**
     * Command is a free string, and no check on its value is made here.
     */
    public String Command;//指令

    @Override
    public String myAddr() {return "/api/Car/SendCommandToCar";}

    @Override
    public TypeReference<SendCommandToCarRsp> myTypeReference() {return new TypeReference<SendCommandToCarRsp>() {};}

}
