package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.responbean.GetCarListRsp;

import java.io.Serializable;

/**
 * CarSeatsID：汽车座位数，小于6；6-9；8-9。	可空
 * CarTransmissionID：汽车变速器类型，0或者不填查询所有的车型。	可空
 * CarBrandID：汽车品牌ID。	可空
 * CarModelID：车系ID。	可空
 * Longitude：经度。	可空
 * Latitude：纬度。	可空
 * PreferentialType：活动类型。	可空
 * MaxPrice：最高价格过滤。	可空
 * MinPrice：最低价格过滤。	可空
 * IsRecommend：是否推荐类型，1为推荐，0为空。	可空
 * PageIndex：页索引，首页为0；可空，默认值0。	可空
 * PageSize：页大小。	可空
 */
public class GetCarListReq extends BaseBeanReq<GetCarListRsp> implements Serializable {
    /**
     * BaseBeanReq is not Serializable, so Java serialization skips MemberID, AppToken and
     * MemberType; they come back at their defaults.
     */
    public int CarSeatsID;//6-9座 6以上
    /**
     * 0, also the unset value, queries every transmission type.
     */
    public int CarTransmissionID;
    public String CarBrandID;
    public String CarCapID;
    public String CarModelID;
    public double Longitude;
    public double Latitude;
    public int PreferentialType;
    /**
     * Price bounds are strings and stay null unless set.
     */
    public String MaxPrice;
    public String MinPrice;
    public String TakeCarLng;
    public String TakeCarLat;
    public int Distance;
    public String ReturnCarTime;
    public String CarLevelID;
    /**
     * 1 asks for recommended cars; 0, the default, leaves this filter empty.
     */
    public int IsRecommend;
    public int PageIndex;
    /**
     * With PageIndex 0 this requests the first 20 cars.
     */
    public int PageSize = BaseConstant.pageSize;

    @Override
    public String myAddr() {
        return "/api/Car/GetCarList";
    }

    @Override
    public TypeReference<GetCarListRsp> myTypeReference() {
        return new TypeReference<GetCarListRsp>() {
        };
    }
}
