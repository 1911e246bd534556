/*
 * Wraps a BaseListAdapter and, while loading is switched on, appends one extra row after its items
 * that shows a subclass-supplied loading view. Binding that row calls
 * OnLoadingListener.onLoadNextPage, the hook for fetching more data. Data methods pass straight to
 * the wrapped adapter, and its change notifications are relayed so the list refreshes. setLoading
 * turns the extra row on or off.
 */
package com.dralanor.coffeeshop.barista.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class LoadingAdapter<T> extends BaseAdapter {
	public static interface OnLoadingListener {
		void onLoadNextPage(final int position);
	}

	private final BaseListAdapter<T> wrappedAdapter;
	private Context context;
	private AtomicBoolean loadingEnabled;
	private OnLoadingListener onLoadingListener;

	public LoadingAdapter(final Context context, BaseListAdapter<T> wrappedAdapter) {
		this.context = context;
		this.wrappedAdapter = wrappedAdapter;
		loadingEnabled = new AtomicBoolean(false);

		// Relays the wrapped adapter's notifications so a list bound to this wrapper sees its data
		// changes.
		wrappedAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	@Override
	public final int getCount() {
		// With loading on and 20 wrapped items, the count is 21 and position 20 is the loading
		// row.
		return loadingEnabled.get() ? (wrappedAdapter.getCount() + 1) : wrappedAdapter.getCount();
	}

	@Override
	public T getItem(final int position) {
		return isLoadingView(position) ? null : wrappedAdapter.getItem(position);
	}

	@Override
	public long getItemId(final int position) {
		// The loading row has no wrapped item, so its position doubles as its id.
		return isLoadingView(position) ? position : wrappedAdapter.getItemId(position);
	}

	@Override
	public final int getViewTypeCount() {
		// add the loading type
		return wrappedAdapter.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(final int position) {
		// no real type for loading, just return IGNORE_ITEM_VIEW_TYPE
		return isLoadingView(position) ? IGNORE_ITEM_VIEW_TYPE : wrappedAdapter.getItemViewType(position);
	}

	protected boolean isLoadingView(final int position) {
		// Only the last position counts, and only while loading is on.
		return loadingEnabled.get() && position >= getCount() - 1;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final View view;
		if (isLoadingView(position)) {
			// Fires every time the loading row is bound, so the listener can be called again for
			// the same position if that row is rebound.
			notifyLoadingStarted(position);
			view = getLoadingView(context, position, convertView, parent);

		}
		else {
			view = wrappedAdapter.getView(position, convertView, parent);
		}
		return view;
	}

	protected abstract View getLoadingView(Context context, int position, final View convertView, final ViewGroup parent);

	@Override
	public boolean isEnabled(final int position) {
		return !isLoadingView(position) && wrappedAdapter.isEnabled(position);
	}

	@Override
	public boolean hasStableIds() {
		return wrappedAdapter.hasStableIds();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return wrappedAdapter.areAllItemsEnabled();
	}

	@Override
	public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
		return wrappedAdapter.getDropDownView(position, convertView, parent);
	}

	@Override
	public boolean isEmpty() {
		// Reflects only the wrapped data, so a list showing just the loading row still reports
		// empty.
		return wrappedAdapter.isEmpty();
	}

	public void setData(final List<T> data) {
		wrappedAdapter.setData(data);
	}

	public void add(final T t) {
		wrappedAdapter.add(t);
	}

	public void addAll(final List<T> t) {
		wrappedAdapter.addAll(t);
	}

	public void remove(final T t) {
		wrappedAdapter.remove(t);
	}

	public void clear() {
		wrappedAdapter.clear();
	}

	public boolean contains(final T item) {
		return wrappedAdapter.contains(item);
	}

	public int indexOf(final T item) {
		return wrappedAdapter.indexOf(item);
	}

	protected Context getContext() {
		return wrappedAdapter.getContext();
	}

	public LayoutInflater getInflater() {
		return wrappedAdapter.getInflater();
	}

	public List<T> getData() {
		return wrappedAdapter.getData();
	}

	public void setLoading(boolean enabled) {
		// Skips the notify when nothing changes; otherwise the count gains or loses the loading
		// row at once.
		if (loadingEnabled.get() == enabled) {
			return;
		}
		loadingEnabled.set(enabled);
		notifyDataSetChanged();
	}

	public BaseListAdapter<T> getWrappedAdapter() {
		return wrappedAdapter;
	}

	public void setOnLoadingListener(final OnLoadingListener onLoadingListener) {
		this.onLoadingListener = onLoadingListener;
	}

	public OnLoadingListener getOnLoadingListener() {
		return onLoadingListener;
	}

	private void notifyLoadingStarted(final int position) {
		if (onLoadingListener != null) {
			onLoadingListener.onLoadNextPage(position);
		}
	}
}
