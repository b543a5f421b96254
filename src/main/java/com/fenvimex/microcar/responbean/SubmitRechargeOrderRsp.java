/*
 * Top-up order reply; ReturnData is one string result beside the status fields.
 */
package com.fenvimex.microcar.responbean;

/**
 * 提交账户充值接口
 */
public class SubmitRechargeOrderRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public String ReturnData;
}
