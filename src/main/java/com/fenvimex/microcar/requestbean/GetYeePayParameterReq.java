/*
 * Request bean that asks for YeePay payment parameters for one order, sending the client source
 * along with it, and answers with GetYeePayParameterRsp.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.GetYeePayParameterRsp;

/**
 * MemberID：会员ID，由登录接口生成。	必填
 * AppToken：App令牌，由登录接口生成。	必填
 * OrderNo：主键：长整型，由YYYYMMDD+6位时分秒+4位随机数构成。	必填
 * Source：设备类型：1-android/2-ios/3-winphone;客户端来源、可空，默认android。	可空
 * PayType：支付类型，1申请订单支付，2预授权完成订单支付。	必填
 */
public class GetYeePayParameterReq extends BaseBeanReq<GetYeePayParameterRsp> {
    /**
     * These redeclared fields hide the BaseBeanReq credentials and start as null, not empty; a
     * write made through a BaseBeanReq reference goes to the hidden base fields.
     */
    public String MemberID;
    public String AppToken;
    /**
     * Starts at 1, which the header lists as Android.
     */
    public int Source = 1;
    public String OrderNo;
    /**
     * Unset it stays 0, which matches neither documented value (1 or 2).
     */
    public int PayType;

    //返回请求地址
    @Override
    public String myAddr() {
        return "/api/Pay/GetYeePayParameter";
    }

    //返回TypeReference对象
    @Override
    public TypeReference<GetYeePayParameterRsp> myTypeReference() {
        return new TypeReference<GetYeePayParameterRsp>() {
        };
    }
}
