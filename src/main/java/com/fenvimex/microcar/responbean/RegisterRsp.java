/*
 * Registration reply: a success flag with a message code and text, and no data.
 */
package com.fenvimex.microcar.responbean;

/**
 * 注册接口
 */
public class RegisterRsp {

    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
}
