// Stand-in for shrinker-renamed helpers: androidx.core's notification permission check, and Kotlin's closeFinally.
package g;

import android.content.Context;

import java.io.Closeable;

import kotlin.io.CloseableKt;

public final class e_2 {

    // 0 when POST_NOTIFICATIONS is granted
    public static int m(Context context) {
        return context.checkSelfPermission("android.permission.POST_NOTIFICATIONS");
    }

    // Closes, adding a close failure to the given cause as suppressed
    public static void n(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }
}
