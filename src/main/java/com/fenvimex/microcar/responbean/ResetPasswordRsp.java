/*
 * Reply to setting a password, carrying only the flag, code and text.
 */
package com.fenvimex.microcar.responbean;

/**
 * 设置密码接口
 */
public class ResetPasswordRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
}
