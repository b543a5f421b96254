/*
 * Request bean that lists the car series for one brand, given by BrandID, and answers with
 * GetCarModelListRsp.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.GetCarModelListRsp;

/**
 * 获取车系列表
 */
public class GetCarModelListReq extends BaseBeanReq<GetCarModelListRsp> {
    /**
     * Stays null until a brand is chosen.
     */
    public String BrandID;

    @Override
    public String myAddr() {
        return "/api/Car/GetCarModelList";
    }

    @Override
    public TypeReference<GetCarModelListRsp> myTypeReference() {
        return new TypeReference<GetCarModelListRsp>() {
        };
    }
}
