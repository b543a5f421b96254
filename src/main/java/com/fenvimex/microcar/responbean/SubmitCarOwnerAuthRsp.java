/*
 * Reply to submitting owner verification: flag, code and text only.
 */
package com.fenvimex.microcar.responbean;

/**
 * 提交车主认证信息接口
 */
public class SubmitCarOwnerAuthRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
}
