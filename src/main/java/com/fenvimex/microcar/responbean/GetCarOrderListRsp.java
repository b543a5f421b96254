/*
 * Holds the order list: the status fields plus one summary per order, with status and its name,
 * car image and name, order number, rental period and total rent.
 */
package com.fenvimex.microcar.responbean;

import java.util.List;

/**
 * 获取订单列表接口
 */
public class GetCarOrderListRsp {

    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public List<ReturnDataBean> ReturnData;

    public static class ReturnDataBean {

        public int OrderStatus;
        public String OrderStatusName;
        public String CarImage;
        public String OrderNo;
        public String CarName;
        public String RentStartTime;
        public String RentEndTime;
        public String TotalRentPrice;
    }
}
