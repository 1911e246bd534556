/*
 * Shows one point of interest as a web page and lets that page play and stop park sound clips
 * through a script bridge named "Android". onCreate reads the park, path, point, season and page
 * address from the launch intent, configures the WebView and loads the page. After the first page
 * load it calls the page's setParam and pads the page below the title bar. Sound players live in a
 * map shared by the bridge thread and the UI thread, and finished or paused sounds are reported
 * back to the page through sendStopThroughWebview. Image links open in the full-screen photo
 * screen instead.
 */
package com.melsavia.parcparcours.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melsavia.parcparcours.R;
import com.melsavia.parcparcours.model.ParcParcoursApplication;
import com.melsavia.parcparcours.util.FileSystem;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class POIDetail extends BaseActivity {
	
	private final static String TAG = POIDetail.class.getSimpleName();
	private String poiUrl;
	private WebView webView;
	/**
	 * Set once the first page-load setup has run, so later onPageFinished calls skip it.
	 */
	private boolean finishedOnce;
	private String pathId;
	private String parkId;
	private String poiId;
	private SoundPlayer soundPlayer = new SoundPlayer(); 
	private String seasonKey;

	/**
	 * Exposed to page scripts; keeps one MediaPlayer per clip file name, each released when
	 * stopped.
	 */
	private class SoundPlayer {
		private Map<String, MediaPlayer> players;
		private final FileSystem fileSystem;

		SoundPlayer() {
			// The page's script thread and the UI thread both use the map.
			players = new ConcurrentHashMap<String, MediaPlayer>();
			fileSystem = ParcParcoursApplication.getAppContext().getFileSystem();
		}

		@JavascriptInterface
		public void playSound(final String fileName) {
			try {
				// Clips are looked up under parks/<parkId>/sound, and a name such as "../x.mp3"
				// that resolves outside that folder is refused.
				String filePath = "parks/" + parkId + "/sound/" + fileName;
				File soundDir = fileSystem.openFile("parks/" + parkId + "/sound");
				File soundClip = fileSystem.openFile(filePath);
				if (!soundClip.getCanonicalPath().startsWith(soundDir.getCanonicalPath() + File.separator)) {
					Log.e(TAG, "sound file is outside the park sound folder: " + fileName);
					return;
				}
				// A sound played again first stops and releases its earlier player.
				stopSound(fileName);
				MediaPlayer mediaPlayer = new MediaPlayer();
				// A player that fails to load is released before the error reaches the outer
				// catch, where it is only logged.
				try {
					mediaPlayer.setDataSource(soundClip.getAbsolutePath());
					mediaPlayer.prepare();
				} catch (IOException e) {
					mediaPlayer.release();
					throw e;
				}
				mediaPlayer.start();
				players.put(fileName, mediaPlayer);
				// On completion the page is told to stop the clip, but the player stays in the map
				// until stopSound is called for it.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						sendStopThroughWebview(fileName);
					}
				});
			} catch (IOException e) {
				Log.e(TAG, "could not play sound", e);
			}
		}

		@JavascriptInterface
		public void stopSound(final String fileName) {
			// Unknown or already stopped names do nothing.
			MediaPlayer mediaPlayer = players.get(fileName);
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				players.remove(fileName);
			}
		}
		
		@JavascriptInterface
		public void stopAll() {
			// Stops no player itself; it only posts one stopSound script call per clip to the
			// page.
			for (String fileName : players.keySet()) {
				sendStopThroughWebview(fileName);
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen tells the page to stop every clip still in the map.
		soundPlayer.stopAll();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Get data to build URL for POI and page title.
		Bundle extras = getIntent().getExtras();
		parkId = extras.getString("parkId");
		poiUrl = extras.getString("poiUrl");
		pathId = extras.getString("pathId");
		poiId = extras.getString("poiId");
		seasonKey = extras.getString("seasonKey");
		((ParcParcoursApplication) getApplication()).updateDisplayLanguage();
		setContentView(R.layout.poidetail);
		webView = (WebView) findViewById(R.id.poiDetailWebView);
		final RelativeLayout titleBarRelativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout1);
		
		WebSettings webSettings = webView.getSettings();
		// Scripts must run for the setParam and padding calls and for the sound bridge.
		webSettings.setJavaScriptEnabled(true);
		
		// Trying to ensure the whole page is visible by default
		webSettings.setLoadWithOverviewMode(true);
		// Don't allow zoom
		webSettings.setSupportZoom(false);
		
		// Allow to load local resources from JS
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webSettings.setAllowUniversalAccessFromFileURLs(true);
		}

	

		webView.addJavascriptInterface(soundPlayer ,"Android");

		// Show scrollbars
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(true);

		WebChromeClient wcc = new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url,
					String message, JsResult result) {
				Toast.makeText(POIDetail.this, message,
						Toast.LENGTH_SHORT).show();
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onConsoleMessage(String message, int lineNumber,
					String sourceID) {
				
				Log.v("ChromeClient", "invoked: onConsoleMessage() - "
						+ sourceID + ":" + lineNumber + " - " + message);
				super.onConsoleMessage(message, lineNumber, sourceID);
			}

			@Override
			public boolean onConsoleMessage(final ConsoleMessage cm) {
				Log.v("ChromeClient", cm.message() + " -- From line "
						+ cm.lineNumber() + " of " + cm.sourceId());
				return true;
			}
		};

		webView.setWebChromeClient(wcc);

		this.finishedOnce = false;

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// This may be called several times; only run the page setup once.
				if (finishedOnce == false) {
					finishedOnce = true;

					// Passes the display language, the season, the fixed kind "point", and the
					// path and point ids to the page's setParam, each quoted as a script string.
					String jsurl = "javascript:" + "setParam('" 
										+ ((ParcParcoursApplication) getApplication()).getDisplayLanguage() + "', '"
										+ seasonKey + "', '" 
										+ "point" + "', '" 
										+ pathId + "', '" 
										+ poiId + "' )";
					webView.loadUrl(jsurl);

					int titleBarPixelHeight = titleBarRelativeLayout.getMeasuredHeight();

					int screenPixelWidth = getWindowManager().getDefaultDisplay().getWidth();
					// CSS percentage padding is relative to width, so the title bar height is
					// divided by the screen width: a 120-pixel bar on a 720-pixel-wide screen
					// gives 16%.
					int relativeTitleBarHeight = (int)(((float)titleBarPixelHeight / screenPixelWidth) * 100);

					webView.loadUrl("javascript:" + "(function() { " 
							+ "document.getElementsByTagName('html')[0].style.paddingTop = '"
							+ relativeTitleBarHeight 
							+ "%'; })()");

				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				// Links ending in .jpg or .png open full screen, and the first "ImageHD/" in the
				// address is replaced by "./img/".
				if (url.endsWith(".jpg") || url.endsWith(".png")) {
					openFullscreenImage(url.replaceFirst("ImageHD/", "./img/"));
					return true;
				}
				
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		
		webView.loadUrl(poiUrl);
		
	}

	private void openFullscreenImage(String imagePath) {
		Intent intent = FullscreenPhotoActivity.intent(this, imagePath  );
		startActivity(intent);
	}
	
	private void sendStopThroughWebview(final String fileName) {
		// Posting hands the script call to the view's thread, since stopAll can be reached from
		// the script bridge's thread.
		webView.post(new Runnable() {
		    @Override public void run() {
		    	webView.loadUrl("javascript:stopSound('" + fileName + "')");
		    }
		});
	}
	
}
