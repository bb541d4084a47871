/*
 * Map that stores its entries in arrays inherited from its base class: a hashes array, plus an
 * array holding each key at slot 2i and its value at 2i+1. This class adds a copy constructor,
 * bulk insertion and lazily built entry, key and value views. All three views go through one
 * shared ArrayMapCollections adapter.
 */
package collection;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class ArrayMap2<K, V> extends ExamRequests<K, V> implements Map<K, V> {
    /**
     * Built on the first call to entrySet, keySet or values and reused afterwards, so all three
     * views share one adapter and each view object is created once.
     */
    public ArrayMapCollections collections;

    public ArrayMap2() {
    }

    public ArrayMap2(ArrayMap2 arrayMap) {
        if (arrayMap != null) {
            int otherSize = arrayMap.size;
            ensureCapacity(size + otherSize);
            // If this map already has entries, the other map is merged pair by pair through put.
            // Only an empty map takes the raw copy below, which relies on ensureCapacity having
            // sized hashes for otherSize entries and array for twice that.
            if (size != 0) {
                for (int i = 0; i < otherSize; i++) {
                    put((K) arrayMap.keyAt(i), (V) arrayMap.valueAt(i));
                }
                return;
            }
            if (otherSize > 0) {
                System.arraycopy(arrayMap.hashes, 0, hashes, 0, otherSize);
                System.arraycopy(arrayMap.array, 0, array, 0, otherSize << 1);
                size = otherSize;
            }
        }
    }

    public final Set<Map.Entry<K, V>> entrySet() {
        if (collections == null) {
            collections = new ArrayMapCollections(this);
        }
        BadgeSubmitListener helper = collections;
        if (helper.entrySet == null) {
            helper.entrySet = helper.new EntrySet();
        }
        return helper.entrySet;
    }

    public final Set<K> keySet() {
        if (collections == null) {
            collections = new ArrayMapCollections(this);
        }
        BadgeSubmitListener helper = collections;
        if (helper.keySet == null) {
            helper.keySet = helper.new KeySet();
        }
        return helper.keySet;
    }

    public final void putAll(Map<? extends K, ? extends V> map) {
        // Grows once for the case where no keys are shared; keys already present are overwritten
        // by put and just leave spare room.
        ensureCapacity(size + map.size());
        for (Iterator<? extends Map.Entry<? extends K, ? extends V>> it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<? extends K, ? extends V> next = it.next();
            put(next.getKey(), next.getValue());
        }
    }

    public final Collection<V> values() {
        if (collections == null) {
            collections = new ArrayMapCollections(this);
        }
        BadgeSubmitListener helper = collections;
        if (helper.valuesCollection == null) {
            helper.valuesCollection = helper.new ValuesCollection();
        }
        return helper.valuesCollection;
    }
}
