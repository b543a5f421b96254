/*
 * Request bean with no fields of its own that fetches the car brand list; only the inherited
 * credentials are sent.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.GetCarBrandListRsp;

/**
 * 获取汽车品牌列表
 */
public class GetCarBrandListReq extends BaseBeanReq<GetCarBrandListRsp> {
    @Override
    public String myAddr() {
        return "/api/Car/GetCarBrandList";
    }

    @Override
    public TypeReference<GetCarBrandListRsp> myTypeReference() {
        // The anonymous subclass keeps GetCarBrandListRsp as the generic argument at runtime for
        // parsing the reply.
        return new TypeReference<GetCarBrandListRsp>() {
        };
    }
}
