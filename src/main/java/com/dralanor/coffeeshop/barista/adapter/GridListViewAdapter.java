/*
 * Lays a flat item list out as a fixed-width grid inside a list view, where each list row is a
 * horizontal LinearLayout holding up to itemsPerRow square item views. setData has to run before
 * rows are shown, because calculate derives itemsPerRow, padding and rowCount from the item count
 * and from the subclass's item width and minimum padding. getView rebuilds each row, reusing item
 * views from the row's previous contents through a per-type pool keyed by getType.
 */
package com.dralanor.coffeeshop.barista.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class GridListViewAdapter<T> extends BaseListAdapter<T> {

	public static interface OnItemClickListener<T> {
		void onItemClick(T item);
	}

	/**
	 * Pool of detached item views per type, filled by recycleViews and drained first-in first-out
	 * by getView; it is shared across all rows.
	 */
	private SparseArray<LinkedList<View>> recycledViews = new SparseArray<LinkedList<View>>();
	private int gridWidth;
	private Context context;
	private int itemsPerRow;
	private int rowCount;
	private float padding;

	private OnItemClickListener<T> onItemClickListener;

	public GridListViewAdapter(final Context context, final int gridWidth) {
		super(context);
		this.context = context;
		this.gridWidth = gridWidth;
	}

	@Override
	public void setData(final List<T> data) {
		calculate(data.size());
		super.setData(data);
	}

	@Override
	public int getCount() {
		// Counts rows, not items: ten items at four per row give three.
		return rowCount;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final LinearLayout view;
		// Padding is set only on new rows, so a reused row keeps the padding it had when it was
		// created.
		if (convertView == null || !(convertView instanceof LinearLayout)) {
			view = new LinearLayout(context);
			view.setOrientation(LinearLayout.HORIZONTAL);
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			view.setPadding((int) padding, (int) padding, (int) padding, 0);
			view.setClickable(false);
		}
		else {
			// reuse child views
			view = (LinearLayout) convertView;
			recycleViews(view);
		}

		final List<T> rowItems = getRowItems(position);
		for (int i = 0; i < rowItems.size(); i++) {
			final T item = rowItems.get(i);
			final int viewType = getType(item);
			LinkedList<View> recycledViewsOfType = recycledViews.get(viewType);
			View childViewToRecycle = null;
			if (recycledViewsOfType != null && !recycledViewsOfType.isEmpty()) {
				childViewToRecycle = recycledViewsOfType.removeFirst();
			}
			final View gridItemView = getGridItemView(item, childViewToRecycle, parent);
			gridItemView.setTag(item);
			// Items are square, itemWidth by itemWidth. Every item but the last in a row gets
			// padding as a right margin, since the row's right padding already covers the right
			// edge.
			final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) getItemWidth(), (int) getItemWidth());
			if (i < rowItems.size() - 1) {
				layoutParams.setMargins(0, 0, (int) padding, 0);
			}
			gridItemView.setLayoutParams(layoutParams);

			// A new listener is attached on each bind, so it reports the item now shown, even on a
			// recycled view.
			gridItemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(item);
					}
				}
			});
			view.addView(gridItemView);
		}
		return view;
	}

	private void recycleViews(final LinearLayout view) {
		for (int i = 0; i < view.getChildCount(); i++) {
			View childViewToRecycle = view.getChildAt(i);
			// The tag set in getView holds the item, so its type decides which pool the view goes
			// to. The row is emptied afterwards so the views can be re-added elsewhere.
			final int viewType = getType((T) childViewToRecycle.getTag());
			LinkedList<View> recycledViewsOfType = recycledViews.get(viewType);
			if (recycledViewsOfType == null) {
				recycledViewsOfType = new LinkedList<View>();
				recycledViews.put(viewType, recycledViewsOfType);
			}
			recycledViewsOfType.addLast(childViewToRecycle);
		}
		view.removeAllViews();
	}

	private List<T> getRowItems(final int position) {
		final List<T> items = new ArrayList<T>();
		// A row covers indices from position*itemsPerRow up to the next row's start, skipping any
		// past the end. With four per row and ten items, row 2 gets only indices 8 and 9.
		for (int i = position * itemsPerRow; i < itemsPerRow * position + itemsPerRow; i++) {
			if (i < getData().size()) {
				items.add(getData().get(i));
			}
		}
		return items;
	}

	private void calculate(final int itemCount) {
		final float itemWidth = getItemWidth();
		final float minimumPadding = getMinimumPadding();

		// possible number of items for the given width
		itemsPerRow = (int) (gridWidth / (itemWidth + minimumPadding));
		// pixels remaining
		final float pixelsRemaining = gridWidth - (itemsPerRow * (itemWidth + minimumPadding) + minimumPadding);
		// add remaining space to padding
		final float paddingAdded = pixelsRemaining / (itemsPerRow + 1);
		// Example: a 1000 px grid with 200 px items and 20 px minimum padding fits 4 per row and
		// leaves 1000 - (4*220 + 20) = 100 px. Adding 100/5 = 20 to each of the five gaps makes
		// padding 40, and 4*200 + 5*40 fills the width exactly.
		padding = minimumPadding + paddingAdded;
		rowCount = (int) Math.ceil((double) itemCount / (double) itemsPerRow);
	}

	protected abstract int getType(T t);

	protected abstract float getItemWidth();

	protected abstract float getMinimumPadding();

	protected abstract View getGridItemView(T item, View recycledView, ViewGroup parent);

	public void setOnItemClickListener(final OnItemClickListener<T> onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
}
