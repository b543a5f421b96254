/*
 * Shows a bottom sheet of share targets for a ShareAction whose content the caller has already
 * set. onCreate stretches the window to full width at the bottom of the screen and wires each
 * target and the cancel button to onClick. onClick dismisses the sheet, maps the tapped view to a
 * SHARE_MEDIA value and, when there is one, shares with a ShareListener that toasts the outcome.
 */
package com.fenvimex.microcar.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenvimex.microcar.R;
import com.fenvimex.microcar.tools.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Bottom sheet with the share targets. The caller builds the ShareAction with its media; tapping
 * a target sets that platform on it, attaches a result callback and shares.
 */
public class ShareBottomDialog extends Dialog implements View.OnClickListener {
    /**
     * Only the two-argument constructor sets this and action; the theme-only constructor leaves
     * both null, so its taps share nothing.
     */
    Activity context;
    ShareAction action;

    public ShareBottomDialog(Activity context, int theme) {
        super(context, theme);
    }

    public ShareBottomDialog(Activity context, ShareAction action) {
        this(context, R.style.shareDialog);
        this.context = context;
        this.action = action;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_share_dialog);
        Window window = getWindow();
        // Clearing the decor view's padding lets the MATCH_PARENT width reach both screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.weixin).setOnClickListener(this);
        findViewById(R.id.weixinCircle).setOnClickListener(this);
        findViewById(R.id.qq).setOnClickListener(this);
        findViewById(R.id.qzone).setOnClickListener(this);
        findViewById(R.id.sina).setOnClickListener(this);
        findViewById(R.id.cancle).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Stays null for the cancel button and for any id not listed, so such a tap only
        // dismisses.
        SHARE_MEDIA platform = null;
        switch (v.getId()) {
            case R.id.weixin:
                platform = SHARE_MEDIA.WEIXIN;
                break;
            case R.id.weixinCircle:
                platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case R.id.qq:
                platform = SHARE_MEDIA.QQ;
                break;
            case R.id.qzone:
                platform = SHARE_MEDIA.QZONE;
                break;
            case R.id.sina:
                platform = SHARE_MEDIA.SINA;
                break;
        }
        // Dismissed before sharing, so the sheet closes whether or not a share starts.
        dismiss();
        if (platform != null && action != null) {
            // setPlatform sets the target on the caller's own action, and each share gets a new
            // listener.
            action.setPlatform(platform).setCallback(new ShareListener()).share();
        }
    }

    class ShareListener implements UMShareListener {
        /**
         * Start shows nothing; only success, failure and cancel are toasted.
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtil.Toast(context, "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.Toast(context, "分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtil.Toast(context, "分享已取消");
        }
    }
}
