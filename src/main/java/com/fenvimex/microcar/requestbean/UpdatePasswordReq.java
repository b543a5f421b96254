/*
 * Request for changing a password, carrying the old and new passwords along with the app token and
 * member ID from login, with UpdatePasswordRsp as the reply type.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.UpdatePasswordRsp;

public class UpdatePasswordReq extends BaseBeanReq<UpdatePasswordRsp> {

    public String AppToken;//APP凭证
    public String MemberID;//会员ID
    /**
     * Unlike ResetPasswordReq, this request checks the old password rather than a verification
     * code.
     */
    public String OldPassword;//旧密码
    public String NewPassword;//新密码

    @Override
    public String myAddr() {
        return "/api/Member/UpdatePassword";
    }
    @Override
    public TypeReference<UpdatePasswordRsp> myTypeReference() {
        return new TypeReference<UpdatePasswordRsp>() {};
    }
}
