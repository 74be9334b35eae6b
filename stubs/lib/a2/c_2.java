// Stand-in for a shrinker-renamed androidx.core helper, reached only for an action or person, of which the
// worker has none.
package a2;

public final class c_2 {

    public static void e() {
        throw new UnsupportedOperationException("no notification actions or persons");
    }
}
