/*
 * This entry screen schedules the six-hourly update check under a unique name each time it is
 * created. On API 33 and up it also asks for the notification permission if that permission is not
 * yet granted.
 */
package com.obvavo.store;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

public final class MainActivity extends Activity {

    /**
     * This is the unique work name, and the tests look up the scheduled check by it.
     */
    static final String UPDATE_CHECK_WORK = "update_check";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The periodic update check; an already scheduled one is kept.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(UPDATE_CHECK_WORK, ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(UpdateCheckWorker.class, 6, TimeUnit.HOURS).build());
        String permission = "android.permission.POST_NOTIFICATIONS";
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so below that nothing is
        // requested.
        if (Build.VERSION.SDK_INT >= 33 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {permission}, 0);
        }
    }
}
