/*
 * Holds one member's profile: ID, name, phone, avatar, an int Sex, and district, city and province
 * IDs.
 */
package com.fenvimex.microcar.responbean;

/**
 * 用户信息
 *  从服务器端获取用户的信息
 */
public class GetMemberInfoRsp {

    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public ReturnDataBean ReturnData;

    public static class ReturnDataBean {

        public String MemberID;
        public String Name;
        public String MobileNo;
        /**
         * The region IDs are ints here but strings in the district and province list beans.
         */
        public int DistrictID;
        public int CityID;
        public int ProvinceID;
        public String Avatar;
        public int Sex;
    }
}
