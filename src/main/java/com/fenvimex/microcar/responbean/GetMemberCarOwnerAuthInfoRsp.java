/*
 * Holds a member's car-owner verification records as a list, each with car identity, attributes,
 * insurance image and review state. Unlike the car detail bean, the level, seats and gearbox IDs
 * are ints here, while the brand, model and capacity IDs are strings.
 */
package com.fenvimex.microcar.responbean;

import java.util.List;

/**
 * 从服务器端获取某个会员的车主认证信息
 */
public class GetMemberCarOwnerAuthInfoRsp {

    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public List<ReturnDataBean> ReturnData;

    public static class ReturnDataBean {

        public String ID;
        public String MemberID;
        public String VIN;
        public String CarNo;
        public int CarLevelID;
        public String CarBrandID;
        public String CarModelID;
        public String CarCapID;
        public String CarColor;
        public String CarRegisterTime;
        public String InstallDeviceAddress;
        public String InsuranceLicenseImage;
        public int CarSeatsID;
        public int CarTransmissionID;
        public String CreateTime;
        /**
         * Status is an int review state; AuditBy, AuditTime and AuditRemark record who reviewed
         * it, when, and with what note.
         */
        public int Status;
        public String AuditBy;
        public String AuditTime;
        public String AuditRemark;
    }
}
