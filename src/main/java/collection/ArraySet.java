/*
 * Set backed by two aligned arrays: hashes sorted ascending, and values holding each element at
 * its hash's index. A lookup binary-searches the hashes, then scans the surrounding run of equal
 * hashes with equals. add and removeAt shift both arrays together so they stay aligned. Arrays of
 * capacity 4 and 8 are recycled through two static free lists, guarded by the class lock and
 * shared by every instance; allocArrays takes from them and recycleArrays returns to them.
 */
package collection;

import arrays.IntArrays;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class ArraySet<E> implements Collection<E>, Set<E> {
	public static final int[] EMPTY_INTS = new int[0];
	public static final Object[] EMPTY_OBJECTS = new Object[0];
	/**
	 * Head of a chain of freed capacity-8 value arrays. In each one, slot 0 links to the next
	 * array and slot 1 holds its hashes array; largePoolSize counts the chain, capped at 10.
	 * smallPool does the same for capacity 4.
	 */
	public static Object[] largePool;
	public static int largePoolSize;
	public static Object[] smallPool;
	public static int smallPoolSize;
	public ArraySetCollections collections;
	/**
	 * Each element's hashCode, or 0 for null, kept sorted; capacity is hashes.length while count
	 * is how many slots are in use.
	 */
	public int[] hashes = EMPTY_INTS;
	public int count = 0;
	public Object[] values = EMPTY_OBJECTS;

	public final boolean addAll(Collection<? extends E> collection) {
		int size = count + collection.size();
		boolean changed = false;
		// Pre-grows to the exact total, so the add calls below, which skip duplicates, never
		// reallocate one at a time.
		if (hashes.length < size) {
			int[] oldhashes = hashes;
			Object[] objects = values;
			allocArrays(size);
			if (count > 0) {
				System.arraycopy(oldhashes, 0, hashes, 0, count);
				System.arraycopy(objects, 0, values, 0, count);
			}
			recycleArrays(oldhashes, objects, count);
		}
		final Iterator<? extends E> it = collection.iterator();
		while (it.hasNext()) {
			changed |= add(it.next());
		}
		return changed;
	}

	public final boolean equals(Object obj) {
		if (!(this == obj)) {
			if (obj instanceof Set) {
				Set set = (Set) obj;
				if (count != set.size()) {
					return false;
				}
				// The other set's contains may throw for a null or a wrong-typed element; either
				// case is treated as unequal.
				try {
					int i = 0;
					while (i < count) {
						if (!set.contains(values[i])) {
							return false;
						}
						i++;
					}
					return true;
				} catch (NullPointerException chke) {
					return false;
				} catch (ClassCastException cce) {
					return false;
				}
			}
			return false;
		}
		return true;
	}

	public final Iterator<E> iterator() {
		if (collections == null) {
			collections = new ArraySetCollections(this);
		}
		BadgeSubmitListener helper = collections;
		if (helper.keySet == null) {
			helper.keySet = helper.new KeySet();
		}
		return helper.keySet.iterator();
	}

	public final String toString() {
		if (isEmpty()) {
			return "{}";
		}
		StringBuilder sb = new StringBuilder(count * 14);
		sb.append('{');
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			Object obj = values[i];
			// A set that contains itself prints a marker instead of recursing into its own
			// toString.
			if (obj != this) {
				sb.append(obj);
			} else {
				sb.append("(this Set)");
			}
		}
		sb.append('}');
		return sb.toString();
	}

	public static void recycleArrays(int[] hashArray, Object[] array, int mCount) {
		// Only capacity 8 and 4 arrays are pooled, and only while that pool holds fewer than 10.
		// The loop nulls slots from mCount-1 down to 2 so a pooled array keeps no old elements;
		// slots 0 and 1 then carry the link and the hashes array.
		if (hashArray.length == 8) {
			synchronized (ArraySet.class) {
				if (largePoolSize < 10) {
					array[0] = largePool;
					array[1] = hashArray;
					while (true) {
						int index = mCount - 1;
						if (index < 2) {
							break;
						}
						array[index] = null;
						mCount = index;
					}
					largePool = array;
					largePoolSize++;
				}
			}
		} else if (hashArray.length == 4) {
			synchronized (ArraySet.class) {
				if (smallPoolSize < 10) {
					array[0] = smallPool;
					array[1] = hashArray;
					while (true) {
						int index = mCount - 1;
						if (index < 2) {
							break;
						}
						array[index] = null;
						mCount = index;
					}
					smallPool = array;
					smallPoolSize++;
				}
			}
		}
	}

	public final void allocArrays(int mSize) {
		Object[] pooled;
		if (mSize == 8) {
			synchronized (ArraySet.class) {
				if (largePool != null) {
					pooled = largePool;
					values = pooled;
					// Unlinks the head: slot 0 gives the next pooled array and slot 1 the hashes.
					// Both are then cleared, so the new owner starts with all-null slots.
					largePool = (Object[]) pooled[0];
					hashes = (int[]) pooled[1];
					pooled[1] = null;
					pooled[0] = null;
					largePoolSize--;
					return;
				}
				hashes = new int[mSize];
				values = new Object[mSize];
			}
		} else if (mSize == 4) {
			synchronized (ArraySet.class) {
				if (smallPool != null) {
					pooled = smallPool;
					values = pooled;
					smallPool = (Object[]) pooled[0];
					hashes = (int[]) pooled[1];
					pooled[1] = null;
					pooled[0] = null;
					smallPoolSize--;
					return;
				}
				hashes = new int[mSize];
				values = new Object[mSize];
			}
		} else {
			hashes = new int[mSize];
			values = new Object[mSize];
		}
	}

	public final boolean add(E value) {
		int hash;
		int index;
		if (value == null) {
			index = indexOfNull();
			hash = 0;
		} else {
			hash = value.hashCode();
			index = findIndex(hash, value);
		}
		if (index >= 0) {
			return false;
		}
		// A miss comes back as the bitwise complement of the insertion point, so ~index is where
		// the hash keeps the array sorted.
		int index2 = ~index;
		if (count >= hashes.length) {
			// Growth when full: count 0–3 gives capacity 4, 4–7 gives 8, and from 8 up it grows by
			// half, e.g. 8 gives 12 and 12 gives 18.
			int n = 4;
			if (count >= 8) {
				n = (count >> 1) + count;
			} else if (count >= 4) {
				n = 8;
			}
			int[] oldhashes = hashes;
			Object[] oldObjects = values;
			allocArrays(n);
			if (hashes.length > 0) {
				System.arraycopy(oldhashes, 0, hashes, 0, oldhashes.length);
				System.arraycopy(oldObjects, 0, values, 0, oldObjects.length);
			}
			recycleArrays(oldhashes, oldObjects, count);
		}
		// Shifts the tail right by one in both arrays to open a gap at index2.
		if (index2 < count) {
			System.arraycopy(hashes, index2, hashes, index2 + 1, count - index2);
			System.arraycopy(values, index2, values, index2 + 1, count - index2);
		}
		hashes[index2] = hash;
		values[index2] = value;
		count++;
		return true;
	}

	public final int findIndex(int hash, Object key) {
		int n = count;
		if (n == 0) {
			return -1;
		}
		// A miss returns the search's negative result unchanged. A hit can land anywhere inside a
		// run of equal hashes, so both directions are scanned for an equal element.
		int index = IntArrays.binarySearch(n, hash, hashes);
		if (index < 0) {
			return index;
		}
		if (key.equals(values[index])) {
			return index;
		}
		int end = index + 1;
		while (end < n && hashes[end] == hash) {
			if (key.equals(values[end])) {
				return end;
			}
			end++;
		}
		index--;
		while (index >= 0 && hashes[index] == hash) {
			if (key.equals(values[index])) {
				return index;
			}
			index--;
		}
		// Not found: ~end marks the slot just past the run of equal hashes, so a new element goes
		// after existing ones with the same hash.
		return ~end;
	}

	public final void clear() {
		if (count != 0) {
			recycleArrays(hashes, values, count);
			hashes = EMPTY_INTS;
			values = EMPTY_OBJECTS;
			count = 0;
		}
	}

	public final boolean contains(Object obj) {
		return indexOf(obj) >= 0;
	}

	public final boolean containsAll(Collection<?> collection) {
		Iterator<?> it = collection.iterator();
		while (it.hasNext()) {
			if (!contains(it.next())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Sum of element hashes, with null counting 0; this matches any other Set with the same
	 * elements that follows the Set hashCode contract.
	 */
	public final int hashCode() {
		int[] hashArray = hashes;
		int n = count;
		int sum = 0;
		for (int i = 0; i < n; i++) {
			sum += hashArray[i];
		}
		return sum;
	}

	public final int indexOf(Object key) {
		if (key == null) {
			return indexOfNull();
		}
		return findIndex(key.hashCode(), key);
	}

	/**
	 * Same search as findIndex, but fixed to hash 0 and comparing by identity with null, since
	 * null has no equals.
	 */
	public final int indexOfNull() {
		int n = count;
		if (n == 0) {
			return -1;
		}
		int index = IntArrays.binarySearch(n, 0, hashes);
		if (index < 0) {
			return index;
		}
		if (values[index] == null) {
			return index;
		}
		int end = index + 1;
		while (end < n && hashes[end] == 0) {
			if (values[end] == null) {
				return end;
			}
			end++;
		}
		int end2 = index - 1;
		while (end2 >= 0 && hashes[end2] == 0) {
			if (values[end2] == null) {
				return end2;
			}
			end2--;
		}
		return ~end;
	}

	public final boolean isEmpty() {
		return count <= 0;
	}

	public final boolean remove(Object obj) {
		int indexOf = indexOf(obj);
		if (indexOf >= 0) {
			removeAt(indexOf);
			return true;
		}
		return false;
	}

	public final void removeAt(int index) {
		Object[] objects = values;
		Object obj = objects[index];
		if (count <= 1) {
			recycleArrays(hashes, objects, count);
			hashes = EMPTY_INTS;
			values = EMPTY_OBJECTS;
			count = 0;
		} else if (hashes.length <= 8 || count >= hashes.length / 3) {
			count--;
			if (index < count) {
				System.arraycopy(hashes, index + 1, hashes, index, count - index);
				System.arraycopy(values, index + 1, values, index, count - index);
			}
			values[count] = null;
		} else {
			// New capacity is 1.5 times the current count, at least 8. For example, capacity 30
			// with count 9 gives 9 + 4 = 13, and the 8 remaining elements are copied around the
			// removed index.
			int n = count > 8 ? count + (count >> 1) : 8;
			int[] oldHashes = hashes;
			Object[] oldobject = values;
			allocArrays(n);
			count--;
			if (index > 0) {
				System.arraycopy(oldHashes, 0, hashes, 0, index);
				System.arraycopy(oldobject, 0, values, 0, index);
			}
			if (index < count) {
				System.arraycopy(oldHashes, index + 1, hashes, index, count - index);
				System.arraycopy(oldobject, index + 1, values, index, count - index);
			}
		}
	}

	public final boolean removeAll(Collection<?> collection) {
		boolean changed = false;
		Iterator<?> it = collection.iterator();
		while (it.hasNext()) {
			changed |= remove(it.next());
		}
		return changed;
	}

	public final boolean retainAll(Collection<?> collection) {
		boolean changed = false;
		// Walks backwards, so removeAt shifting later elements left never skips one still to be
		// checked.
		for (int i = count - 1; i >= 0; i--) {
			if (!collection.contains(values[i])) {
				removeAt(i);
				changed = true;
			}
		}
		return changed;
	}

	public final int size() {
		return count;
	}

	public final Object[] toArray() {
		Object[] result = new Object[count];
		System.arraycopy(values, 0, result, 0, count);
		return result;
	}

	@SuppressWarnings("unchecked")
	public final <T> T[] toArray(T[] array) {
		if (array.length < count) {
			array = (T[]) Array.newInstance(array.getClass().getComponentType(), count);
		}
		System.arraycopy(values, 0, array, 0, count);
		// A larger caller array gets a null right after the last element, as the
		// Collection.toArray contract requires.
		if (array.length > count) {
			array[count] = null;
		}
		return array;
	}
}
