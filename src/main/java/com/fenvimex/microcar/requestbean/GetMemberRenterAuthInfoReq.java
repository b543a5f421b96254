/*
 * Request bean with no fields of its own that fetches the member's renter authentication info
 * using the inherited credentials.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.GetMemberRenterAuthInfoRsp;

/***
 * 认证信息
 */
public class GetMemberRenterAuthInfoReq extends BaseBeanReq<GetMemberRenterAuthInfoRsp> {

    @Override
    public String myAddr() {
        return "/api/Member/GetMemberRenterAuthInfo";
    }

    @Override
    public TypeReference<GetMemberRenterAuthInfoRsp> myTypeReference() {
        // The anonymous subclass keeps GetMemberRenterAuthInfoRsp as the generic argument at
        // runtime for parsing the reply.
        return new TypeReference<GetMemberRenterAuthInfoRsp>() {
        };
    }
}
