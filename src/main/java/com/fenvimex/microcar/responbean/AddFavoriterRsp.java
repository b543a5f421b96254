/*
 * Carries the reply to adding a favourite car: a success flag plus a message code and text.
 */
package com.fenvimex.microcar.responbean;

/**
 * 收藏车辆接口
 */
public class AddFavoriterRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
}
