/*
 * Request bean for an image upload with no fields of its own, answered with ImageUploadRsp.
 */
package com.fenvimex.microcar.requestbean;

import com.alibaba.fastjson.TypeReference;
import com.fenvimex.microcar.responbean.ImageUploadRsp;

/**
 * 图片上传
 */
public class ImageUploadReq extends BaseBeanReq<ImageUploadRsp> {
    @Override
    public String myAddr() {
        // Unlike its sibling request beans, this path does not start with /api.
        return "/image/upload";
    }

    @Override
    public TypeReference<ImageUploadRsp> myTypeReference() {
        return new TypeReference<ImageUploadRsp>() {
        };
    }
}
