/*
 * Request bean with no fields of its own that fetches the member's account balance. The member is
 * identified only by the inherited MemberID and AppToken.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.GetMemberAccountBalanceRsp;

/**
 * 获取会员帐户余额
 * 返回帐户余额
 */
public class GetMemberAccountBalanceReq extends BaseBeanReq<GetMemberAccountBalanceRsp> {

    @Override
    public String myAddr() {
        return "/api/Member/GetMemberAccountBalance";
    }

    @Override
    public TypeReference<GetMemberAccountBalanceRsp> myTypeReference() {
        // The anonymous subclass keeps GetMemberAccountBalanceRsp as the generic argument at
        // runtime for parsing the reply.
        return new TypeReference<GetMemberAccountBalanceRsp>() {
        };
    }
}
