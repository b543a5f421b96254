/*
 * Reply to posting a review: a success flag, a message code and text.
 */
package com.fenvimex.microcar.responbean;

/**
 * 提交评价接口
 */
public class SubmitCommentRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
}
