/*
 * Activity that loads the address passed in the URL extra into a WebView, with a back button and a
 * loading overlay. The overlay shows when a page starts and hides when it finishes, or earlier
 * once progress reaches 50. Load errors show a toast. The system back key walks the page history
 * before leaving the activity.
 */
package com.mibedor.feecha.android.ui.screens;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mibedor.feecha.android.BaseActivity;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.ui.MoreLessTriangle;
import com.mibedor.feecha.android.util.Screen;

public class InternalWebView extends BaseActivity {

	public static final String URL = "url";

	private FullLoadingView loadingView;
	protected WebView web;

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.internal_webview);

		loadingView = (FullLoadingView) findViewById(R.id.web_loading);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) loadingView.getLoadingView()
				.getLayoutParams();
		if (lp != null) {
			final int base = 4;
			// Makes the indicator a square a quarter of the screen width: a screen 1080 pixels
			// wide gives 270 by 270.
			lp.height = Screen.getInstance().width() / base;
			lp.width = lp.height;
		}

		MoreLessTriangle backButton = (MoreLessTriangle) findViewById(R.id.web_back);
		backButton.setupBackButton(backButton.getLayoutParams());
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				InternalWebView.this.finish();
			}
		});

		web = (WebView) findViewById(R.id.webview01);
		web.setWebViewClient(new myWebClient(this));
		web.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Hides the overlay halfway through loading, so it can vanish before
				// onPageFinished.
				if (newProgress >= 50) {
					loadingView.stopLoading();
				}
			}

		});
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		web.getSettings().setLoadWithOverviewMode(true);
		web.getSettings().setUseWideViewPort(true);
		web.getSettings().setBuiltInZoomControls(true);
		// Cached copies are used even when stale; the network is used only when nothing is cached.
		web.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK );
		// setDisplayZoomControls exists only from Honeycomb on, hence the version check. Pinch
		// zoom stays on while the on-screen buttons are hidden.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			web.getSettings().setDisplayZoomControls(false);
		}

		String url = getIntent().getExtras().getString(URL);
		url = url.trim();
		if(url.startsWith("www")){
			url = "http://" + url;
		}
		web.loadUrl(url);
		
		web.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Goes back in the web history while there is any, and only then closes.
		if(web.canGoBack()) {
            web.goBack();
        } else {
            super.onBackPressed();
        }
	};

	@Override
	public String getActivityName() {
		return getClass().getSimpleName();
	}

	@Override
	public void unbindResources() {

	}

	/**
	 * Ties page load events to the activity's overlay; as an inner class it can reach loadingView.
	 */
	public class myWebClient extends WebViewClient {
		Context context;
		
		myWebClient(Context context){
			this.context = context;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			loadingView.startLoading();
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			loadingView.stopLoading();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
		    String description, String failingUrl) {
		       super.onReceivedError(view, errorCode, description, failingUrl);
		       // Shown for each reported error; the error details are not displayed.
		       Toast.makeText(context, "Error loading page",
		    		   Toast.LENGTH_SHORT).show();
		}

	}
	
	@Override
	public int getRootView() {
		return R.id.webview_root;
	}
}
