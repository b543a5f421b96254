/*
 * Reply to sending a password-reset SMS code: flag, code and text.
 */
package com.fenvimex.microcar.responbean;

/**
 * 发送重设密码短信验证码接口
 */
public class SendVerifyCodeForResetPwdRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
}
