// Plain stand-in for the shrinker-renamed API 36 Notification.Builder call of androidx.core. SDK 35, the one
// built against, has no such method, and the worker never reaches it there.
package i;

import android.app.Notification;

public final class a_2 {

    public static void b(Notification.Builder builder) {
    }
}
