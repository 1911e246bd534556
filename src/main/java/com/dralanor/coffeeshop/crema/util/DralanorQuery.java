package com.dralanor.coffeeshop.crema.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Binds T to this class, so every chained call returns a DralanorQuery.
 */
public class DralanorQuery extends AbstractDralanorQuery<DralanorQuery> {

    public DralanorQuery(Activity act) {
        super(act);
    }

    public DralanorQuery(View root) {
        super(root);
    }

    public DralanorQuery(Activity act, View root) {
        super(act, root);
    }

    public DralanorQuery(Context context) {
        super(context);
    }

}
