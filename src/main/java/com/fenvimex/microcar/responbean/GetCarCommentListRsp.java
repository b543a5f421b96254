/*
 * Holds the comments for one car; ReturnData is a single object, not a list, with the count, the
 * average star and the comments.
 */
package com.fenvimex.microcar.responbean;

import java.util.List;

public class GetCarCommentListRsp {

    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public ReturnDataBean ReturnData;

    public static class ReturnDataBean {

        public int CommentCount;
        /**
         * AvgStar and each Star arrive as strings, so they must be parsed before any arithmetic.
         */
        public String AvgStar;
        public List<CommentListBean> CommentList;

        public static class CommentListBean {

            public String Star;
            public String Content;
            public String CreateTime;
        }
    }
}
