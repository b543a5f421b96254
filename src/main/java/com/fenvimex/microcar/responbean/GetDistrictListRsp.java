/*
 * Holds the districts of a region, each with a string ID and name, plus the usual status fields.
 */
package com.fenvimex.microcar.responbean;

import java.util.List;

/**
 * 获取区列表接口
 */
public class GetDistrictListRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public List<ReturnDataBean> ReturnData;

    public static class ReturnDataBean {
        public String ID;
        public String DistrictName;
    }
}
