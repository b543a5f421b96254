/*
 * ReturnData is one string carrying YeePay payment data for an order.
 */
package com.fenvimex.microcar.responbean;

/**
 * 通过服务器的OrderNo获取易宝支付信息
 */
public class GetYeePayParameterRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public String ReturnData;
}
