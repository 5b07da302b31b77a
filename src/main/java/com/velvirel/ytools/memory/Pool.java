package com.velvirel.ytools.memory;

import java.util.ArrayDeque;
import java.util.function.Supplier;

/**
 * Keeps up to size freed objects for reuse. One pool is shared by the UI and render threads, so
 * every method locks the pool.
 */
public class Pool<T> {
	
	private final Supplier<T>	factory;
	private final int	size;
	private final ArrayDeque<T>	freeObjects	= new ArrayDeque<>();
	
	public Pool(Supplier<T> factory, int size) {
		this.factory	= factory;
		this.size	= size;
	}
	
	/**
	 * Returns a freed object as it was left, or a new one when none is kept.
	 */
	public synchronized T newObject() {
		T	obj	= freeObjects.poll();
		return (obj == null) ? factory.get() : obj;
	}
	
	/**
	 * Objects beyond size are left to the garbage collector.
	 */
	public synchronized void free(T obj) {
		if (obj != null && freeObjects.size() < size) freeObjects.push(obj);
	}
	
	public synchronized void clear() {
		freeObjects.clear();
	}
}
