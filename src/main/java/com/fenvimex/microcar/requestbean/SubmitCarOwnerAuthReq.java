/*
 * Request for submitting car owner authentication, carrying the login token and member ID together
 * with the car's details and image, with the endpoint path and reply type below.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.SubmitCarOwnerAuthRsp;

public class SubmitCarOwnerAuthReq extends BaseBeanReq<SubmitCarOwnerAuthRsp> {
    /**
     * AppToken and MemberID travel inside this request object, so the caller fills them from the
     * login reply.
     */
    public String AppToken;              //用户登录后会返回的授权码
    public String MemberID;              //用户登录后会返回的用户ID
    public String CarBrandID;            //车辆品牌 ID
    public String CarModelID;            //车辆型号 ID
    /**
     * The int ID fields stay 0 when not set, while every String field stays null.
     */
    public int CarLevelID;               //车辆级别 ID
    public int CarTransmissionID;        //车辆变速箱 ID
    public String CarNo;                 //车牌号码
    public String CarRegisterTime;       //车辆上牌时间
    public String CarCapID;              //车辆排量
    public String CarColor;              //车身颜色
    public int CarSeatsID;               //车辆座位数
    public String InstallDeviceAddress;  //安装设备地址
    public String InsuranceLicenseImage; //承保证明
    public String VIN ;              //车架号码

    @Override
    public String myAddr() {
        return "/api/Member/SubmitCarOwnerAuth";
    }

    @Override
    public TypeReference<SubmitCarOwnerAuthRsp> myTypeReference() {
        return new TypeReference<SubmitCarOwnerAuthRsp>() {};
    }
}
