/*
 * Request bean that pages through the member's account records, optionally within a time window,
 * and answers with GetMemberAccountListRsp.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.responbean.GetMemberAccountListRsp;

/**
 * PageIndex：页索引，首页为0。	必填
 * PageSize：页大小，默认20。	必填
 * StartTime：查询开始时间。	可空
 * EndTime：查询结束时间。	可空
 */
public class GetMemberAccountListReq extends BaseBeanReq<GetMemberAccountListRsp> {
    /**
     * The default 0 is the first page.
     */
    public int PageIndex;
    /**
     * This bean takes BaseConstant.pageSize, so its page size is shared with the other paged
     * requests that use it.
     */
    public int PageSize = BaseConstant.pageSize;
    /**
     * StartTime and EndTime are plain strings that stay null unless set, which leaves the window
     * unbounded on that side.
     */
    public String StartTime;
    public String EndTime;

    //返回请求地址
    @Override
    public String myAddr() {
        return "/api/Member/GetMemberAccountList";
    }

    //返回TypeReference对象
    @Override
    public TypeReference<GetMemberAccountListRsp> myTypeReference() {
        return new TypeReference<GetMemberAccountListRsp>() {
        };
    }
}
