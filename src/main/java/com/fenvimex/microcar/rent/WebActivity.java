/*
 * A single WebView screen. onCreate configures the view and attaches two clients: InsideClient
 * decides which links stay in the view and shows or hides the progress bar at page start and
 * finish, and ProgressClient moves the bar as loading advances. The lifecycle methods pass resume,
 * pause and destroy on to the WebView, so it pauses while hidden and is released with the
 * activity.
 */
package com.fenvimex.microcar.rent;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvimex.microcar.R;
import com.fenvimex.microcar.base.BaseActivity;

/**
 * Shows one web page. Extras: "Name" is the title bar text, "Url" the address to load. Links
 * followed on the page stay inside this WebView; back steps through the page history first.
 */
public class WebActivity extends BaseActivity {

    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.progress)
    ProgressBar progress;
    @BindView(R.id.webView)
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ButterKnife.bind(this);
        String name = getIntent().getStringExtra("Name");
        String url = getIntent().getStringExtra("Url");
        // A missing or empty "Name" leaves the title blank rather than passing null to setText.
        title.setText(TextUtils.isEmpty(name) ? "" : name);

        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are enabled so that script-driven pages and their
        // localStorage work.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A wide viewport with overview mode lays a page out at its own viewport width and zooms
        // out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBlockNetworkImage(false);
        // Both clients are set before loadUrl, so the first page already reports its start,
        // progress and finish.
        webView.setWebViewClient(new InsideClient());
        webView.setWebChromeClient(new ProgressClient());

        // Without a "Url" extra nothing is loaded, and only the title shows.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @OnClick(R.id.back)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key walks back through the page history and finishes only from the
        // first page. The title-bar back button above always closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        // The WebView is paused before the activity's own onPause, mirroring onResume, which
        // resumes it after super.
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Loading is stopped and both clients are detached before destroy, so no late callback
        // touches the progress bar of a dead activity.
        if (webView != null) {
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * http(s) links load in this WebView (returning false lets the view follow them itself).
     * Other schemes (tel:, mailto:, app links) are handed to the system, since the WebView cannot
     * show them.
     */
    class InsideClient extends WebViewClient {
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false for a null URL lets the WebView handle it as it would by default.
            if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
                return false;
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // Nothing handles this scheme; stay on the current page.
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progress.setVisibility(View.GONE);
        }
    }

    class ProgressClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progress.setProgress(newProgress);
            // The bar is hidden at 100 even before onPageFinished arrives; the next onPageStarted
            // shows it again.
            progress.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
        }
    }
}
