/*
 * Shows a one-label popup over a parent view group, placing it by using its own padding as the
 * offset. show adds it to the parent with its bottom centre at the given point, hide resets the
 * padding and removes it, and moveBy shifts an already shown popup by pixel deltas.
 */
package com.melsavia.parcparcours.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavia.parcparcours.R;

public class MapPopupView extends LinearLayout{

	private ViewGroup parent;

	private int lastX;
	private int lastY;
	private int screenHeight;
	private int screenWidth;

	private TextView textView;

	public MapPopupView(Context context, ViewGroup parent) {
		super(context);
		this.parent = parent;
		init();
	}

	public void init() {
		hide();
		inflate(getContext(), R.layout.map_popup, this);
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setOrientation(VERTICAL);
		// -1 means "never shown"; moveBy ignores moves until show records a position.
		lastX = lastY = -1;
		screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
		screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		textView = ((TextView)findViewById(R.id.map_popup_text));
	}

	public void show(String message, int x, int y) {
		// Removing first ensures addView below never gets a view that already has a parent.
		hide();
		textView.setText(message);
		measure(parent.getWidth(), parent.getHeight());
		// Example: x=200 with measured width 80 gives left padding 160, centring the label on x.
		x -= this.getMeasuredWidth() / 2;
		y -= this.getMeasuredHeight();
		setPadding(x, y, 0, 0);
		parent.addView(this);
		setVisibility(View.VISIBLE);
		lastX = x;
		lastY = y;
	}

	public void hide() {
		setPadding(0, 0, 0, 0);
		setVisibility(View.INVISIBLE);
		parent.removeView(this);
	}

	public boolean isVisible() {
		return getVisibility() == View.VISIBLE;
	}

	public void moveBy(int x, int y) {
		if (lastX != -1 && lastY != -1) {
			int bottom = 0;
			int right = 0;
			// Near the bottom or right screen edge, the opposite padding is also shifted by the
			// negated delta; otherwise it resets to 0.
			if (getPaddingTop() > screenHeight - (textView.getHeight() + 3)) {
				bottom = getPaddingBottom() - y;
			}
			if (getPaddingLeft() > screenWidth - (textView.getWidth() + 3)) {
				right = getPaddingRight() - x;
			}
			setPadding(getPaddingLeft() + x, getPaddingTop() + y, right, bottom);
		}
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Only taps on the label react, not taps on the padded empty area.
		textView.setOnClickListener(l);
	}
}
