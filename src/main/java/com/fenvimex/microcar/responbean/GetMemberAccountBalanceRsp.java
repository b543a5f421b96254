/*
 * ReturnData is a single string amount, kept as sent with no parsing.
 */
package com.fenvimex.microcar.responbean;

/**
 * 获取已提现总额接口
 */
public class GetMemberAccountBalanceRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public String ReturnData;
}
