/*
 * Reply to submitting renter verification: flag, code and text.
 */
package com.fenvimex.microcar.responbean;

/**
 * 提交租客认证信息接口
 */
public class SubmitRenterAuthRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
}
