/*
 * Request bean with no fields of its own that fetches the list of member levels; only the
 * inherited credentials are sent.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.GetMemberLevelListRsp;

/***
 * 会员等级列表
 */
public class GetMemberLevelListReq extends BaseBeanReq<GetMemberLevelListRsp> {

    @Override
    public String myAddr() {
        return "/api/Member/GetMemberLevelList";
    }

    @Override
    public TypeReference<GetMemberLevelListRsp> myTypeReference() {
        // The anonymous subclass keeps GetMemberLevelListRsp as the generic argument at runtime
        // for parsing the reply.
        return new TypeReference<GetMemberLevelListRsp>() {
        };
    }
}
