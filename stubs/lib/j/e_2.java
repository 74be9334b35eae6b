// Stand-in for the shrinker-renamed androidx.collection ArraySet.
package j;

import java.util.LinkedHashSet;

/**
 * This iterates in insertion order, unlike androidx ArraySet, which iterates in hash order.
 */
public final class e_2<E> extends LinkedHashSet<E> {

    public e_2(int capacity) {
        super(capacity);
    }
}
