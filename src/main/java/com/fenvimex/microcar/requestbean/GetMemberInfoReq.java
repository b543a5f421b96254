/*
 * Request bean that fetches the member's profile info and answers with GetMemberInfoRsp.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.GetMemberInfoRsp;

/***
 * MemberID：会员ID。	可空
 * AppToken：App令牌。	可空
 */
public class GetMemberInfoReq extends BaseBeanReq<GetMemberInfoRsp> {
    /**
     * These redeclared fields hide the BaseBeanReq fields of the same name and start as null, not
     * empty; a write made through a BaseBeanReq reference goes to the hidden base fields.
     */
    public String MemberID;
    public String AppToken;

    @Override
    public String myAddr() {
        return "/api/Member/GetMemberInfo";
    }

    @Override
    public TypeReference<GetMemberInfoRsp> myTypeReference() {
        return new TypeReference<GetMemberInfoRsp>() {
        };
    }
}
