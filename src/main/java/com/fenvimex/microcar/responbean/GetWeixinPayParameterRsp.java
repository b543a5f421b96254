/*
 * Holds the WeChat Pay parameters for an order, one string field per parameter, next to the usual
 * status fields.
 */
package com.fenvimex.microcar.responbean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 通过服务器的OrderNo获取微信支付信息
 */
public class GetWeixinPayParameterRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public ReturnDataBean ReturnData;

    public static class ReturnDataBean {
        public String appid;
        public String partnerid;
        public String prepayid;
        /**
         * package is a Java keyword, so the field is named packageX and fastjson maps it to the
         * JSON key package.
         */
        @JSONField(name = "package")
        public String packageX;
        public String noncestr;
        public String timestamp;
        public String sign;
    }
}
