/*
 * Request bean that pages through the member's favourite car models. It can also pass the caller's
 * position, and it answers with GetCarFavoriteListRsp.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.responbean.GetCarFavoriteListRsp;

/**
 * MemberID：会员ID，由登录接口生成。	必填
 * AppToken：App令牌，由登录接口生成。	必填
 * PageIndex：页索引，首页为0；可空，默认值0。	可空
 * PageSize：页大小；可空，默认值20。	可空
 * Longitude：经度。	可空
 * Latitude：纬度。	可空
 */
public class GetCarFavoriteListReq extends BaseBeanReq<GetCarFavoriteListRsp> {
    /**
     * The default 0 is the first page.
     */
    public int PageIndex;
    /**
     * This bean takes BaseConstant.pageSize, so its page size matches the other lists that use
     * that constant.
     */
    public int PageSize = BaseConstant.pageSize;
    /**
     * Both coordinates are optional by the header, but as primitive doubles they cannot be null,
     * so an unset value is 0.0.
     */
    public double Longitude;
    public double Latitude;

    @Override
    public String myAddr() {
        return "/api/Member/GetCarFavoriteList";
    }

    @Override
    public TypeReference<GetCarFavoriteListRsp> myTypeReference() {
        return new TypeReference<GetCarFavoriteListRsp>() {
        };
    }
}
