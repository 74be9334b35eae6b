// Stand-in for the shrinker-renamed API 26 Notification.Builder calls of androidx.core.
package a0;

import android.app.Notification;
import android.content.Context;

public final class a_2 {

    /**
     * The channel is fixed to "updates" here, whereas androidx.core takes the channel id from its
     * caller.
     */
    public static Notification.Builder a(Context context) {
        return new Notification.Builder(context, "updates");
    }

    public static void e(Notification.Builder builder) {
        builder.setBadgeIconType(Notification.BADGE_ICON_NONE);
    }

    public static void f(Notification.Builder builder) {
        builder.setSettingsText(null);
    }

    public static void g(Notification.Builder builder) {
        builder.setShortcutId(null);
    }

    public static void h(Notification.Builder builder) {
        builder.setTimeoutAfter(0);
    }

    public static void i(Notification.Builder builder) {
        builder.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
    }
}
