/*
 * Order submit reply; ReturnData is a single string result beside the status fields.
 */
package com.fenvimex.microcar.responbean;

/**
 * 提交车辆订单接口
 */
public class SubmitCarOrderRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public String ReturnData;
}
