/*
 * Holds the favourite-cars list: the status fields plus entries that each show price, image,
 * recommend flag, model, brand, gearbox, pick-up address and distance. Each entry carries both its
 * own ID and a CarID.
 */
package com.fenvimex.microcar.responbean;

import java.util.List;

/**
 * 查看车辆收藏列表接口
 */
public class GetCarFavoriteListRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public List<ReturnDataBean> ReturnData;

    public static class ReturnDataBean {
        public String ID;
        public String Name;
        public String RentPrice;
        public String ImageUrl;
        public int IsRecommend;
        public String CarID;
        public String CarModelName;
        public String CarBrandName;
        public String CarTransmissionName;
        public String TakeCarAddress;
        public String Distance;
    }
}
