/*
 * Drives the loading indicator and the outcome of the Instagram login web view. The constructor
 * hides the web view and sizes the loader as a square a quarter of the screen width. Each page
 * start shows the loader, while errors and finished pages hide it, and the first finished page
 * reveals the web view. When a finished URL contains code=, the activity finishes with RESULT_OK
 * and its own intent.
 */
package com.mibedor.feecha.android.instagram;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.mibedor.feecha.android.ui.screens.FullLoadingView;
import com.mibedor.feecha.android.util.Screen;

public class InstagramLoginClientHandler extends WebViewClient {

    private Activity activity;
    private FullLoadingView loadingView;
    private WebView webView;

    public InstagramLoginClientHandler(Activity activity, FullLoadingView loadingView, WebView webView) {
        this.activity = activity;
        this.loadingView = loadingView;
        this.webView = webView;

        // Hidden until onPageFinished, so only the loader shows while the first page loads.
        this.webView.setVisibility(View.INVISIBLE);

        //Loading View
        RelativeLayout.LayoutParams loading_lp = (RelativeLayout.LayoutParams) loadingView.getLoadingView().getLayoutParams();
        if (loading_lp != null) {
            // A screen width of 1080 gives a 270 by 270 loading view.
            loading_lp.height = Screen.getInstance().width() / 4;
            loading_lp.width = loading_lp.height;
        }
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        loadingView.startLoading();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        loadingView.stopLoading();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        webView.setVisibility(View.VISIBLE);

        // the query may carry the authorization code, so it is left out of the log
        System.out.println("InstagramLoginClientHandler > onPageFinished > url = " + (url.contains("?") ? url.substring(0, url.indexOf('?')) : url));

        loadingView.stopLoading();
        // the auth callback redirect carries the authorization code
        if (url.contains("code=")) {
            Intent intent = activity.getIntent();
            activity.setResult(activity.RESULT_OK, intent);
            activity.finish();
        }

    }
}
