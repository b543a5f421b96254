/*
 * Request bean that asks for UnionPay payment parameters for one order, answered with
 * GetUnionpayPayParameterRsp. It uses the same fields as the pre-pay variant but a different path.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.GetUnionpayPayParameterRsp;

/**
 * OrderNo：主键：长整型，由YYYYMMDD+6位时分秒+4位随机数构成。	必填
 * PayType：支付类型，1申请订单支付，2预授权完成订单支付。	必填
 */
public class GetUnionpayPayParameterReq extends BaseBeanReq<GetUnionpayPayParameterRsp> {
    /**
     * This holds the 18-digit order number (8 date digits, 6 time digits and 4 random digits) as
     * text.
     */
    public String OrderNo;
    /**
     * Unset it stays 0, which matches neither documented value (1 or 2).
     */
    public int PayType;

    //返回请求地址
    @Override
    public String myAddr() {
        return "/api/Pay/GetUnionpayPayParameter";
    }

    //返回TypeReference对象
    @Override
    public TypeReference<GetUnionpayPayParameterRsp> myTypeReference() {
        return new TypeReference<GetUnionpayPayParameterRsp>() {
        };
    }
}
