/*
 * Request bean that pages through the comments on one car model, answered with
 * GetCarCommentListRsp.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.GetCarCommentListRsp;

/**
 * PageIndex：页索引，首页为0。	必填
 * PageSize：页大小。	必填
 * CarID：车型ID。	必填
 */
public class GetCarCommentListReq extends BaseBeanReq<GetCarCommentListRsp> {
    /**
     * The default 0 is the first page.
     */
    public int PageIndex;
    /**
     * This bean has no default here, so it stays 0 until set, unlike the beans that take
     * BaseConstant.pageSize.
     */
    public int PageSize;
    /**
     * Stays null until set, although the header marks it required.
     */
    public String CarID;

    //返回请求地址
    @Override
    public String myAddr() {
        return "/api/Car/GetCarCommentList";
    }

    //返回TypeReference对象
    @Override
    public TypeReference<GetCarCommentListRsp> myTypeReference() {
        return new TypeReference<GetCarCommentListRsp>() {
        };
    }
}
