/*
 * Holds a member's rentals for review: each entry pairs the order, car and rental details with the
 * member's comment content, star and IsComment flag. Star is a float here, unlike the String stars
 * in GetCarCommentListRsp.
 */
package com.fenvimex.microcar.responbean;

import java.util.List;

/**
 * 查看用户车辆点评列表接口
 */
public class GetMemberCommentListRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public List<ReturnDataBean> ReturnData;

    public static class ReturnDataBean {
        public int ID;
        public String Content;
        public float Star;
        public boolean IsComment;
        public String CarID;
        public String CarName;
        public String CarImage;
        public String CarBrandName;
        public String CarLevelName;
        public String CarCapName;
        public String RentStartTime;
        public String RentEndTime;
        public String RentPrice;
        public String OrderNo;
        public String CreateTime;
        public String MemberID;
    }
}
