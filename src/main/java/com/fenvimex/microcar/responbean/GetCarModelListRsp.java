/*
 * Holds the models for one brand; each model has its own ID, a CarBrandID and a name, and is
 * Serializable like the brand beans.
 */
package com.fenvimex.microcar.responbean;

import java.io.Serializable;
import java.util.List;

/**
 * 根据车辆品牌获取车辆型号列表
 */
public class GetCarModelListRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public List<ReturnDataBean> ReturnData;

    public static class ReturnDataBean implements Serializable{
        public String ID;
        public String CarBrandID;
        public String Name;
    }
}
