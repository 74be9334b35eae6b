// Stand-in for shrinker-renamed Kotlin collection calls: joinToString with a default mask, and sorted.
package g3;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class f_2 {

    // Each set bit of mask makes an argument take its default: 1 separator, 2 prefix, 4 postfix, 32 transform.
    public static <T> String c0(Iterable<? extends T> items, CharSequence separator, CharSequence prefix,
            CharSequence postfix, Function1<? super T, ? extends CharSequence> transform, int mask) {
        return CollectionsKt.joinToString(items, (mask & 1) != 0 ? ", " : separator, (mask & 2) != 0 ? "" : prefix,
                (mask & 4) != 0 ? "" : postfix, -1, "...", (mask & 32) != 0 ? null : transform);
    }

    public static <T extends Comparable<? super T>> List<T> d0(Iterable<? extends T> items) {
        return CollectionsKt.sorted(items);
    }
}
