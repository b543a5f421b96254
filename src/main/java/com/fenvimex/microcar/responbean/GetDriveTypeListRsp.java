/*
 * Holds the gearbox types used for search, each an ID and name pair, beside the usual status
 * fields.
 */
package com.fenvimex.microcar.responbean;

import java.util.List;

/**
 * 获取车辆档位列表接口
 */
public class GetDriveTypeListRsp {

    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public List<ReturnDataBean> ReturnData;

    public static class ReturnDataBean {
        public String ID;
        public String Name;
    }
}
