package com.dralanor.coffeeshop.crema.util;

/**
 * Subclasses supply load(). The result is computed on the first get() and then reused until reset().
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

	/**
	 * Forgets the value, so the next get() loads it again.
	 */
	public final void reset() {
		value = null;
	}
	
	protected abstract T load();
}
