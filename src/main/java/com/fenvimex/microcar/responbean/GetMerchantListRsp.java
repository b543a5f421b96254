/*
 * Holds the franchise stores for one district as MerchantID and MerchantName pairs beside the
 * status fields.
 */
package com.fenvimex.microcar.responbean;

import java.util.List;

/**
 * 根据区ID获取加盟店列表
 */
public class GetMerchantListRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public List<ReturnDataBean> ReturnData;

    public static class ReturnDataBean {
        public String MerchantID;
        public String MerchantName;
    }
}
