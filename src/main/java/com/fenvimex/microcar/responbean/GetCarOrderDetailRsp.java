/*
 * Holds one order's detail: the status fields plus a single ReturnDataBean with order state, car,
 * rental period, pick-up place, price breakdown, device data in OdbData and a history in
 * OrderTrace. The order and each history step carry an int status next to a display name or tip.
 */
package com.fenvimex.microcar.responbean;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆订单详情接口
 */
public class GetCarOrderDetailRsp {

    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public ReturnDataBean ReturnData;

    public static class ReturnDataBean {

        public int OrderStatus;
        public String OrderStatusName;
        public int LeftTime;
        public String CarID;
        public String CarName;
        public String CarImageUrl;
        public String OrderNo;
        public String CarTransmissionID;
        public String CarTransmissionName;
        public String CarCapID;
        public String CarCapName;
        public String CarLevelID;
        public String CarLevelName;
        public String CarBrandName;
        public String CarModelName;
        public String RentStartTime;
        public String RentEndTime;
        public String TakeCarAddress;
        public double TakeCarLongitude;
        public double TakeCarLatitude;
        public String Distance;
        public String IllegalDepositPrice;
        public String RentDepositPrice;
        public String RentPrice;
        public String TotalRentPrice;
        public String DiscountPrice;
        /**
         * RefundPrice is an int, while every other price here is a String, so it is read and
         * formatted differently.
         */
        public int RefundPrice;
        public String TotalPrice;
        public String TotalOilPrice;
        public String PayablePrice;
        public boolean ElsePlaceReturn;
        /**
         * OdbData is a nested object and stays null unless the reply fills it, so check it before
         * reading any device field.
         */
        public OdbDataBean OdbData;
        /**
         * Starts as an empty list, so iteration works without a null check until another value is
         * assigned.
         */
        public List<OrderTraceBean> OrderTrace = new ArrayList<>();

        public static class OdbDataBean {

            public String BlueCarsig;
            public String Voltage;
            public int Devicetype;
            public int BluetoothId;
            public String BluetoothName;
            public int IsBindBluetooth;
            public int Gps;
            public int Network;
            public String DeviceNo;
            public String EndTime;
        }

        /**
         * One step of the order's history: an int status, a tip for display and when it happened
         * as a string.
         */
        public static class OrderTraceBean {

            public int Status;
            public String StatusTip;
            public String CreateTime;
        }
    }
}
