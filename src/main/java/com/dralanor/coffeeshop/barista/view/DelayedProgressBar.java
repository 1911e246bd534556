/*
 * ProgressBar that shows itself only after a delay. A VISIBLE request starts a task that sleeps
 * delay milliseconds off the main thread, while other visibilities apply at once. doneWaiting lets
 * the task's own later VISIBLE call pass straight through.
 */
package com.dralanor.coffeeshop.barista.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

public class DelayedProgressBar extends ProgressBar {

	private int delay = 300;
	private int lastSetVisibility;
	private boolean doneWaiting = false;

	public DelayedProgressBar(Context context) {
		super(context);
	}

	public DelayedProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DelayedProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	@Override
	public synchronized void setVisibility(int visibility) {
		lastSetVisibility = visibility;
		// If GONE arrives before the wait ends, lastSetVisibility changes and the pending show is
		// dropped. doneWaiting is cleared on every pass-through, so the next VISIBLE waits again.
		if (!doneWaiting && visibility == View.VISIBLE) {
			new VisibleTask().execute();
		} else {
			doneWaiting = false;
			super.setVisibility(visibility);
		}
	}

	private class VisibleTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// Only a wait that still ends in VISIBLE sets the flag, on the main thread.
			if (lastSetVisibility == View.VISIBLE) {
				doneWaiting = true;
				setVisibility(View.VISIBLE);
			}
		}

	}
}
