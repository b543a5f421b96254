/*
 * Request bean with no fields of its own that fetches the driving licence types; only the
 * inherited credentials are sent.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.GetDriveTypeListRsp;

/**
 * 获取驾照类型
 */
public class GetDriveTypeListReq extends BaseBeanReq<GetDriveTypeListRsp> {
    @Override
    public String myAddr() {
        return "/api/Common/GetDriveTypeList";
    }

    @Override
    public TypeReference<GetDriveTypeListRsp> myTypeReference() {
        // The anonymous subclass keeps GetDriveTypeListRsp as the generic argument at runtime for
        // parsing the reply.
        return new TypeReference<GetDriveTypeListRsp>() {
        };
    }
}
