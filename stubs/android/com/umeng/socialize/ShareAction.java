// Local stand-in for the UMeng share SDK (com.umeng.socialize.ShareAction): hands the link and
// text to Android's share sheet (ACTION_SEND, text/plain), aimed at the platform's app when installed.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private String text;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /** The text shared: title, description, extra text and URL, one per line, empty ones left out. */
    public String getShareText() {
        StringBuilder sb = new StringBuilder();
        String[] parts = web == null ? new String[]{text} : new String[]{web.getTitle(), web.getDescription(), text, web.toUrl()};
        for (String p : parts) {
            if (TextUtils.isEmpty(p)) continue;
            if (sb.length() > 0) sb.append('\n');
            sb.append(p);
        }
        return sb.toString();
    }

    public void share() {
        if (listener != null) listener.onStart(platform);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, getShareText());
        if (web != null && !TextUtils.isEmpty(web.getTitle())) send.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
        if (platform != null) {
            send.setPackage(platform.getPackageName());
            if (send.resolveActivity(activity.getPackageManager()) == null) send.setPackage(null);
        }
        try {
            activity.startActivity(send.getPackage() != null ? send : Intent.createChooser(send, "分享到"));
            // onResult fires as soon as the sheet or app has been launched, not when sharing
            // succeeds, and onCancel is never called, unlike the UMeng SDK, which reports the
            // platform's own outcome.
            if (listener != null) listener.onResult(platform);
        } catch (RuntimeException e) {
            if (listener != null) listener.onError(platform, e);
        }
    }
}
