/*
 * Request for submitting the images taken after a car is used, together with the return mode and
 * the return address, with SumbitImageAfterUseCarRsp as the reply type.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.SumbitImageAfterUseCarRsp;

import java.util.ArrayList;
import java.util.List;

public class SumbitImageAfterUseCarReq extends BaseBeanReq<SumbitImageAfterUseCarRsp> {
    public boolean ElsePlaceReturn;    //异地还车
    /**
     * The list starts empty rather than null, so callers can add images to it directly.
     */
    public List<String> ImageList = new ArrayList<>();
    public String OrderNo;
    public String ReturnAddress;

    @Override
    public String myAddr() {
        return "/api/Order/SumbitImageAfterUseCar";
    }

    @Override
    public TypeReference<SumbitImageAfterUseCarRsp> myTypeReference() {
        return new TypeReference<SumbitImageAfterUseCarRsp>() {};
    }
}
