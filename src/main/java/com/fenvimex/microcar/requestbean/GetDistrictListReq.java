/*
 * Request bean that lists the districts of one city, given by CityID, and answers with
 * GetDistrictListRsp.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.GetDistrictListRsp;

/**
 * 获取区县列表
 * CityID：市/区ID。	必填
 */
public class GetDistrictListReq extends BaseBeanReq<GetDistrictListRsp> {
    /**
     * This field is required by the header but has no default, so it stays null until set.
     */
    public String CityID;

    //返回请求地址
    @Override
    public String myAddr() {
        return "/api/Common/GetDistrictList";
    }

    //返回TypeReference对象
    @Override
    public TypeReference<GetDistrictListRsp> myTypeReference() {
        return new TypeReference<GetDistrictListRsp>() {
        };
    }
}
