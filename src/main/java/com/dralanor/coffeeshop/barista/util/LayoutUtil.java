/*
 * Decides screen orientation locks from the boolean resource config_tablet_layout, which isTablet
 * reads. applyOrientation locks non-tablets to portrait and leaves tablets free.
 * forceTabletOrientation acts only on tablets and pins whichever orientation is showing now.
 */
package com.dralanor.coffeeshop.barista.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

import com.dralanor.coffeeshop.R;

public class LayoutUtil {
  public static boolean isTablet(final Context context) {
    return context.getResources().getBoolean(R.bool.config_tablet_layout);
  }

  public static void applyOrientation(final Activity activity) {
    if (!isTablet(activity)) {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
  }

  public static void forceTabletOrientation(final Activity activity) {
    if (isTablet(activity)) {
      final WindowManager wm = activity.getWindowManager();
      // Locks the orientation the tablet shows now, from its rotation and configuration.
      final int rotation = wm.getDefaultDisplay().getRotation();
      if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        // In a landscape configuration, rotation 0 or 90 gives LANDSCAPE and 180 or 270 gives
        // REVERSE_LANDSCAPE; for example, rotation 270 gives REVERSE_LANDSCAPE.
        activity.setRequestedOrientation(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90
            ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
      } else {
        // In any other configuration, rotation 0 or 270 gives PORTRAIT and 90 or 180 gives
        // REVERSE_PORTRAIT.
        activity.setRequestedOrientation(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270
            ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
      }
    }
  }
}
