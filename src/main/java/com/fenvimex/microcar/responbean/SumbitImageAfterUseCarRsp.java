/*
 * After-use photo reply; ReturnData is a boolean alongside the status fields.
 */
package com.fenvimex.microcar.responbean;

/**
 * 用车后直接提交图片接口
 */
public class SumbitImageAfterUseCarRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public boolean ReturnData;
}
