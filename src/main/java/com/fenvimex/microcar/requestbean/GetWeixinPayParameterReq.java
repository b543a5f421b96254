/*
 * Request bean that asks for WeChat payment parameters for one order, sending the client source
 * along with it, and answers with GetWeixinPayParameterRsp.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.GetWeixinPayParameterRsp;

/**
 * MemberID：会员ID，由登录接口生成。	必填
 * AppToken：App令牌，由登录接口生成。	必填
 * OrderNo：主键：长整型，由YYYYMMDD+6位时分秒+4位随机数构成。	必填
 * Source：设备类型：1-android/2-ios/3-winphone;客户端来源、可空，默认android。	可空
 * PayType：支付类型，1申请订单支付，2预授权完成订单支付。	必填
 */
public class GetWeixinPayParameterReq extends BaseBeanReq<GetWeixinPayParameterRsp> {
    /**
     * Starts at 1, which the header lists as Android, so a caller only sets it for the other
     * device types.
     */
    public int Source = 1;
    /**
     * This holds the 18-digit order number as text and stays null until set.
     */
    public String OrderNo;
    /**
     * Unset it stays 0, which matches neither documented value (1 or 2).
     */
    public int PayType;

    //返回请求地址
    @Override
    public String myAddr() {
        return "/api/Pay/GetWeixinPayParameter";
    }

    //返回TypeReference对象
    @Override
    public TypeReference<GetWeixinPayParameterRsp> myTypeReference() {
        return new TypeReference<GetWeixinPayParameterRsp>() {
        };
    }
}
