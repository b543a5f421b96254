/*
 * Request for resetting a password by mobile number, carrying the new password and the
 * verification code, with its own endpoint path and ResetPasswordRsp as the reply type.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.ResetPasswordRsp;

public class ResetPasswordReq extends BaseBeanReq<ResetPasswordRsp> {

    public String MobileNo; //手机号码
    public String Password; //新密码
    public String VerifyCode; //验证码

    @Override
    public String myAddr() {
        return "/api/Member/ResetPassword";
    }

    @Override
    public TypeReference<ResetPasswordRsp> myTypeReference() {
        return new TypeReference<ResetPasswordRsp>() {};
    }
}
