/*
 * Has the same three-field reply shape, here for cancelling a rental: flag, code and text.
 */
package com.fenvimex.microcar.responbean;

/**
 * 取消租车接口
 */
public class CancelCarRentRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
}
