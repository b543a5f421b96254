/*
 * Request that asks for a verification code for registration, sent to the given mobile number;
 * myAddr gives the endpoint path and myTypeReference the reply type.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.SendVerifyCodeForRegisterRsp;

public class SendVerifyCodeForRegisterReq extends BaseBeanReq<SendVerifyCodeForRegisterRsp> {
    public String MobileNo; //用户手机号

    @Override
    public String myAddr() {
        return "/api/Member/SendVerifyCodeForRegister";
    }

    @Override
    public TypeReference<SendVerifyCodeForRegisterRsp> myTypeReference() {
        return new TypeReference<SendVerifyCodeForRegisterRsp>() {};
    }

}
