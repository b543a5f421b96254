/*
 * Request for updating the member's nickname and avatar, with UpdateMemberInfoRsp as the reply
 * type.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.UpdateMemberInfoRsp;

public class UpdateMemberInfoReq extends BaseBeanReq<UpdateMemberInfoRsp> {

    /**
     * Both fields start as empty strings rather than null.
     */
    public String NickName = "";   //昵称
    public String Avatar = "";     //头像


    @Override
    public String myAddr() {
        return "/api/Member/UpdateMemberInfo";
    }

    @Override
    public TypeReference<UpdateMemberInfoRsp> myTypeReference() {
        return new TypeReference<UpdateMemberInfoRsp>(){};
    }



   }
