/*
 * Request bean that logs a member in with mobile number and password, answered with LoginRsp.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.LoginRsp;

public class LoginReq extends BaseBeanReq<LoginRsp> {
    //手机号
    public String MobileNo;
    //密码
    public String Password;

    //返回请求地址
    @Override
    public String myAddr() {
        // The header of the register request says MemberID and AppToken come from this login call.
        return "/api/Member/Login";
    }

    //返回TypeReference对象
    @Override
    public TypeReference<LoginRsp> myTypeReference() {
        return new TypeReference<LoginRsp>() {
        };
    }
}
