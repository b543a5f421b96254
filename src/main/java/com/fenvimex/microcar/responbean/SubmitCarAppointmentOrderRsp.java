/*
 * Booking reply; ReturnData is one string result beside the status fields.
 */
package com.fenvimex.microcar.responbean;

/**
 * 提交车辆预约订单接口
 */
public class SubmitCarAppointmentOrderRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public String ReturnData;
}
