/*
 * Request bean with no fields of its own that fetches the merchant list from a Member path; only
 * the inherited credentials are sent.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.GetMerchantListRsp;

public class GetMerchantListReq extends BaseBeanReq<GetMerchantListRsp> {
    //返回请求地址
    @Override
    public String myAddr() {
        return "/api/Member/GetMerchantList";
    }

    //返回TypeReference对象
    @Override
    public TypeReference<GetMerchantListRsp> myTypeReference() {
        // The anonymous subclass keeps GetMerchantListRsp as the generic argument at runtime for
        // parsing the reply.
        return new TypeReference<GetMerchantListRsp>() {
        };
    }
}
