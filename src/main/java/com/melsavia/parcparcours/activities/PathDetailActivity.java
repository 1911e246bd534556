/*
 * Shows one path's detail page in a WebView and offers a button to open the path on a map.
 * onCreate reads the park, path and season ids from the intent and configures the WebView for a
 * local page with JavaScript. It then loads the URL the application builds for that park and path.
 * When the page finishes loading, the client injects the display language, season and path into
 * the page and pads its top so content scrolls under the title bar. The button forwards the same
 * extras to PathMapActivity.
 */
package com.melsavia.parcparcours.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.melsavia.parcparcours.R;
import com.melsavia.parcparcours.model.ParcParcoursApplication;

public class PathDetailActivity extends BaseActivity {
	private String parkId;
	private String pathId;
	private String seasonKey;
	private WebView detailWebView;
	
    @SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		parkId = getIntent().getStringExtra("parkId");
		pathId = getIntent().getStringExtra("pathId");
		seasonKey = getIntent().getStringExtra("seasonKey");

		// Check/update the language
		((ParcParcoursApplication) getApplication()).updateDisplayLanguage();

		setContentView(R.layout.pathdetail);

		detailWebView = (WebView) findViewById(R.id.pathDetailWebView);
		WebSettings webSettings = detailWebView.getSettings();
		// JavaScript must be on for the setParam call and the padding script injected after each
		// load.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(false);
		webSettings.setAllowFileAccess(true);

		// setAllowUniversalAccessFromFileURLs exists only from API 16, hence the version check.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webSettings.setAllowUniversalAccessFromFileURLs(true);
		}

		detailWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		detailWebView.setScrollbarFadingEnabled(true);

		detailWebView.setWebViewClient(new WebViewClient() {
			@Override
            public void onPageFinished(WebView view, String url) {
				// Pass language, season and path to the page
				String jsurl = "javascript:setParam('"
						+ ((ParcParcoursApplication) getApplication())
								.getDisplayLanguage() + "', '" + seasonKey
						+ "', 'parcours', '" + pathId + "');";
				// Calls the page's setParam with the display language, the season key, the fixed
				// type 'parcours' and the path id.
				detailWebView.loadUrl(jsurl);
				RelativeLayout titleBarRelativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout1);

				//Obtain webpage padding value depending on titlebar height.
				int titleBarPixelHeight = titleBarRelativeLayout.getMeasuredHeight();
				int screenPixelWidth = getWindowManager().getDefaultDisplay().getWidth();
				// CSS percentage padding is measured against the page width, so the title bar
				// height is expressed as a percent of screen width; e.g. 150 px over 1080 px gives
				// 13.9, truncated to 13 and applied as '13%'.
				int relativeTitleBarHeight = (int) (((float)titleBarPixelHeight / screenPixelWidth) * 100);

				//Apply the same padding to the webpage, so it scrolls under the titlebar.
				detailWebView.loadUrl(wrapJavascript(
						"document.getElementsByTagName('html')[0].style.paddingTop = '" + relativeTitleBarHeight + "%';"));

			}
		});

		detailWebView.loadUrl(((ParcParcoursApplication) getApplication())
				.getPathURL(parkId, pathId));

		Button visitStartButton = (Button) findViewById(R.id.visitStartButton);
		visitStartButton.setText(isMobile() ? R.string.visitstartbutton : R.string.viewthispathbutton);
		visitStartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startPathMapActivity();
			}
		});
	}

	private String wrapJavascript(String javascript) {
		// Wraps the code in an immediately invoked function so it can run through loadUrl as a
		// javascript: URL.
		return String.format("javascript:(function() { %s })();", javascript);
	}

	private boolean isMobile() {
		// Defaults to false when the extra is absent; it picks the button label and is passed on
		// to the map screen.
		return getIntent().getBooleanExtra("isMobile", false);
	}

	private void startPathMapActivity() {
		Intent intent = new Intent(this, PathMapActivity.class);
		intent.putExtra("parkId", parkId);
		intent.putExtra("pathId", pathId);
		intent.putExtra("seasonKey", seasonKey);
		intent.putExtra("isMobile", isMobile());
		startActivity(intent);
	}

	private int getScale(int webViewWidth){
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		Double val = new Double(width) / new Double(webViewWidth);
		return Double.valueOf(val * 100).intValue();
	}

}
