/*
 * Holds the members referred by one member, each with an ID, name, level name and mobile number.
 */
package com.fenvimex.microcar.responbean;

import java.util.List;

/**
 * 从服务器获取某个会员下的推荐会员列表
 */
public class GetRecommendMemberListRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public List<ReturnDataBean> ReturnData;

    public static class ReturnDataBean {
        public String MemberID;
        public String MemberName;
        public String LevelName;
        public String MobileNo;
    }
}
