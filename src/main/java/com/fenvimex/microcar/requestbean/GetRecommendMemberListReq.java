/*
 * Request bean that pages through the members this member has recommended and answers with
 * GetRecommendMemberListRsp.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.responbean.GetRecommendMemberListRsp;

/**
 * PageIndex：页索引，首页为0。	必填
 * PageSize：页大小，默认20。	必填
 */
public class GetRecommendMemberListReq extends BaseBeanReq<GetRecommendMemberListRsp> {
    /**
     * The default 0 is the first page.
     */
    public int PageIndex;
    /**
     * This bean takes BaseConstant.pageSize, so its page size is shared with the other paged
     * requests that use it.
     */
    public int PageSize = BaseConstant.pageSize;

    @Override
    public String myAddr() {
        return "/api/Member/GetRecommendMemberList";
    }

    @Override
    public TypeReference<GetRecommendMemberListRsp> myTypeReference() {
        return new TypeReference<GetRecommendMemberListRsp>() {
        };
    }
}
