/*
 * Holds account details: total income, today's income and balance, plus a list of entries, each
 * with ID, time, amount, its own Balance and a remark.
 */
package com.fenvimex.microcar.responbean;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看账户明细接口
 */
public class GetMemberAccountListRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public ReturnDataBean ReturnData;

    public static class ReturnDataBean {
        public String TotalIncome;
        public String TodayIncome;
        public String Balance;
        /**
         * Starts as an empty list, so an account with no entries still iterates without a null
         * check unless the list is replaced.
         */
        public List<MemberAccountListBean> MemberAccountList = new ArrayList<>();

        public static class MemberAccountListBean {
            public String ID;
            public String CreateTime;
            public String Money;
            public String Balance;
            public String Remark;
        }
    }
}
