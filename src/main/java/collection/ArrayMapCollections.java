/*
 * Adapter that lets the view classes of BadgeSubmitListener read and change an ArrayMap2. Each
 * call is forwarded to the map or indexes its interleaved array directly, where entry i keeps its
 * key at 2i and its value at 2i+1.
 */
package collection;

import java.util.Map;

public final class ArrayMapCollections extends BadgeSubmitListener<Object, Object> {
    public final ArrayMap2 map;

    public ArrayMapCollections(ArrayMap2 map) {
        this.map = map;
    }

    @Override
    public final void clearMap() {
        map.clear();
    }

    @Override
    public final Object valueAt(int index, int offset) {
        return map.array[(index << 1) + offset];
    }

    @Override
    public final Map<Object, Object> getMap() {
        return map;
    }

    @Override
    public final int getSize() {
        return map.size;
    }

    
    @Override
    public final int indexOfKey(Object object) {
        return map.indexOfKey(object);
    }

    @Override
    public final int indexOfValue(Object object) {
        return map.indexOfValue(object);
    }

    @Override
    public final void putEntry(Object key, Object value) {
        map.put(key, value);
    }

    @Override
    public final void removeAt(int index) {
        map.removeAt(index);
    }

    @Override
    public final Object setValue(int index, Object value) {
        // Replaces only the value slot and returns the old value; hashes and key order stay valid
        // because the key is unchanged.
        Object[] values = map.array;
		int i = (index << 1) + 1;
        Object valueAt = values[i];
        values[i] = value;
        return valueAt;
    }
}
