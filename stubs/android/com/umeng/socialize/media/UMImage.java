// Local stand-in for the UMeng share SDK (com.umeng.socialize.media.UMImage): an image by URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
