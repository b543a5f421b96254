/*
 * Request bean that lists cities, optionally limited to one province, and answers with
 * GetCityListRsp.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.GetCityListRsp;

/**
 * 获取城市列表
 * ProvinceID：省ID。	可空，默认为空
 */
public class GetCityListReq extends BaseBeanReq<GetCityListRsp> {
    /**
     * Starts as an empty string rather than null, matching the header's note that it may be empty
     * by default.
     */
    public String ProvinceID = "";

    //返回请求地址
    @Override
    public String myAddr() {
        return "/api/Common/GetCityList";
    }

    //返回TypeReference对象
    @Override
    public TypeReference<GetCityListRsp> myTypeReference() {
        return new TypeReference<GetCityListRsp>() {
        };
    }
}
