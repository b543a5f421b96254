/*
 * Request bean that pages through the comments the member has written and answers with
 * GetMemberCommentListRsp.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.GetMemberCommentListRsp;

/**
 * PageIndex：页索引，首页为0。	必填
 * PageSize：页大小。	必填
 */
public class GetMemberCommentListReq extends BaseBeanReq<GetMemberCommentListRsp> {
    /**
     * The default 0 is the first page.
     */
    public int PageIndex;
    /**
     * This bean has no default here, so it stays 0 until set, unlike the beans that take
     * BaseConstant.pageSize.
     */
    public int PageSize;

    //返回请求地址
    @Override
    public String myAddr() {
        return "/api/Member/GetMemberCommentList";
    }

    //返回TypeReference对象
    @Override
    public TypeReference<GetMemberCommentListRsp> myTypeReference() {
        return new TypeReference<GetMemberCommentListRsp>() {
        };
    }
}
