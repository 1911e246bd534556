package com.dralanor.coffeeshop.crema.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Stack;

/**
 * Some useful {@link java.lang.Iterable} over {@link android.view.View}
 */
public class ViewIterables {

    /**
     * Iterate over all views contained in the specified parent recursively.
     * @param view The parent view
     * @return an iterable
     */
    public static Iterable<View> getViewIterable(final View view) {
        return new Iterable<View>() {
            @Override
            public Iterator<View> iterator() {
                return new DepthFirstViewIterator(view);
            }
        };
    }

    /**
     * Iterate over all textviews contained within the specified parent recursively.
     * @param view The parent view
     * @return an iterable of {@link android.widget.TextView}
     */
    public static Iterable<TextView> getTextViewIterable(final View view) {
        //noinspection unchecked
        return ViewIterables.filter(ViewIterables.getViewIterable(view), TextView.class);
    }

    public static <T> Iterable<T> filter(Iterable iterable, Class<T> filterClass) {
        List<T> content = new ArrayList<T>();
        for (Object e : iterable) {
            if (filterClass.isAssignableFrom(e.getClass())) {
                //noinspection unchecked
                content.add((T) e);
            }
        }
        return content;
    }

    private static class DepthFirstViewIterator implements Iterator<View> {

        private Stack<View> fringe;

        public DepthFirstViewIterator(View view) {
            super();
            fringe = new Stack<View>();
            if (view != null) {
                fringe.push(view);
            }
        }

        @Override
        // We have nodes on the stack.
        public boolean hasNext() {
            return !fringe.empty();
        }

        @Override
        public View next() {
            if (!hasNext())
                throw new NoSuchElementException("No more elements in the viewgroup");

            View node = fringe.pop();

            if (node instanceof ViewGroup) {

                ViewGroup vg = (ViewGroup) node;
                int nElements = vg.getChildCount();

                // In order to simulate pushing a list in reverse order, push from last to first
                // Has no impact in normal case, but answers the least surprise principle for the TextViewIterator
                for (int i = (nElements - 1); i >= 0; --i) {
                    fringe.push(vg.getChildAt(i));
                }
            }

            return node;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
