package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.RegisterRsp;

/**
 * MemberID：会员ID，由登录接口获取。	可空，服务端不做验证
 * AppToken：临时通信密钥，由登录接口获取。	可空，服务端不做验证
 * MobileNo：手机号。	必填
 * NickName：昵称。	必填
 * Password：密码。	必填
 * VerifyCode：短信验证码。	必填
 * MerchantID：商家ID。	可空
 * RecommendMobileNo：推荐人手机号。	可空
 */
public class RegisterReq extends BaseBeanReq<RegisterRsp> {
    public String MobileNo;
    public String NickName;
    public String Password;
    public String VerifyCode;
    /**
     * Optional merchant ID; it stays null unless set.
     */
    public String MerchantID;
    /**
     * Optional referrer number; it starts as an empty string, unlike MerchantID, which starts as
     * null.
     */
    public String RecommendMobileNo = "";

    //返回请求地址
    @Override
    public String myAddr() {
        return "/api/Member/Register";
    }

    //返回TypeReference对象
    @Override
    public TypeReference<RegisterRsp> myTypeReference() {
        return new TypeReference<RegisterRsp>() {
        };
    }
}
