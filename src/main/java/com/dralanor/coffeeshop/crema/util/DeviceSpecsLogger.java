/*
 * Builds one multi-line message with the screen density, a density string resource, DPI and the
 * default display's width and height in pixels and dp, and writes it to the info log. getWidth and
 * getHeight choose the display size API by SDK level.
 */
package com.dralanor.coffeeshop.crema.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.dralanor.coffeeshop.R;

public class DeviceSpecsLogger {

	/**
	 * Logs the current device specification using the {@link Log} class. Goal is to have a couple of informations
	 * that would be helpful to debug.
	 * 
	 * @param activity
	 *            : the activity from which to get device specs
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static void logDeviceSpecs(Activity activity) {

		// Building the message to log

		String density = "   Density   = " + activity.getResources().getDisplayMetrics().density + " ("
				+ activity.getResources().getString(R.string.density) + ")\n";
		// DENSITY_DEFAULT is 160, so a density of 2.0 logs 320.0.
		String dpi = "   DPI       = " + activity.getResources().getDisplayMetrics().density * DisplayMetrics.DENSITY_DEFAULT + "\n";
		String widthPx = "   Width PX  = " + getWidth(activity) + "\n";
		// Dividing pixels by the float density gives dp as a float: 1080 px at density 3.0 gives
		// 360.0.
		String widthDp = "   Width DP  = " + getWidth(activity) / activity.getResources().getDisplayMetrics().density
				+ "\n";
		String heightPx = "   Height PX = " + getHeight(activity) + "\n";
		String heightDp = "   Height DP = " + getHeight(activity) / activity.getResources().getDisplayMetrics().density
				+ "\n";

		String msg = "********** DEVICE SPECS *********\n" + density + dpi + widthPx + widthDp + heightPx + heightDp;

		// Logging the info
		Log.i("DeviceSpecsLogger", msg);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private static int getWidth(Activity act) {
		Display display = act.getWindowManager().getDefaultDisplay();
		int size = 0;
		// Below HONEYCOMB_MR2 the deprecated getWidth is read; newer levels fill a Point through
		// getSize and take x.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			size = display.getWidth();
		} else {
			Point screenSize = new Point();
			display.getSize(screenSize);
			size = screenSize.x;
		}

		return size;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private static int getHeight(Activity act) {
		Display display = act.getWindowManager().getDefaultDisplay();
		int size = 0;
		// Same version split as getWidth, taking the y coordinate instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			size = display.getHeight();
		} else {
			Point screenSize = new Point();
			display.getSize(screenSize);
			size = screenSize.y;
		}

		return size;
	}

}
