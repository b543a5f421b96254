/*
 * Request bean with no fields of its own that fetches the member's home page data using the
 * inherited credentials.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.GetMemberHomeDataRsp;

public class GetMemberHomeDataReq extends BaseBeanReq<GetMemberHomeDataRsp> {
    @Override
    public String myAddr() {
        return "/api/Member/GetMemberHomeData";
    }

    @Override
    public TypeReference<GetMemberHomeDataRsp> myTypeReference() {
        // The anonymous subclass keeps GetMemberHomeDataRsp as the generic argument at runtime for
        // parsing the reply.
        return new TypeReference<GetMemberHomeDataRsp>() {
        };
    }
}
