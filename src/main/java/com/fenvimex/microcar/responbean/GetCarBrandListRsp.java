/*
 * Holds the car-brand list for search filters: the status fields plus brands with an ID, name,
 * logo, hot flag and first letter.
 */
package com.fenvimex.microcar.responbean;

import java.io.Serializable;
import java.util.List;

/**
 * 获取汽车品牌列表，车辆搜索条件使用接口
 */
public class GetCarBrandListRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public List<ReturnDataBean> ReturnData;

    /**
     * Serializable, so a chosen brand can be written with Java serialization; all of its fields
     * are strings or an int.
     */
    public static class ReturnDataBean implements Serializable{
        public String ID;
        public String Name;
        public String Logo;
        public int IsHot;
        public String FirstLetter;
    }
}
