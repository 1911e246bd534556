/*
 * A progress dialog that appears only if it is still wanted after a delay. show() posts the real
 * show to a Handler, and hide() or dismiss() in the meantime set hasCompleted so the posted run
 * does nothing. Calling show() again clears the flag and posts another run.
 */
package com.dralanor.coffeeshop.barista.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

public class DelayedProgressDialog extends ProgressDialog {
	
	private final int delayInMs;
	private boolean hasCompleted;
	private final Handler handler;
	private final Runnable showDialog;

	public DelayedProgressDialog(Context context, int delayInMs) {
		super(context);
		this.delayInMs = delayInMs;
		
		this.hasCompleted = false;
		// The Handler binds to the constructing thread's Looper, so the delayed show runs on that
		// thread.
		this.handler = new Handler();
		this.showDialog = new Runnable() {
			public void run() {
				if(!hasCompleted) {
					try {
						DelayedProgressDialog.super.show();
					} catch(Exception e) {
						
					}
				}
			}
		};
	}

	@Override
	public void show() {
		this.hasCompleted = false;
		this.handler.postDelayed(showDialog, delayInMs);
	}
	
	@Override
	public void hide() {
		super.hide();
		this.hasCompleted = true;
	}

	@Override
	public void dismiss() {
		// Ending the dialog before the delay also stops the pending show.
		this.hasCompleted = true;
		super.dismiss();
	}
	
	
}
