// Stand-in for the shrinker-renamed androidx.core NotificationManagerCompat.
package n;

import android.app.NotificationManager;
import android.content.Context;

public final class f_2 {

    public static final Object e = new Object();
    public static e_2 f;

    public final NotificationManager a;

    /**
     * Keeps no context, unlike the library's constructor.
     */
    public f_2(Context context) {
        a = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
