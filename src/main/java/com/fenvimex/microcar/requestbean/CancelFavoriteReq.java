/*
 * Request bean that removes a car model or a merchant from the member's favourites. It mirrors the
 * add-favourite request's fields, but its path and its response type CancelFavoriteRsp differ.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.CancelFavoriteRsp;

/**
 * Type：类型，1车型；2商家。	可空
 * TargetID：目标ID：车型，填写车型ID；商家，填写商家ID。	必填
 */
public class CancelFavoriteReq extends BaseBeanReq<CancelFavoriteRsp> {
    /**
     * Left unset it stays 0, which is neither documented value (1 car model, 2 merchant).
     */
    public int Type;
    public String TargetID;

    //返回请求地址
    @Override
    public String myAddr() {
        return "/api/Member/CancelFavorite";
    }

    //返回TypeReference对象
    @Override
    public TypeReference<CancelFavoriteRsp> myTypeReference() {
        return new TypeReference<CancelFavoriteRsp>() {
        };
    }
}
