package com.dralanor.coffeeshop.crema.util;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * Blocking queue that hands out the newest element first: every insertion goes to the head, where
 * poll and take read. It is unbounded, so an insertion never fails.
 */
public class LifoBlockingQueue<E> extends LinkedBlockingDeque<E> {

	@Override
	public boolean add(E e) {
		addFirst(e);
		return true;
	}

	@Override
	public boolean offer(E e) {
		return offerFirst(e);
	}

	@Override
	public boolean offer(E e, long timeout, TimeUnit unit) throws InterruptedException {
		return offerFirst(e, timeout, unit);
	}

	@Override
	public void put(E e) throws InterruptedException {
		putFirst(e);
	}
}
