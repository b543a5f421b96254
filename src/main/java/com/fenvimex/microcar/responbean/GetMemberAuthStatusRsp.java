/*
 * Holds two int status codes, one for the car-owner check and one for the renter check.
 */
package com.fenvimex.microcar.responbean;

/**
 * 根据车主登陆的信息查询车主和租客的认证状态
 */
public class GetMemberAuthStatusRsp {

    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public ReturnDataBean ReturnData;

    public static class ReturnDataBean {

        public int CarOwnerAuthStatus;
        public int RenterAuthStatus;
    }
}
