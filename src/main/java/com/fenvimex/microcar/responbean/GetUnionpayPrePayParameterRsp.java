/*
 * ReturnData carries one string, the UnionPay pre-payment serial number for an order.
 */
package com.fenvimex.microcar.responbean;

/**
 * 通过服务器的OrderNo获取银联预支付流水号
 */
public class GetUnionpayPrePayParameterRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public String ReturnData;
}
