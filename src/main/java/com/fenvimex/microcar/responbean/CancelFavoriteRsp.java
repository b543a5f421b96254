/*
 * Carries the reply to removing a favourite; IsOk tells success and the two strings explain it.
 */
package com.fenvimex.microcar.responbean;

/**
 * 取消收藏接口
 */
public class CancelFavoriteRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
}
