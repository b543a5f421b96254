/*
 * Request bean with no fields of its own that fetches the member's authentication status using the
 * inherited credentials.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.GetMemberAuthStatusRsp;

/**
 * 获取会员认证状态
 */
public class GetMemberAuthStatusReq extends BaseBeanReq<GetMemberAuthStatusRsp> {

    @Override
    public String myAddr() {
        return "/api/Member/GetMemberAuthStatus";
    }

    @Override
    public TypeReference<GetMemberAuthStatusRsp> myTypeReference() {
        // The anonymous subclass keeps GetMemberAuthStatusRsp as the generic argument at runtime
        // for parsing the reply.
        return new TypeReference<GetMemberAuthStatusRsp>() {
        };
    }
}
