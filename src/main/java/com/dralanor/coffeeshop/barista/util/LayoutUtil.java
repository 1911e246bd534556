package com.dralanor.coffeeshop.barista.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import com.dralanor.coffeeshop.R;

public class LayoutUtil {
  /**
   * Reads the config_tablet_layout boolean resource, so the result follows the resource qualifiers
   * of the current configuration.
   */
  public static boolean isTablet(final Context context) {
    return context.getResources().getBoolean(R.bool.config_tablet_layout);
  }

  /**
   * Phones are locked to portrait. Tablets keep whatever orientation was requested before.
   */
  public static void applyOrientation(final Activity activity) {
    if (!isTablet(activity)) {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
  }

  public static void forceTabletOrientation(final Activity activity) {
    if (isTablet(activity)) {
      final WindowManager wm = activity.getWindowManager();
      activity.setRequestedOrientation(wm.getDefaultDisplay().getRotation());
    }
  }
}
