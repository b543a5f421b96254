/*
 * Request bean that pages through the member's car orders, filtered by OrderStatus, and answers
 * with GetCarOrderListRsp.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.responbean.GetCarOrderListRsp;

/**
 * PageIndex：页索引。 必填
 * PageSize：页大小。 必填
 * OrderStatus：订单状态，0待支付；1预约中；2待取车；3周转中；4全部订单；5取消订单；6驳回订单；7取消超时订单。	必填
 */
public class GetCarOrderListReq extends BaseBeanReq<GetCarOrderListRsp> {
    public int PageIndex;
    /**
     * This bean shares the page size held in BaseConstant.pageSize.
     */
    public int PageSize = BaseConstant.pageSize;
    /**
     * Unset it stays 0, which per the header means orders awaiting payment; set it to 4 to get
     * every order.
     */
    public int OrderStatus;

    //返回请求地址
    @Override
    public String myAddr() {
        return "/api/Order/GetCarOrderList";
    }

    //返回TypeReference对象
    @Override
    public TypeReference<GetCarOrderListRsp> myTypeReference() {
        return new TypeReference<GetCarOrderListRsp>() {
        };
    }
}
