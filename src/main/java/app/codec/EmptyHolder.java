/*
 * Exposes one constant, DEFAULT, set to zero by a static initializer that also builds two empty
 * collections and discards them.
 */
package app.codec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public final class EmptyHolder {

    public static final int DEFAULT;

    static {
        DEFAULT = 0;
        Collections.unmodifiableSet(new HashSet<>());
        Collections.unmodifiableList(new ArrayList<>());
    }

}
