/*
 * Request bean that asks the server for Alipay payment parameters for one order. PayType picks
 * between paying for a new order application and completing a pre-authorised order; left unset it
 * stays 0.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.GetAlipayPayParameterRsp;

/**
 * OrderNo：主键：长整型，由YYYYMMDD+6位时分秒+4位随机数构成。	必填
 * PayType：支付类型，1申请订单支付，2预授权完成订单支付。不能为空
 */
public class GetAlipayPayParameterReq extends BaseBeanReq<GetAlipayPayParameterRsp> {
    // 主键 由YYYYMMDD+6位时分秒+4位随机数构成
    public String OrderNo;
    // 支付类型
    public int PayType;

    //返回请求地址
    @Override
    public String myAddr() {
        return "/api/Pay/GetAlipayPayParameter";
    }

    //返回TypeReference对象
    @Override
    public TypeReference<GetAlipayPayParameterRsp> myTypeReference() {
        // The anonymous subclass keeps GetAlipayPayParameterRsp as the generic argument at runtime
        // for parsing the reply.
        return new TypeReference<GetAlipayPayParameterRsp>() {
        };
    }
}
