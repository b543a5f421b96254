/*
 * Holds the login reply; its ReturnData bean is also an ORMLite table, so the logged-in member,
 * with level, auth states and AppToken, can be stored locally.
 */
package com.fenvimex.microcar.responbean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

public class LoginRsp {

    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public LoginReturnDataBean ReturnData;

    @DatabaseTable
    public static class LoginReturnDataBean {

        /**
         * loginId is the local key the database generates on insert, so it stays 0 on a bean not
         * yet stored.
         */
        @DatabaseField(generatedId = true)
        public int loginId;
        @DatabaseField
        public String MemberID;
        @DatabaseField
        public String Name;
        @DatabaseField
        public String NickName;
        @DatabaseField
        public String MobileNo;
        @DatabaseField
        public String Avatar;
        @DatabaseField
        public String LevelID;
        @DatabaseField
        public String LevelName;
        @DatabaseField
        public int RenterAuthStatus;
        @DatabaseField
        public int CarOwnerAuthStatus;
        /**
         * AppToken is stored as an ordinary column alongside the rest of the member data.
         */
        @DatabaseField
        public String AppToken;
        @DatabaseField
        public int Sex;
    }
}
