/*
 * Holds the province list; each province has ID, ProvinceName, ShorName, Spell and FirstLetter
 * strings, plus the status fields.
 */
package com.fenvimex.microcar.responbean;

import java.util.List;

/**
 * 获取省列表接口
 */
public class GetProvinceListRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public List<ReturnDataBean> ReturnData;

    public static class ReturnDataBean {
        public String ID;
        public String ProvinceName;
        public String ShorName;
        public String Spell;
        public String FirstLetter;
    }
}
