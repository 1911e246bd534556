package com.dralanor.coffeeshop.crema.util;

/**
 * Subclasses supply load(). The result is computed on the first get() and then reused.
 */
public abstract class LazyLoadedValue<T> {
	
	private T value;

	public final T get() {
		// A null result is not remembered, so load() runs again on every get() until it returns
		// non-null.
		if (value == null) {
			value = load();
		}
		return value;
	}
	
	protected abstract T load();
}
