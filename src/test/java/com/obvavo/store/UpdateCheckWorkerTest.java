/*
 * Robolectric tests of UpdateCheckWorker against a local CatalogueServer, which serves a temporary
 * JSON file that each test rewrites. Most tests call doWork directly through check, which first
 * stores the server address in the "banna_store_alerts" preferences. They then read notification
 * 4101 from the shadow NotificationManager and the "seen_signature" preference that the worker
 * keeps. One test goes through MainActivity and WorkManager instead, by way of openApp, which
 * UpdateCheckExample also uses.
 */
package com.obvavo.store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.startup.InitializationProvider;
import androidx.work.Data;
import androidx.work.ListenableWorker.Result;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import store.CatalogueServer;
import update.UpdateInfo;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckWorkerTest {

    static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the preference file from which the worker reads api_base and to which it writes
     * seen_signature.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("banna_store_alerts", Context.MODE_PRIVATE);
    private Path catalogue;
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        catalogue = Files.createTempFile("catalogue", ".json");
        // Port 0 lets the system choose a free port, which is then read back to build base.
        server = CatalogueServer.start(catalogue, 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The permission is granted by default so that notifications can be posted; one test
        // denies it again.
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void mainActivitySchedulesTheCheckThatNotifiesOfAnOlderApp() throws Exception {
        // The relative path resolves against the working directory, so this test must run from the
        // project root.
        Files.copy(Path.of("stubs/server/catalogue.json"), catalogue, StandardCopyOption.REPLACE_EXISTING);
        WorkInfo work = openApp(app, base, "com.example.notes:11,com.example.maps:40");

        // ENQUEUED after a run means the check succeeded and the periodic work is waiting for its
        // next interval.
        assertEquals(WorkInfo.State.ENQUEUED, work.getState());
        assertEquals(1, shadowOf(notificationManager(app)).size());
        Notification notification = posted();
        assertEquals("updates", notification.getChannelId());
        assertEquals("Notes g\u00fcncellemesi haz\u0131r", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("S\u00fcr\u00fcm 1.2.0 \u00b7 g\u00fcncellemek i\u00e7in dokunun",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // number carries the count of updates: 1 here and 2 in the next test.
        assertEquals(1, notification.number);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("library", tap.getStringExtra("open_tab"));
    }

    @Test
    public void notifiesOfSeveralUpdatesAgainOnlyWhenTheirSetChanges() throws Exception {
        install(app, "a.one:1,a.two:1");
        serve("a.one:2:One", "a.two:5:Two");
        // Both remote codes exceed the installed 1, so a single grouped notification covers the
        // two updates and the set is stored as seen.
        assertEquals(Result.success(), check(base));
        Notification notification = posted();
        assertEquals("2 g\u00fcncelleme haz\u0131r", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("One, Two", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, notification.number);

        // Clearing first shows that the next run posts nothing because the stored set is
        // unchanged, and not because the old notification is still showing.
        notificationManager(app).cancelAll();
        assertEquals(Result.success(), check(base));
        assertNull(posted());
        // a.two moves from 5 to 6, which changes the set, so a notification is posted again.
        serve("a.one:2:One", "a.two:6:Two");
        check(base);
        assertNotNull(posted());
    }

    @Test
    public void withoutApiBaseTheCheckSucceedsWithoutNotifying() throws Exception {
        install(app, "a.one:1");
        serve("a.one:2:One");
        // With null, check stores no address, so the worker has no api_base and succeeds without
        // fetching or posting.
        assertEquals(Result.success(), check(null));
        assertNull(posted());
    }

    @Test
    public void failedFetchesRetryAndKeepTheLastSignature() throws Exception {
        // A signature is seeded so the test can show that failed runs leave it untouched.
        prefs.edit().putString("seen_signature", "a.one:2").commit();
        // A body with no apps list counts as a failed fetch and asks for a retry.
        Files.writeString(catalogue, "{}");
        assertEquals(Result.retry(), check(base));
        serve("a.one:3:One");
        // The server answers 404 on any other path, so this fetch fails even though the catalogue
        // is now valid.
        assertEquals(Result.retry(), check(base + "/elsewhere"));
        assertEquals("a.one:2", prefs.getString("seen_signature", null));
    }

    @Test
    public void fetchRemoteAppsKeepsInstalledAppsWithAHigherRemoteCode() throws Exception {
        // a.absent is not installed, a.same is equal at 3, and a.newer is installed at 9, above
        // the remote 8. Only a.older, with 1 < 2, is kept.
        install(app, "a.same:3,a.newer:9,a.older:1");
        serve("a.absent:5:Absent", "a.same:3:Same", "a.newer:8:Newer", "a.older:2");
        List<UpdateInfo> found = UpdateCheckWorker.fetchRemoteApps(app, base);
        assertEquals(1, found.size());
        UpdateInfo update = found.get(0);
        // a.older has no name in the catalogue, so its name falls back to the package name, giving
        // "a.older:2:a.older:v2".
        assertEquals("a.older:2:a.older:v2", update.packageName + ":" + update.versionCode + ":" + update.name + ":" + update.version);
    }

    @Test
    public void withoutNotificationPermissionNothingIsPostedButTheSetIsStored() throws Exception {
        // Even when posting is denied, the worker still records the signature, so this same set is
        // not posted again later.
        shadowOf(app).denyPermissions(POST_NOTIFICATIONS);
        install(app, "a.one:1");
        serve("a.one:2:One");
        assertEquals(Result.success(), check(base));
        assertNull(posted());
        assertEquals("a.one:2", prefs.getString("seen_signature", null));
    }

    // Does the device's and the user's part: installs the apps, given as "package:versionCode" pairs,
    // comma-separated, grants notifications, stores the server's address, starts WorkManager as the
    // framework does, opens MainActivity and waits until the check that it scheduled has run.
    static WorkInfo openApp(Application app, String apiBase, String installed) throws Exception {
        install(app, installed);
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
        // putString with a null value removes the key, which the worker treats as a missing
        // address.
        app.getSharedPreferences("banna_store_alerts", Context.MODE_PRIVATE).edit().putString("api_base", apiBase).commit();
        Robolectric.setupContentProvider(InitializationProvider.class);
        // setup drives create, start and resume, so onCreate enqueues the periodic check.
        Robolectric.buildActivity(MainActivity.class).setup();
        return awaitCheck(app);
    }

    private static void install(Application app, String pairs) {
        for (String pair : pairs.split(",")) {
            // Each pair is trimmed and split at ':'. A missing or non-numeric code throws, and a
            // null string throws before anything is installed.
            String[] fields = pair.trim().split(":");
            PackageInfo info = new PackageInfo();
            info.packageName = fields[0];
            // This sets the code that getInstalledVersionCode reads from getLongVersionCode on API
            // 28 and up.
            info.setLongVersionCode(Long.parseLong(fields[1]));
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    static NotificationManager notificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    // A success moves the next run one interval on; a failure counts an attempt.
    private static WorkInfo awaitCheck(Context context) throws Exception {
        // WorkManager's background executor gets up to 30 seconds to run the first check.
        long deadline = System.currentTimeMillis() + 30_000;
        while (true) {
            // Idling the main looper lets the work posted there go ahead.
            shadowOf(Looper.getMainLooper()).idle();
            WorkInfo info = WorkManager.getInstance(context)
                    .getWorkInfosForUniqueWork(MainActivity.UPDATE_CHECK_WORK).get().get(0);
            // A next run more than a minute away means the period restarted after a success, and
            // an attempt count above zero means a retry. Until one of these holds, the loop keeps
            // polling.
            if (info.getRunAttemptCount() > 0 || info.getNextScheduleTimeMillis() > System.currentTimeMillis() + 60_000) {
                return info;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("The update check did not run: " + info);
            }
            Thread.sleep(50);
        }
    }

    private Notification posted() {
        // This returns null when nothing was posted under this id, which several tests assert.
        return shadowOf(notificationManager(app)).getNotification(4101);
    }

    // Serves a catalogue of "package:versionCode[:name]" entries, each at version "v<versionCode>"
    private void serve(String... apps) throws Exception {
        JSONArray list = new JSONArray();
        for (String entry : apps) {
            String[] fields = entry.split(":");
            // For example, "a.older:2" becomes
            // {"packageName":"a.older","versionCode":2,"version":"v2"}.
            JSONObject item = new JSONObject().put("packageName", fields[0])
                    .put("versionCode", Long.parseLong(fields[1])).put("version", "v" + fields[1]);
            // The name field is left out when it is not given, to test the worker's fallback to
            // the package name.
            list.put(fields.length > 2 ? item.put("name", fields[2]) : item);
        }
        Files.writeString(catalogue, new JSONObject().put("apps", list).toString());
    }

    private Result check(String apiBase) {
        if (apiBase != null) {
            prefs.edit().putString("api_base", apiBase).commit();
        }
        // These are bare parameters with a random id and no input. doWork runs synchronously on
        // the test thread, outside WorkManager and its retry scheduling.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, List.of(),
                new WorkerParameters.RuntimeExtras(), 0, 0, null, null, null, null, null, null);
        return new UpdateCheckWorker(app, params).doWork();
    }
}
