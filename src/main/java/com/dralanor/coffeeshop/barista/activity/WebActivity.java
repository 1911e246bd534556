/*
 * Shows a web page in a full-screen WebView. Both the static start methods and the Builder pack
 * the URL, plus an optional title, user agent, navbar layout and reverse animation ids, into the
 * Intent extras. onCreate reads those extras back, inflates the optional navbar, configures the
 * WebView and loads the URL. When the page is closed through back or onClose,
 * overridePendingTransitionIfNeeded replays the stored reverse animations. The inner clients
 * update the progress bar and hand tel: and mailto: links to other apps instead of loading them.
 */
package com.dralanor.coffeeshop.barista.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dralanor.coffeeshop.R;
import com.dralanor.coffeeshop.barista.animation.ActivityTransition;

public class WebActivity extends Activity {
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_ENTER_ANIM = "animIn";
	public static final String EXTRA_EXIT_ANIM = "animOut";
	public static final String EXTRA_NAVIGATION_BAR_LAYOUT_RESOURCE = "navigationBarLayout";
	public static final String EXTRA_USER_AGENT = "userAgent";
	/**
	 * Default for the int extras: -1 means the extra was absent, and the matching feature is
	 * skipped.
	 */
	public static final int NOT_PASSED = -1;

	protected WebView webView;
	protected ProgressBar progressBar;
	protected int animIn;
	protected int animOut;

	/**
	 * The reverse animations are stored so this activity can play them when it closes. Caller
	 * extras are applied afterwards, so they replace any key set above, including the URL.
	 */
	public static void startWithAnimation(Activity activity, String url, Bundle extras, ActivityTransition transition) {
		Intent intent = new Intent(activity, WebActivity.class);
		intent.putExtra(EXTRA_URL, url);
		intent.putExtra(EXTRA_ENTER_ANIM, transition.getReverseEnterAnim());
		intent.putExtra(EXTRA_EXIT_ANIM, transition.getReverseExitAnim());
		if (extras != null) {
			intent.putExtras(extras);
		}
		activity.startActivity(intent);
		transition.overridePendingTransition();
	}

	/**
	 * Has no navbar unless extras supplies EXTRA_NAVIGATION_BAR_LAYOUT_RESOURCE, unlike the
	 * Builder, which adds one by default.
	 */
	public static void startWithDefaultAnimation(Activity activity, String url, Bundle extras) {
		ActivityTransition transition = new ActivityTransition(activity, R.anim.barista_slide_up, R.anim.barista_fade_out, R.anim.barista_fade_in, R.anim.barista_slide_down);
		startWithAnimation(activity, url, extras, transition);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransitionIfNeeded();
	}

	/**
	 * Keyed only on animOut. It is called right after the activity finishes, so the closing
	 * transition replaces the system default.
	 */
	private void overridePendingTransitionIfNeeded() {
		if (animOut != NOT_PASSED) {
			overridePendingTransition(animIn, animOut);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.barista_webview);

		String url = getIntent().getStringExtra(EXTRA_URL);
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		animIn = getIntent().getIntExtra(EXTRA_ENTER_ANIM, NOT_PASSED);
		animOut = getIntent().getIntExtra(EXTRA_EXIT_ANIM, NOT_PASSED);

		int navbarLayoutResource = getIntent().getIntExtra(EXTRA_NAVIGATION_BAR_LAYOUT_RESOURCE, NOT_PASSED);
		String userAgent = getIntent().getStringExtra(EXTRA_USER_AGENT);
		// The navbar stub is inflated only when a layout id arrived, and the container is
		// invalidated so it redraws with the new bar.
		if (navbarLayoutResource != NOT_PASSED) {
			ViewStub navbarStub = (ViewStub) findViewById(R.id.barista_webview_navbar);
			navbarStub.setLayoutResource(navbarLayoutResource);
			navbarStub.inflate();
			findViewById(R.id.barista_webview_container).invalidate();
		}

		webView = (WebView) findViewById(R.id.barista_webview);
		progressBar = (ProgressBar) findViewById(R.id.barista_webview_progress);

		// JavaScript and DOM storage are switched on for every page, while the user agent is
		// changed only when one was passed.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		if (userAgent != null) {
			webView.getSettings().setUserAgentString(userAgent);
		}
		webView.setWebViewClient(getWebViewClient());
		webView.setWebChromeClient(getWebChromeClient());

