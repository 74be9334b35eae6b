// Stand-in for the shrinker-renamed side-channel notify task of androidx.core's NotificationManagerCompat.
// No side-channel listener exists here to take it, so it carries nothing.
package n;

import android.app.Notification;

public final class b_2 {

    public b_2(String packageName, Notification notification) {
    }
}
