/*
 * Pre-use photo reply; ReturnData is a boolean, unlike the string results elsewhere.
 */
package com.fenvimex.microcar.responbean;

/**
 * 用车前提交图片接口
 */
public class SubmitImageBeforeUseCarRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public boolean ReturnData;
}
