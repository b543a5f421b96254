/*
 * Holds the home-page banner reply: the status fields plus a list of banners, each with a title,
 * an image, a JumpType and a link.
 */
package com.fenvimex.microcar.responbean;

import java.util.List;

/**
 * 获取首页轮播广告列表接口
 */
public class GetAdBannerList {
    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public List<ReturnDataBean> ReturnData;

    public static class ReturnDataBean {
        public String Title;
        public String ImageUrl;
        public int JumpType;
        public String LinkUrl;
    }
}
