/*
 * Shows the Instagram login page in an in-app web view so the current user can connect an
 * Instagram account. The login URL template comes from the properties, with its client id,
 * redirect URI and user id placeholders filled in. InstagramLoginClientHandler watches page loads
 * and finishes the activity with RESULT_OK once a page URL carries an authorization code. Back
 * navigation instead yields RESULT_CANCELED.
 */
package com.mibedor.feecha.android.instagram;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mibedor.feecha.android.BaseActivity;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.comms.serviceinitiator.ServiceUrls;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.ui.MoreLessTriangle;
import com.mibedor.feecha.android.ui.screens.FullLoadingView;
import com.mibedor.feecha.android.util.FeechaPropertiesReader;

public class InstagramConnectActivity extends BaseActivity {

    /**
     * The [USER-ID] placeholder is left in here and replaced in onCreate after this URL is
     * inserted into the login URL.
     */
    private static final String INSTAGRAM_REDIRECT_URL = ServiceUrls.SERVER_URL + "/rest/instagram/authcallback?userId=[USER-ID]";
    public static final String AUTH_RESULT_KEY = "isConnectSuccess";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.internal_webview);

        ///////setup views
        loadingView = (FullLoadingView) findViewById(R.id.web_loading);
        webView = (WebView) findViewById(R.id.webview01);

        // The handler keeps the web view hidden until the first page finishes and ends this
        // activity when the callback code arrives.
        webView.setWebViewClient(new InstagramLoginClientHandler(this, loadingView, webView));

        // Back Button
        MoreLessTriangle back_btn = (MoreLessTriangle) findViewById(R.id.web_back);
        ViewGroup.LayoutParams back_btn_lp = back_btn.getLayoutParams();
        back_btn.setupBackButton(back_btn_lp);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through onBackPressed so the cancelled result is set before the activity
                // closes.
                InstagramConnectActivity.this.onBackPressed();
                loadingView.stopLoading();
            }
        });

        //load the url
        String url = FeechaPropertiesReader.getValue("instagramLoginUrl");
        url = url.replace("[CLIENT-ID]", FeechaPropertiesReader.getValue("instagramClientId"));
        url = url.replace("[REDIRECT-URI]", INSTAGRAM_REDIRECT_URL);
        // Runs after the redirect URI is inserted, and String.replace changes every occurrence, so
        // this also fills the [USER-ID] that INSTAGRAM_REDIRECT_URL brought in.
        url = url.replace("[USER-ID]", SharedFeechaData.getInstance().getCurrentProfile().getUserId() + "");
        webView.loadUrl(url);
    }


    private FullLoadingView loadingView;
    private WebView webView;

    @Override
    public String getActivityName() {
        return getClass().getName();
    }

    /**
     * Every back navigation reports RESULT_CANCELED with the launching intent; the success path
     * finishes through the web view client instead.
     */
    @Override
    public void onBackPressed() {
        //set default result
        setResult(RESULT_CANCELED, getIntent());
        super.onBackPressed();
    }

    @Override
    public void unbindResources() {
        // The null check makes repeated calls harmless once the web view has been dropped.
        if(webView != null) {
            webView.clearView();
            webView = null;
        }

    }

    @Override
    public int getRootView() {
        return R.id.webview_root;
    }
}
