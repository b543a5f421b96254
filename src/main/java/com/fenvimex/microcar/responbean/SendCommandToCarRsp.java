/*
 * Reply to a car command; IsOk reports success and no other data comes back.
 */
package com.fenvimex.microcar.responbean;

/**
 * 发送指令接口
 */
public class SendCommandToCarRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
}
