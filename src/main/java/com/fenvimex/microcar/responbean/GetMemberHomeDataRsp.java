/*
 * Holds the data for the member's own profile page: balance, several page and image links, the
 * count of rentals waiting for a comment, and a contact phone.
 */
package com.fenvimex.microcar.responbean;

/**
 * 获取我的资料页面的数据
 */
public class GetMemberHomeDataRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public ReturnDataBean ReturnData;

    public static class ReturnDataBean {
        public String MemberBalance;
        public String MemberCreditUrl;
        public String RecommendMemberQrCodeImage;
        public String RecommendMemberUrl;
        public String RentCarTipsUrl;
        public int    WaitCommentCount;
        public String ContactPhone;
    }
}
