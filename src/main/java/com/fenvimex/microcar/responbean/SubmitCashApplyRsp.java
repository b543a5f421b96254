/*
 * Reply to a withdrawal request, holding only the flag, code and text.
 */
package com.fenvimex.microcar.responbean;

/**
 * 提交提现申请接口
 */
public class SubmitCashApplyRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
}
