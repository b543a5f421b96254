/*
 * Holds one member's renter verification: identity and licence numbers, the chosen merchant,
 * document images, and the review state. The ID card and the driver licence each have a front,
 * back and hand-held image field.
 */
package com.fenvimex.microcar.responbean;

/**
 * 获取用户的租客认证信息
 */
public class GetMemberRenterAuthInfoRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public ReturnDataBean ReturnData;

    public static class ReturnDataBean {
        public String ID;
        public String MemberID;
        public String MerchantID;
        public String MerchantName;
        public String Name;
        public String IDCard;
        public String LicenseNo;
        public String IssueDate;
        public String CarClass;
        public String CarClassName;
        public String IDCardImage_Front;
        public String IDCardImage_Back;
        public String IDCardImage_Hand;
        public String DriverLicenseImage_Front;
        public String DriverLicenseImage_Back;
        public String DriverLicenseImage_Hand;
        public String CreateTime;
        /**
         * Status is an int review code, paired with StatusName for display and with the audit
         * fields for who reviewed it and when.
         */
        public int Status;
        public String StatusName;
        public String AuditBy;
        public String AuditTime;
        public String AuditRemark;
    }
}
