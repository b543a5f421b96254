/*
 * Holds car search results: the status fields plus one ReturnDataBean per car with price, image,
 * favourite flag, coordinates and names.
 */
package com.fenvimex.microcar.responbean;

import java.io.Serializable;
import java.util.List;

/**
 * 车辆搜索接口
 */
public class GetCarListRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public List<ReturnDataBean> ReturnData;

    /**
     * Serializable, so a result can be written with Java serialization; every field is a String,
     * boolean, int or double.
     */
    public static class ReturnDataBean implements Serializable{
        public String ID;
        public String Name;
        public String RentPrice;
        public String ImageUrl;
        public boolean IsFavorite;
        public int IsRecommend;
        /**
         * The coordinates are doubles that stay at 0.0 when no value is set.
         */
        public double Latitude;
        public double Longitude;
        public String CarModelName;
        public String CarBrandName;
        public String CarTransmissionName;
        public String Distance;
        public String TakeCarAddress;

    }
}
