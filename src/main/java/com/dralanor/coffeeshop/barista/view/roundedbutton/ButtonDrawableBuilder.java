/*
 * Builds a StateListDrawable for a round icon button, one circular drawable per view state. Each
 * withState call opens a StateBuilderWrapper that configures its own CircleTintedDrawableBuilder.
 * The wrapper's next withState or build call appends its finished drawable to the shared states
 * list before moving on. The circumference, stroke width and icon padding on the outer builder are
 * read only when a wrapper adds itself, so set them before closing the wrappers that need them.
 * StateListDrawable uses the first entry that matches, so states must be declared from most to
 * least specific, with NORMAL_STATE last.
 */
package com.dralanor.coffeeshop.barista.view.roundedbutton;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;
import java.util.List;

public class ButtonDrawableBuilder {

    public static final int[] PRESSED_STATE = {android.R.attr.state_pressed};
    /**
     * An empty state set matches every view state, so it serves as the fallback entry.
     */
    public static final int[] NORMAL_STATE = new int[0];

    /**
     * Pairs a state set with the drawable shown for it, in the form StateListDrawable.addState
     * takes.
     */
    private static class State {
        int[] state;
        Drawable drawable;

        private State(int[] state, Drawable drawable) {
            this.state = state;
            this.drawable = drawable;
        }
    }

    private final Resources resources;
    /**
     * Filled in call order by StateBuilderWrapper.addSelf; that order becomes the matching
     * priority in the built drawable.
     */
    private final List<State> states = new ArrayList<State>();
    private final int iconDrawableResource;

    public ButtonDrawableBuilder(Resources resources, int iconDrawableResource) {
        this.resources = resources;
        this.iconDrawableResource = iconDrawableResource;
    }

    /**
     * Boxed so that null means "not set", which lets CircleTintedDrawableBuilder fall back to its
     * own defaults.
     */
    private Integer circumference;
    private Integer strokeWidth;
    private Integer iconPadding;

    public StateBuilderWrapper withState(int[] state) {
        return new StateBuilderWrapper(state, true);
    }

    /**
     * With condition false the wrapper can still be configured and chained, but its drawable is
     * never added, which keeps optional states inside one fluent chain.
     */
    public StateBuilderWrapper withState(int[] state, boolean condition) {
        return new StateBuilderWrapper(state, condition);
    }

    public ButtonDrawableBuilder setCircleCircumference(int circumference) {
        this.circumference = circumference;
        return this;
    }

    public ButtonDrawableBuilder setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public ButtonDrawableBuilder setIconPadding(Integer iconPadding) {
        this.iconPadding = iconPadding;
        return this;
    }

    /**
     * Includes only states that were already added; a wrapper that was opened but not closed by
     * withState or build is left out.
     */
    public StateListDrawable build() {
        StateListDrawable stateListDrawable = new StateListDrawable();

        for (State state : states) {
            stateListDrawable.addState(state.state, state.drawable);
        }

        return stateListDrawable;
    }

    public class StateBuilderWrapper {
        /**
         * Each wrapper gets a fresh builder, so colors set for one state never carry over to the
         * next.
         */
        private final CircleTintedDrawableBuilder wrapperBuilder = new CircleTintedDrawableBuilder(resources, iconDrawableResource);
        private final int[] state;
        private final boolean condition;

        private StateBuilderWrapper(int[] state, boolean condition) {
            this.state = state;
            this.condition = condition;
        }

        public StateBuilderWrapper setCircleColor(int circleColor) {
            wrapperBuilder.setCircleColor(circleColor);
            return this;
        }

        public StateBuilderWrapper setCircleIsFilled(boolean circleIsFilled) {
            wrapperBuilder.setCircleIsFilled(circleIsFilled);
            return this;
        }

        public StateBuilderWrapper setIconTintColor(int iconTintColor) {
            wrapperBuilder.setIconTintColor(iconTintColor);
            return this;
        }

        public StateBuilderWrapper withState(int[] state) {
            return withState(state, true);
        }

        /**
         * Closes this wrapper by adding its drawable, then starts the next one.
         */
        public StateBuilderWrapper withState(int[] state, boolean condition) {
            addSelf();
            return new StateBuilderWrapper(state, condition);
        }

        /**
         * Adds the last open wrapper before building, so ending a chain with build includes every
         * declared state.
         */
        public StateListDrawable build() {
            addSelf();
            return ButtonDrawableBuilder.this.build();
        }

        /**
         * Reads the outer builder's size settings at this moment; a null setting stays null and
         * the inner builder uses its default.
         */
        private void addSelf() {
            if (condition) {
                states.add(new State(state, wrapperBuilder
                        .setCircleCircumference(circumference)
                        .setStokeWidth(strokeWidth)
                        .setIconPadding(iconPadding)
                        .build()));
            }
        }
    }
}
