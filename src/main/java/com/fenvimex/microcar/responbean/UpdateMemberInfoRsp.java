/*
 * Reply to a profile update: flag, message code and text only.
 */
package com.fenvimex.microcar.responbean;

/**
 * 修改用户信息接口
 */
public class UpdateMemberInfoRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
}
