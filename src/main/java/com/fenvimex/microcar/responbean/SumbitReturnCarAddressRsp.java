/*
 * Return-place reply; ReturnData is a boolean beside the flag, code and text.
 */
package com.fenvimex.microcar.responbean;

/**
 * 租车结束时提交还车地点接口
 */
public class SumbitReturnCarAddressRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public boolean ReturnData;
}
