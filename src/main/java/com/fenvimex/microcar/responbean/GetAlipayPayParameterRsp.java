/*
 * ReturnData is one string carrying the Alipay payment parameters for an order.
 */
package com.fenvimex.microcar.responbean;

/**
 * 通过服务器的OrderNo获取支付宝支付信息
 */
public class GetAlipayPayParameterRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public String ReturnData;
}
