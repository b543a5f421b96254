/*
 * Request bean that fetches carousel banner images, choosing the launch-screen set or the
 * home-page set by Type, and answers with GetAdBannerList.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.GetAdBannerList;

/**
 * Type：轮播图类别，1启动页轮播图；2首页轮播图。	必填
 */
public class GetAdBannerListReq extends BaseBeanReq<GetAdBannerList> {
    /**
     * This field is required, yet an unset value stays 0, which matches neither documented value.
     */
    public int Type;

    //返回请求地址
    @Override
    public String myAddr() {
        return "/api/Content/GetAdBannerList";
    }

    //返回TypeReference对象
    @Override
    public TypeReference<GetAdBannerList> myTypeReference() {
        return new TypeReference<GetAdBannerList>() {
        };
    }
}
