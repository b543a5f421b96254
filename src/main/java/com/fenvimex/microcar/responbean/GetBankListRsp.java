/*
 * Holds the bank list used for withdrawals; each entry pairs a string ID with a display name.
 */
package com.fenvimex.microcar.responbean;

import java.util.List;

/**
 * 获取银行列表接口(提现功能)
 */
public class GetBankListRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public List<ReturnDataBean> ReturnData;

    public static class ReturnDataBean {
        public String ID;
        public String Name;
    }
}
