/*
 * Request bean with no fields of its own that fetches the bank list; only the inherited member
 * credentials are sent.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.GetBankListRsp;

/**
 * 获取银行列表
 */
public class GetBankListReq extends BaseBeanReq<GetBankListRsp> {
    @Override
    public String myAddr() {
        return "/api/Common/GetBankList";
    }

    @Override
    public TypeReference<GetBankListRsp> myTypeReference() {
        // The anonymous subclass keeps GetBankListRsp as the generic argument at runtime for
        // parsing the reply.
        return new TypeReference<GetBankListRsp>() {
        };
    }
}
