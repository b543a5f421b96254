/*
 * Wraps a fragment in a full HTML document whose head sets UTF-8, a device-width viewport with
 * zoom locked at 1.0, and images capped at the page width.
 */
package com.fenvimex.microcar.tools;

public class GetHtmlTools {

    /**
     * 把后台返回的 HTML 片段包成完整页面: 按屏幕宽度排版, 图片不超过屏幕宽度。
     */
    public static String getHtmlData(String bodyHTML) {
        String head = "<head>"
                + "<meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\">"
                + "<style>html,body{margin:0;padding:0;word-wrap:break-word;}"
                + "img{max-width:100% !important;height:auto !important;}</style>"
                + "</head>";
        // A null fragment gives an empty body rather than the text "null".
        return "<!DOCTYPE html><html>" + head + "<body>" + (bodyHTML == null ? "" : bodyHTML) + "</body></html>";
    }
}
