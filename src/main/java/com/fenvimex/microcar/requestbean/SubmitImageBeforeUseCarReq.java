/*
 * Request for uploading the images taken before a car is used for an order, with
 * SubmitImageBeforeUseCarRsp as the reply type.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.SubmitImageBeforeUseCarRsp;

import java.util.List;

public class SubmitImageBeforeUseCarReq extends BaseBeanReq<SubmitImageBeforeUseCarRsp> {

    public String OrderNo;
    /**
     * ImageList has no initial value and stays null until assigned, unlike the list in
     * SumbitImageAfterUseCarReq.
     */
    public List<String> ImageList;


    @Override
    public String myAddr() {
        return "/api/Order/SubmitImageBeforeUseCar";
    }

    @Override
    public TypeReference<SubmitImageBeforeUseCarRsp> myTypeReference() {
        return new TypeReference<SubmitImageBeforeUseCarRsp>() {};
    }

}
