/*
 * Request bean for the add-favourite call, targeting either a car model or a merchant. It pairs
 * its endpoint path with AddFavoriterRsp as the response type and takes the member credentials
 * from BaseBeanReq.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.AddFavoriterRsp;

/**
 * Type：类型，1车型；2商家。	可空
 * TargetID：目标ID：车型，填写车型ID；商家，填写商家ID。	必填
 */
public class AddFavoriterReq extends BaseBeanReq<AddFavoriterRsp> {
    /**
     * Left unset it stays 0, which is neither documented value (1 car model, 2 merchant).
     */
    public int Type;
    public String TargetID;

    //返回请求地址
    @Override
    public String myAddr() {
        return "/api/Member/AddFavorite";
    }

    //返回TypeReference对象
    @Override
    public TypeReference<AddFavoriterRsp> myTypeReference() {
        return new TypeReference<AddFavoriterRsp>() {
        };
    }
}
