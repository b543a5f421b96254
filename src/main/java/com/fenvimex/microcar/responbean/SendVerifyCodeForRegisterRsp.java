/*
 * Reply to sending a sign-up SMS code: flag, code and text.
 */
package com.fenvimex.microcar.responbean;

/**
 * 发送注册短信验证码接口
 */
public class SendVerifyCodeForRegisterRsp {

    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
}
