/*
 * Abstract parent of every request bean. Each subclass supplies its endpoint path and a
 * TypeReference for its response type T, and all of them inherit the member credential fields.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;

/**
 * 和微车项目的请求数据 接口客户端所有接口请求父类项目
 */
public abstract class BaseBeanReq<T> {
    /**
     * Starts empty rather than null; three subclasses redeclare MemberID and AppToken, which hides
     * these two fields.
     */
    public String MemberID = "";
    public String AppToken = "";
    /**
     * Every request carries 1 unless the caller changes it.
     */
    public int MemberType = 1;

    public BaseBeanReq() {
    }

    //返回请求地址
    public abstract String myAddr();

    //返回TypeReference对象
    public abstract TypeReference<T> myTypeReference();
}
