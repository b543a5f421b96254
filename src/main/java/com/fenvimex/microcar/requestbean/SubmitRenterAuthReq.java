/*
 * Request for renter authentication, carrying the ID card and driver's licence data, their image
 * fields and the merchant ID, with the endpoint path and reply type below.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.SubmitRenterAuthRsp;

import java.io.Serializable;

/**
 * It implements Serializable, so an instance can be passed through Java serialization.
 */
public class SubmitRenterAuthReq extends BaseBeanReq<SubmitRenterAuthRsp> implements Serializable {

    public String IDCard;     //卡号
    public String Name;      //姓名
    public String IDCardImage_Front;
    public String IDCardImage_Back;
    public String IDCardImage_Hand;
    public String LicenseNo; //驾驶证号
    public String IssueDate; //初次领证日期
    public String CarClass; // 准驾车型
    public String MerchantID; // 运营商ID
    public String DriverLicenseImage_Front; // 驾驶证
    public String DriverLicenseImage_Back;  // 驾驶证
    /**
     * It is the only image field with an initial value: it starts as an empty string, while the
     * other image fields stay null until set.
     */
    public String DriverLicenseImage_Hand = ""; // 驾驶证

    public SubmitRenterAuthReq() {

    }

    @Override
    public String myAddr() {
        return "/api/Member/SubmitRenterAuth";
    }

    @Override
    public TypeReference<SubmitRenterAuthRsp> myTypeReference() {
        return new TypeReference<SubmitRenterAuthRsp>() {
        };
    }
}
