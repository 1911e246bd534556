/*
 * Wraps SystemBarTintManager to tint the status and navigation bars and to pad views clear of
 * them. The constructor only stores the activity and its resources, so init must follow. On KitKat
 * and later, init creates the manager, enables both tints and sets base alphas; on older releases
 * it leaves the manager null. Without a manager the color and alpha setters do nothing, the top
 * inset falls back to the action bar height, and the bottom inset and status bar height are 0.
 */
package com.dralanor.coffeeshop.barista.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.readystatesoftware.systembartint.SystemBarTintManager.SystemBarConfig;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class SystemBarTintUtils {

  private Activity activity;
  private Resources resources;
  /**
   * Null until init runs on KitKat or later; every method below branches on it.
   */
  private SystemBarTintManager tintManager;

  public SystemBarTintUtils(final Activity activity) {
    this.activity = activity;
    this.resources = activity.getResources();
  }

  public void init() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      tintManager = new SystemBarTintManager(activity);
      tintManager.setStatusBarTintEnabled(true);
      tintManager.setNavigationBarTintEnabled(true);
      setBaseAlpha();
    }
  }

  /**
   * Base look: the navigation bar is fully transparent and the status bar tint is at 0.8 alpha.
   */
  private void setBaseAlpha() {
    tintManager.setNavigationBarAlpha(0);
    tintManager.setStatusBarAlpha(0.8f);
  }

  public void setNavigationBarColorRes(int resourcesColorId) {
    if (tintManager != null) {
      tintManager.setNavigationBarTintColor(resources.getColor(resourcesColorId));
    }
  }

  public void setStatusBarColorRes(int resourcesColorId) {
    if (tintManager != null) {
      tintManager.setStatusBarTintColor(resources.getColor(resourcesColorId));
    }
  }

  public void setNavigationBarColorAlpha(float alpha) {
    if (tintManager != null) {
      tintManager.setNavigationBarAlpha(alpha);
    }
  }

  public void setStatusBarColorAlpha(float alpha) {
    if (tintManager != null) {
      tintManager.setStatusBarAlpha(alpha);
    }
  }

  public void setInsets(View view, boolean applyInsetTop, boolean applyInsetBottom) {
    if (tintManager != null) {
      SystemBarConfig mConfig = tintManager.getConfig();
      // Adds to the view's current padding rather than replacing it, so each call stacks again.
      // The top inset is requested with the action bar included.
      view.setPadding(view.getPaddingLeft(), applyInsetTop ? view.getPaddingTop() + mConfig.getPixelInsetTop(true) : view.getPaddingTop(), view.getPaddingRight(), applyInsetBottom ? view.getPaddingBottom() + mConfig.getPixelInsetBottom() : view.getPaddingBottom());
    } else {
      // Without a manager only the top padding can grow, by the action bar height, which is 0
      // unless the window overlays the action bar; the bottom padding is left unchanged.
      view.setPadding(view.getPaddingLeft(), applyInsetTop ? view.getPaddingTop() + getActionBarHeight() : view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
    }
  }

  public int getInsetTop() {
    return tintManager != null ? tintManager.getConfig().getPixelInsetTop(true) : getActionBarHeight();
  }

  public int getInsetBottom() {
    int bottom = 0;
    if (tintManager != null) {
      SystemBarConfig mConfig = tintManager.getConfig();
      bottom = mConfig.getPixelInsetBottom();
    }
    return bottom;
  }

  public int getStatusBarHeight() {
    int height = 0;
    if (tintManager != null) {
      SystemBarConfig mConfig = tintManager.getConfig();
      height = mConfig.getStatusBarHeight();
    }
    return height;
  }

  public int getActionBarHeight() {
    int result = 0;
    // Nonzero only for windows with the action bar overlay feature; the height is the dimension
    // resource that the theme's actionBarSize attribute resolves to.
    if (activity.getWindow().hasFeature(Window.FEATURE_ACTION_BAR_OVERLAY) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      TypedValue tv = new TypedValue();
      activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
      result = activity.getResources().getDimensionPixelSize(tv.resourceId);
    }
    return result;

  }
}
