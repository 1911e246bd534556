/*
 * Packs items of differing widths into list rows greedily, starting a new row whenever the next
 * item plus its padding no longer fits the grid width minus the left padding. setData rebuilds
 * rowInfoList through calculate before passing the data on, and getCount and getView then work row
 * by row from that list. Each row is a horizontal LinearLayout whose item views are recycled
 * through a per-type pool. The item views are sized by their own layout params and spaced by a
 * fixed padding.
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

public abstract class GridListViewDynamicRowsStaticPaddingAdapter<T> extends BaseListAdapter<T> {

	public static interface OnItemClickListener<T> {
		void onItemClick(T item);
	}

	private SparseArray<LinkedList<View>> recycledViews = new SparseArray<LinkedList<View>>();
	private List<RowInfo<T>> rowInfoList = new ArrayList<RowInfo<T>>();

	protected int gridWidth;
	private Context context;
	private int padding;
	private int leftPadding;

	private OnItemClickListener<T> onItemClickListener;

	public GridListViewDynamicRowsStaticPaddingAdapter(final Context context, final int gridWidth) {
		super(context);
		this.context = context;
		this.gridWidth = gridWidth;
		// getStaticPadding and getLeftPadding are called from this constructor, before a
		// subclass's own constructor body runs, so they must not rely on fields that body sets.
		padding = getStaticPadding();
		leftPadding = getLeftPadding();
	}

	@Override
	public void setData(final List<T> data) {
		calculate(data);
		super.setData(data);
	}

	@Override
	public int getCount() {
		return rowInfoList.size();
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final LinearLayout view;
		if (convertView == null || !(convertView instanceof LinearLayout)) {
			view = new LinearLayout(context);
			view.setOrientation(LinearLayout.HORIZONTAL);
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			view.setClickable(false);
		}
		else {
			// reuse child views
			view = (LinearLayout) convertView;
			recycleViews(view);
		}

		final RowInfo<T> rowInfo = rowInfoList.get(position);

		// Padding is reapplied on every bind, so reused and new rows look alike. The bottom stays
		// 0 because the next row's top padding gives the gap.
		view.setPadding(leftPadding, padding, padding, 0);

		for (int i = 0; i < rowInfo.getItems().size(); i++) {
			final T item = rowInfo.getItems().get(i);
			final int viewType = getType(item);
			LinkedList<View> recycledViewsOfType = recycledViews.get(viewType);
			View childViewToRecycle = null;
			if (recycledViewsOfType != null && !recycledViewsOfType.isEmpty()) {
				childViewToRecycle = recycledViewsOfType.removeFirst();
			}
			final View gridItemView = getGridItemView(item, childViewToRecycle, parent);
			gridItemView.setTag(item);
			// Copies the width and height the subclass set, so getGridItemView must return a view
			// that already has layout params; only the right margin is added here.
			final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(gridItemView.getLayoutParams().width, gridItemView.getLayoutParams().height);
			if (i < rowInfo.getItems().size() - 1) {
				layoutParams.setMargins(0, 0, padding, 0);
			}
			gridItemView.setLayoutParams(layoutParams);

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
			// Views are pooled by the type of the item stored in their tag, then detached so a
			// later row can take them.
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

	private void calculate(final List<T> data) {
		rowInfoList.clear();

		if (!data.isEmpty()) {
			// Width budget per row: leftPadding is taken off once, while each item costs its own
			// width plus padding.
			float availableWidth = gridWidth - leftPadding;

			RowInfo<T> row = new RowInfo<T>();
			for (int i = 0; i < data.size(); i++) {
				final T item = data.get(i);
				// Example: with a grid of 500, leftPadding 20, padding 10 and three 150 px items,
				// the first two cost 160 each and leave 160. The third's 160 is not strictly less,
				// so the row closes and that item goes to a new row.
				final float newWith = getGridItemViewWidth(item) + padding;
				// an item too wide for an empty row still gets its own row
				if (newWith < availableWidth || row.getItems().isEmpty()) {
					row.addItem(item);
					availableWidth -= newWith;
				}
				else {
					rowInfoList.add(row);
					row = new RowInfo<T>();
					availableWidth = gridWidth - leftPadding;
					// Decrementing i retries the same item against the fresh row, so no item is
					// skipped, and the empty-row rule keeps this from looping.
					i--;
				}
			}
			// The last, partly filled row is only stored here; empty data leaves zero rows.
			if (!row.getItems().isEmpty()) {
				rowInfoList.add(row);
			}
		}
	}

	protected abstract int getType(T t);

	protected abstract int getGridItemViewWidth(T item);

	protected abstract int getLeftPadding();

	protected abstract int getStaticPadding();

	protected abstract View getGridItemView(T item, View recycledView, ViewGroup parent);

	public void setOnItemClickListener(final OnItemClickListener<T> onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	private static class RowInfo<T> {
		private List<T> items;

		public RowInfo() {
			items = new ArrayList<T>();
		}

		public void addItem(final T item) {
			items.add(item);
		}

		public List<T> getItems() {
			return items;
		}
	}
}
