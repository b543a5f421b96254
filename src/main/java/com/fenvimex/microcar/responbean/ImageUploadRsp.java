/*
 * Reply to an upload: flag, code, text and one string result.
 */
package com.fenvimex.microcar.responbean;

/**
 * 图片上传接口，ReturnData为图片路径
 */
public class ImageUploadRsp {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public String ReturnData;
}
