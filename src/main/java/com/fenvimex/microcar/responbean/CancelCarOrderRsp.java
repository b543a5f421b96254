/*
 * Carries the reply to cancelling an order as a success flag with a message code and text.
 */
package com.fenvimex.microcar.responbean;

/**
 * 取消订单接口
 */
public class CancelCarOrderRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
}
