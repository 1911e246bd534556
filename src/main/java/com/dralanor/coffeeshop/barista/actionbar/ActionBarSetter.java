/*
 * Callback for whatever accepts an ActionBarView to show as its action bar.
 */
package com.dralanor.coffeeshop.barista.actionbar;

public interface ActionBarSetter {
    public void setActionBar(ActionBarView view);
}
