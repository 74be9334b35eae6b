// Stand-in for the shrinker-renamed big-text style state of androidx.core's NotificationCompat.
package androidx.room;

public final class d_2 {

    // The big text
    public Object h;

    // The shrunk class serves several kinds; here it is always the big-text style.
    public d_2(int kind, boolean unused) {
    }
}
