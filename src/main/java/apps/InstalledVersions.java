/*
 * Two static helpers for the update check: one registers the "updates" notification channel, and
 * the other reads the version code of an installed package, or null when that package is absent.
 */
package apps;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public final class InstalledVersions {

    private InstalledVersions() {
    }

    public static void createNotificationChannel(Context context) {
        // Channels exist only from API 26, so on older releases this does nothing.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel("updates", "G\u00fcncellemeler",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    // The installed version code, or null when the package is not installed
    public static Long getInstalledVersionCode(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // getLongVersionCode exists only from API 28, so below that the int versionCode is
            // widened to long.
            return Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : (long) info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
