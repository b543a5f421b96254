/*
 * Request bean with no fields of its own that fetches the list of provinces and municipalities,
 * the top level above the city and district lists.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.GetProvinceListRsp;

/**
 * 获取省、直辖市列表
 */
public class GetProvinceListReq extends BaseBeanReq<GetProvinceListRsp> {

    //返回请求地址
    @Override
    public String myAddr() {
        return "/api/Common/GetProvinceList";
    }

    //返回TypeReference对象
    @Override
    public TypeReference<GetProvinceListRsp> myTypeReference() {
        // The anonymous subclass keeps GetProvinceListRsp as the generic argument at runtime for
        // parsing the reply.
        return new TypeReference<GetProvinceListRsp>() {
        };
    }
}
