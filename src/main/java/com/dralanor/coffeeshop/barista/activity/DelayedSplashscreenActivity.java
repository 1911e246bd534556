/*
 * Splash activity that calls splashScreenDelayExpired once, after the minimum display time set by
 * setMinimumDisplayTime or, when made dismissable, on a tap on the content view, whichever comes
 * first. A synchronized flag makes the second trigger do nothing, and the call is skipped once
 * back has been pressed. onPause calls ThreadUtil.cancelRunnables before the superclass's onPause.
 */
package com.dralanor.coffeeshop.barista.activity;

import android.app.Activity;
import android.view.View;

import com.dralanor.coffeeshop.crema.concurrent.ThreadUtil;

public abstract class DelayedSplashscreenActivity extends Activity {

	private boolean splashDelayExpired;
	private boolean backPressed = false;

	@Override
	protected void onPause() {
		ThreadUtil.cancelRunnables();
		super.onPause();
	}

	protected void setMinimumDisplayTime(int displayTimeInMs) {
		ThreadUtil.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				triggerSplashscreenDismissal();
			}
		}, displayTimeInMs);
	}

	private void triggerSplashscreenDismissal() {
		synchronized (this) {
			if (splashDelayExpired == false) {
				splashDelayExpired = true;
				tryStartActivity();
			}
		}
	}

	/**
	 * Allows the user to dismiss the splashscreen by clicking on anywhere on
	 * the screen.
	 * 
	 * @param dismissable
	 *            True to set clickable. False otherwise.
	 */
	protected void setDismissable(boolean dismissable) {
		
		View v = getWindow().getDecorView().findViewById(android.R.id.content);
		
		if (dismissable) {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					triggerSplashscreenDismissal();
				}
			});
		} else {
			v.setOnClickListener(null);
		}
	}

	protected abstract void splashScreenDelayExpired();

	protected void tryStartActivity() {
		if (backPressed == false && splashDelayExpired == true) {
			splashScreenDelayExpired();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Once set, a later trigger still marks the delay expired but no longer calls
		// splashScreenDelayExpired.
		backPressed = true;
	}
}
