package com.dralanor.coffeeshop.barista.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of items, one row per item. Every change to the items goes through setData,
 * so a subclass that overrides it sees each change, and observers are notified.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	private final Context context;
	private final LayoutInflater inflater;
	private List<T> data = new ArrayList<T>();

	public BaseListAdapter(final Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setData(final List<T> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public List<T> getData() {
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(final int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	/**
	 * The changes below build a new list, so the list given to setData is never modified.
	 */
	public void add(final T t) {
		final List<T> newData = new ArrayList<T>(data);
		newData.add(t);
		setData(newData);
	}

	public void addAll(final List<T> t) {
		final List<T> newData = new ArrayList<T>(data);
		newData.addAll(t);
		setData(newData);
	}

	public void remove(final T t) {
		final List<T> newData = new ArrayList<T>(data);
		newData.remove(t);
		setData(newData);
	}

	public void clear() {
		setData(new ArrayList<T>());
	}

	public boolean contains(final T item) {
		return data.contains(item);
	}

	public int indexOf(final T item) {
		return data.indexOf(item);
	}

	protected Context getContext() {
		return context;
	}

	public LayoutInflater getInflater() {
		return inflater;
	}
}
