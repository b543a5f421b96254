/*
 * Request for a cash withdrawal to a bank card, carrying the card data, the amount, the real name
 * and a remark, with SubmitCashApplyRsp as the reply type.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.SubmitCashApplyRsp;

public class SubmitCashApplyReq extends BaseBeanReq<SubmitCashApplyRsp> {
    public String BankNo;   //银行卡号
    public String BankType;   //银行卡类型
    /**
     * ApplyMoney is a String, so the caller decides how the amount is formatted.
     */
    public String ApplyMoney; //提现金额
    public String RealName;  //真实姓名
    public String Remark; //备注


    @Override
    public String myAddr() {
        return "/api/Member/SubmitCashApply";
    }

    @Override
    public TypeReference<SubmitCashApplyRsp> myTypeReference() {
        return new TypeReference<SubmitCashApplyRsp>() {};
    }
}
