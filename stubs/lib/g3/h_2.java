// Stand-in for Kotlin's shrinker-renamed collectionSizeOrDefault.
package g3;

import java.util.Collection;

public final class h_2 {

    public static int Z(Iterable<?> items) {
        return items instanceof Collection ? ((Collection<?>) items).size() : 10;
    }
}
