/*
 * Holds one car's detail reply: the status fields plus a single ReturnDataBean with prices, car
 * attributes, location, status and images. Most attributes come as an ID and display-name pair,
 * such as CarLevelID with CarLevelName. Prices arrive as strings.
 */
package com.fenvimex.microcar.responbean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取车辆详情接口
 */
public class GetCarDetailRsp {

    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public ReturnDataBean ReturnData;

    /**
     * Serializable lets the whole detail be written with Java serialization; this succeeds only if
     * CarColor, typed Object, holds a serializable value at run time.
     */
    public static class ReturnDataBean implements Serializable{

        public String ID;
        public String Name;
        public String Description;
        public String RentPrice;
        public String RentDepositPrice;
        public String InsurancePrice;
        public String IllegalDepositPrice;
        public String Star;
        public String CarNo;
        public Object CarColor;
        public String CarRegisterTime;
        public int CarAge;
        public String Mileage;
        public int IsRecommend;
        public String CarCapID;
        public String CarCapName;
        public String CarLevelID;
        public String CarLevelName;
        public String CarSeatsID;
        public String CarSeatsName;
        public String CarTransmissionID;
        public String CarTransmissionName;
        public String CarBrandName;
        public String CarModelName;
        public boolean IsFavorite;
        public int IsMp3;
        public int IsGps;
        public String ShareUrl;
        public String TakeCarAddress;
        /**
         * Longitude and Latitude are plain doubles, so they stay at 0.0 when no value is set,
         * rather than becoming null.
         */
        public double Longitude;
        public double Latitude;
        public String Distance;
        public int Status;
        public String StatusName;
        public String RentDeadline;
        public int IsSelfTakeCar;
        public String InsuranceTips;
        public String TakeCarTips;
        /**
         * Starts as an empty list, so readers get an empty list, not null, until something assigns
         * a different value.
         */
        public List<String> ImageList = new ArrayList<>();
    }
}
