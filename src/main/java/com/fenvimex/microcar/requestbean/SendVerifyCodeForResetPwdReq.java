/*
 * Request that asks for a verification code for a password reset, with only the mobile number as
 * data; its code is then used as VerifyCode in ResetPasswordReq.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.SendVerifyCodeForResetPwdRsp;

public class SendVerifyCodeForResetPwdReq extends BaseBeanReq<SendVerifyCodeForResetPwdRsp> {
    public String MobileNo;

    @Override
    public String myAddr() {
        return "/api/Member/SendVerifyCodeForResetPwd";
    }

    @Override
    public TypeReference<SendVerifyCodeForResetPwdRsp> myTypeReference() {
        return new TypeReference<SendVerifyCodeForResetPwdRsp>() {};
    }
}
