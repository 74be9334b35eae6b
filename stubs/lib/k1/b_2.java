// Stand-in for the shrinker-renamed API 29 Notification.Builder calls of androidx.core.
package k1;

import android.app.Notification;

public final class b_2 {

    public static void a(Notification.Builder builder, boolean allow) {
        builder.setAllowSystemGeneratedContextualActions(allow);
    }

    public static void b(Notification.Builder builder) {
        // This is always null here, whereas androidx.core passes the builder's bubble metadata.
        builder.setBubbleMetadata(null);
    }
}
