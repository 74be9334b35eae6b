/*
 * This Robolectric run passes the installed list and the server address from system properties to
 * UpdateCheckWorkerTest.openApp, which plays the device and waits for the scheduled check. It then
 * prints the title, text, badge number and channel of each posted notification, and which activity
 * and tab its tap opens. Last, it prints the state and run attempt count of the work.
 */
package com.obvavo.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import androidx.work.WorkInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Starts the app on a device with the given apps installed and prints what its update check did:
// mvn -q test -Dtest=UpdateCheckExample -Dapi_base=http://127.0.0.1:8080 -Dinstalled=com.example.notes:11
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // -Dinstalled must be set, because install splits that string without a null check.
        WorkInfo work = UpdateCheckWorkerTest.openApp(app, System.getProperty("api_base"), System.getProperty("installed"));
        List<Notification> posted = shadowOf(UpdateCheckWorkerTest.notificationManager(app)).getAllNotifications();
        for (Notification notification : posted) {
            // getSavedIntent recovers the Intent wrapped in the PendingIntent, so its component
            // and extras can be read.
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + "\n  text: " + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + "\n  number: " + notification.number + ", channel: " + notification.getChannelId()
                    + "\n  tap opens: " + tap.getComponent().getClassName() + ", open_tab=" + tap.getStringExtra("open_tab"));
        }
        if (posted.isEmpty()) {
            System.out.println("No notification was posted.");
        }
        // ENQUEUED with zero attempts means the check succeeded and moved on one interval, while a
        // retry shows as a counted attempt.
        System.out.println("Update check: " + work.getState() + ", failed attempts: " + work.getRunAttemptCount());
    }
}
