/*
 * Holds a value that is computed on the first getValue call and cached from then on. The value
 * field starts as the shared UNINITIALIZED sentinel. getValue runs the initializer under a lock,
 * stores the result and drops the initializer. toString reports the cached value without ever
 * triggering the computation.
 */
package app.functional;

import androidx.lifecycle.y_2$a;

import app.crypto.CipherUtils;
import app.lang.Checks;

import functional.Initializer;

import java.io.Serializable;

public final class Lazy<T> implements Serializable {

	public Initializer<? extends T> initializer;
	/**
	 * Volatile, so the unlocked first read in getValue sees a value fully published by the thread
	 * that ran the initializer.
	 */
	public volatile Object value;
	public final Object lock;

	@Override
	public final String toString() {
		return this.value != CipherUtils.UNINITIALIZED ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
	}

	public Lazy(y_2$a initializer)
	{
		this.initializer = (Initializer<? extends T>) initializer;
		this.value = CipherUtils.UNINITIALIZED;
		// The instance itself is the lock, so any outside code that synchronizes on this Lazy
		// contends with its initialization.
		this.lock = this;
	}

	// Double-checked locking: the initializer runs at most once.
	public final T getValue() {
		Object current = this.value;
		CipherUtils uninitialized = CipherUtils.UNINITIALIZED;
		if (current != uninitialized) {
			return (T) current;
		}
		Object result;
		synchronized (lock) {
			result = this.value;
			if (result == uninitialized) {
				Initializer<? extends T> initializer = this.initializer;
				Checks.requireNotNull(initializer);
				result = initializer.invoke();
				this.value = result;
				// Clearing the initializer after the store lets it be reclaimed, since the
				// sentinel check means later calls return before reaching it.
				this.initializer = null;
			}
		}
		return (T) result;
	}
}
