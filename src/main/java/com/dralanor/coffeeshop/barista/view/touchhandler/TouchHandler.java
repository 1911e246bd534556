/*
 * Delegate contract for a ViewGroup's touch interception and handling, receiving each event with
 * its view.
 */
package com.dralanor.coffeeshop.barista.view.touchhandler;

import android.view.MotionEvent;
import android.view.ViewGroup;

public interface TouchHandler {
   boolean onInterceptTouchEvent(MotionEvent ev, ViewGroup view);

   boolean onTouchEvent(MotionEvent event, ViewGroup view);
}
