/*
 * Reply to a rental extension request: flag, code and text only.
 */
package com.fenvimex.microcar.responbean;

/**
 * 申请续租车辆接口
 */
public class RenewCarOrderRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
}
