/*
 * Request for posting a comment on an order, carrying its text and a star rating, with
 * SubmitCommentRsp as the reply type.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.SubmitCommentRsp;

public class SubmitCommentReq extends BaseBeanReq<SubmitCommentRsp>{
    public String OrderNo;
    public String Content;
    /**
     * Star is a float, so fractional ratings can be set.
     */
    public float Star;

    @Override
    public String myAddr() {
        return "/api/Member/SubmitComment";
    }

    @Override
    public TypeReference<SubmitCommentRsp> myTypeReference() {
        return new TypeReference<SubmitCommentRsp>(){};
    }
}