		if (title != null) {
			setTitle(title);
		}
		loadPage(url);
	}

	/**
	 * A null URL leaves the WebView blank; subclasses may override this to load differently.
	 */
	protected void loadPage(String url) {
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	public WebView getWebView() {
		return webView;
	}

	public void onNavigateLeftClick(View v) {
		webView.goBack();
	}

	public void onNavigateRightClick(View v) {
		webView.goForward();
	}

	public void onNavigateReload(View v) {
		webView.reload();
	}

	public void onClose(View v) {
		finish();
		overridePendingTransitionIfNeeded();
	}

	/**
	 * Factory hooks called once from onCreate, so overriding them swaps the clients before any
	 * page loads.
	 */
	protected WebViewClient getWebViewClient() {
		return new BaristaWebViewClient();
	}

	protected WebChromeClient getWebChromeClient() {
		return new BaristaWebChromeClient();
	}

	protected class BaristaWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The bar is hidden once progress reaches 100 and shown again when a new load reports
			// less.
			progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			progressBar.setProgress(newProgress);
		}
	}

	protected class BaristaWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {

			boolean result;
			// Returning true stops the WebView from loading the link itself; tel: opens the dialer
			// prefilled with the number rather than placing a call.
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
				result = true;
			}
			else if (url.startsWith("mailto:")) {
				// The recipient is the decoded address, without the subject or body parameters.
				MailTo mailTo = MailTo.parse(url);
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] {
					mailTo.getTo()
				});

				startActivity(intent);
				result = true;
			}
			else {
				// Any other scheme falls back to the default WebViewClient decision.
				result = super.shouldOverrideUrlLoading(webView, url);
			}

			return result;
		}
	}

	/**
	 * Unlike startWithDefaultAnimation, the Builder starts with the navbar layout and its own
	 * default transition already in the Intent. Each setter writes straight into the Intent, so a
	 * later call for the same key wins.
	 */
	public static class Builder {
		public final Intent intent;
		public final Activity activity;
		private ActivityTransition transition;

		public Builder(Activity activity) {
			this.activity = activity;
			intent = new Intent(activity, WebActivity.class);
			intent.putExtra(EXTRA_NAVIGATION_BAR_LAYOUT_RESOURCE, R.layout.barista_webview_navbar);
			transition(new ActivityTransition(activity, R.anim.barista_slide_up_fade_in, R.anim.barista_fade_out, R.anim.barista_fade_in, R.anim.barista_slide_down_fade_out));
		}

		/**
		 * Overwrites the anim extras as well, so the closing animation matches the last transition
		 * given.
		 */
		public Builder transition(ActivityTransition transition) {
			this.transition = transition;
			intent.putExtra(EXTRA_ENTER_ANIM, transition.getReverseEnterAnim());
			intent.putExtra(EXTRA_EXIT_ANIM, transition.getReverseExitAnim());
			return this;
		}

		public Builder flags(int flags) {
			// Replaces all flags on the Intent rather than adding to them.
			intent.setFlags(flags);
			return this;
		}

		public Builder hideNavbar() {
			intent.removeExtra(EXTRA_NAVIGATION_BAR_LAYOUT_RESOURCE);
			return this;
		}

		public Builder userAgent(String userAgentString) {
			intent.putExtra(EXTRA_USER_AGENT, userAgentString);
			return this;
		}

		public Builder url(String url) {
			intent.putExtra(EXTRA_URL, url);
			return this;
		}

		public Builder title(String title) {
			intent.putExtra(EXTRA_TITLE, title);
			return this;
		}

		/**
		 * The transition is overridden right after startActivity so that it applies to this
		 * launch.
		 */
		public void startActivity() {
			activity.startActivity(intent);
			transition.overridePendingTransition();
		}
	}
}
