/*
 * Request bean that fetches the member's car-owner authentication info and answers with
 * GetMemberCarOwnerAuthInfoRsp.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.GetMemberCarOwnerAuthInfoRsp;

/***
 * MemberID：会员ID。	可空
 * AppToken：App令牌。	可空
 */
public class GetMemberCarOwnerAuthInfoReq extends BaseBeanReq<GetMemberCarOwnerAuthInfoRsp> {
    /**
     * These redeclared fields hide the BaseBeanReq fields of the same name and start as null, not
     * empty; a write made through a BaseBeanReq reference goes to the hidden base fields.
     */
    public String MemberID;
    public String AppToken;

    @Override
    public String myAddr() {
        return "/api/Member/GetMemberCarOwnerAuthInfo";
    }

    @Override
    public TypeReference<GetMemberCarOwnerAuthInfoRsp> myTypeReference() {
        return new TypeReference<GetMemberCarOwnerAuthInfoRsp>() {
        };
    }
}
