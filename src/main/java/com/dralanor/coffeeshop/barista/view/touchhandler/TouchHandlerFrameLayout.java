/*
 * FrameLayout that first offers touch interception and touch handling to a pluggable TouchHandler,
 * and falls back to FrameLayout's own behaviour when the handler returns false.
 */
package com.dralanor.coffeeshop.barista.view.touchhandler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchHandlerFrameLayout extends FrameLayout {

   private TouchHandler touchHandler;

   public TouchHandlerFrameLayout(final Context context) {
      super(context);
   }

   public TouchHandlerFrameLayout(final Context context, final AttributeSet attrs) {
      super(context, attrs);
   }

   public TouchHandlerFrameLayout(final Context context, final AttributeSet attrs, final int defStyle) {
      super(context, attrs, defStyle);
   }

   @Override
   public boolean onInterceptTouchEvent(final MotionEvent ev) {
      // A handler must be set through setTouchHandler before touch events arrive, since both
      // overrides call it directly; when it returns true, the superclass method is skipped.
      return touchHandler.onInterceptTouchEvent(ev, this) || super.onInterceptTouchEvent(ev);
   }

   @Override
   public boolean onTouchEvent(final MotionEvent event) {
      return touchHandler.onTouchEvent(event, this) || super.onTouchEvent(event);
   }

   public void setTouchHandler(final TouchHandler touchHandler) {
      this.touchHandler = touchHandler;
   }
}
