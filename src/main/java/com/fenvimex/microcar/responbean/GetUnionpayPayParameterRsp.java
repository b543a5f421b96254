/*
 * ReturnData is one string holding the data the UnionPay app jump needs.
 */
package com.fenvimex.microcar.responbean;

/**
 * 通过服务器的OrderNo获取适合中国银联App跳转需要的数据
 */
public class GetUnionpayPayParameterRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public String ReturnData;
}
