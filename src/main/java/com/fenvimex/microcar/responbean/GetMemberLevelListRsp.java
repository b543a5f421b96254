/*
 * Holds the member levels offered at sign-up, each with an ID, name, price and AllowChoose flag
 * from the reply.
 */
package com.fenvimex.microcar.responbean;

import java.util.List;

/**
 * 获取用户等级列表，用户注册页面选择等级
 */
public class GetMemberLevelListRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public List<ReturnDataBean> ReturnData;

    public static class ReturnDataBean {
        public String ID;
        public String Name;
        public String Price;
        /**
         * AllowChoose comes with the reply and is kept apart from check.
         */
        public boolean AllowChoose;
        // 本地选中状态
        public boolean check = false;
    }
}
