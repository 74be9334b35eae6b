/*
 * Background work that compares a remote app catalogue with installed package versions and
 * notifies the user when the set of available updates differs from the last set recorded. doWork
 * reads the API base URL from private preferences and calls fetchRemoteApps to download and filter
 * the list. It then builds a signature from each update's package and version code and compares it
 * with the stored one. When they differ, it may build and post a notification that opens
 * MainActivity, then stores the new signature. fetchRemoteApps rethrows any failure unchecked
 * through rethrow, and doWork turns that into a retry.
 */
package com.obvavo.store;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.room.d_2;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import apps.InstalledVersions;

import g.e_2;

import g3.f_2;
import g3.h_2;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import k1.b_2;

import org.json.JSONArray;
import org.json.JSONObject;

import u3.a_2;

import update.UpdateInfo;
import update.UpdateLabelTransform;

public final class UpdateCheckWorker extends Worker {

    /**
     * Single id used by both the notify and the cancel calls at the end of doWork, so each run
     * addresses the same notification slot.
     */
    private static final int NOTIFY_ID = 4101;

    public UpdateCheckWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("banna_store_alerts", Context.MODE_PRIVATE);
        String base = prefs.getString("api_base", null);
        // Without a configured api_base there is nothing to query, so the run ends as a success
        // rather than a retry and the stored signature is left untouched.
        if (base == null) {
            return new Result.Success(Data.EMPTY);
        }

        List<UpdateInfo> updates;
        try {
            updates = fetchRemoteApps(context, base);
        } catch (Exception e) {
            return new Result.Retry();
        }

        // The sorted "package:versionCode" pairs identify the set of pending updates
        List<String> sigParts = new ArrayList<String>(h_2.Z(updates));
        Iterator<UpdateInfo> iterator = updates.iterator();

        while (iterator.hasNext()) {
            UpdateInfo update = iterator.next();
            // Each entry becomes packageName:versionCode; for example, an update of
            // com.example.app to code 42 yields com.example.app:42.
            sigParts.add(update.packageName + ":" + update.versionCode);
        }

        // The signature is built from sigParts with "," as the separator argument, and it is this
        // string that gets stored under seen_signature.
        String signature = f_2.c0(f_2.d0(sigParts), ",", null, null, null, 62);
        // An empty list never notifies and does not overwrite the stored signature, so if updates
        // drop to none and the same set later reappears, its signature still matches and nothing
        // is posted. A set that differs in any package or version code counts as changed.
        boolean changed = !updates.isEmpty() && !signature.equals(prefs.getString("seen_signature", null));
        if (!changed) {
            return new Result.Success(Data.EMPTY);
        }

        int sdkInt = Build.VERSION.SDK_INT;
        // Below API 33 notifications need no runtime permission; from 33 on, e_2.m must return
        // PERMISSION_GRANTED. If it does not, nothing is posted but the signature is still saved
        // below, so this same set will not notify later.
        if (sdkInt < 33 || e_2.m(context) == PackageManager.PERMISSION_GRANTED) {
            InstalledVersions.createNotificationChannel(context);
            // NEW_TASK is required when starting
            // from an application context.
            Intent openIntent = (new Intent(context, MainActivity.class)).putExtra("open_tab", "library")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_UPDATE_CURRENT refreshes the tab extra on
            // every post.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, openIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // A single update names the app in the title and its version in the text; two or more
            // put the count in the title and a list built with UpdateLabelTransform in the text.
            String title = (updates.size() == 1) ? updates.get(0).name + " g\u00fcncellemesi haz\u0131r" : updates.size() + " g\u00fcncelleme haz\u0131r";
            String text = updates.size() == 1
                    ? "S\u00fcr\u00fcm " + updates.get(0).version + " \u00b7 g\u00fcncellemek i\u00e7in dokunun"
                    : f_2.c0(updates, ", ", null, null, new UpdateLabelTransform(), 30);

            // Compat builder state and the template notification it fills in
            n.a_2 compat = new n.a_2();
            ArrayList<Object> actions = new ArrayList<>();
            ArrayList<Object> persons = new ArrayList<>();
            ArrayList<Object> invisibleActions = new ArrayList<>();
            Notification template = new Notification();
            // The template only carries values such as the post time, icon and flags; the builder
            // below copies its fields one by one.
            template.when = System.currentTimeMillis();
            template.audioStreamType = Notification.STREAM_DEFAULT;
            ArrayList<String> people = new ArrayList<>();
            compat.h = true;
            template.icon = R.mipmap.ic_launcher;
            // Title and text are cut to 5120 characters
            compat.a = title.length() > 5120 ? title.subSequence(0, 5120) : title;
            compat.b = text.length() > 5120 ? text.subSequence(0, 5120) : text;
            d_2 bigTextStyle = new d_2(12, false);
            // The same text, cut at the same 5120 limit, feeds the expanded style.
            bigTextStyle.h = text.length() > 5120 ? text.subSequence(0, 5120) : text;
            compat.a(bigTextStyle);
            // The update count becomes the notification number through setNumber; for example,
            // three pending updates give 3.
            compat.d = updates.size();
            compat.c = contentIntent;
            // Auto-cancel
            template.flags |= Notification.FLAG_AUTO_CANCEL;
            // Stored on compat and applied later through setCategory.
            compat.f = Notification.CATEGORY_RECOMMENDATION;
            Bundle extrasBundle = new Bundle();

            Notification.Builder builder;
            // From API 26 the builder comes from a0.a_2.a; older releases use the plain
            // Notification.Builder constructor.
            if (sdkInt >= 26) {
                builder = a0.a_2.a(context);
            } else {
                builder = new Notification.Builder(context);
            }
            // Each setter copies a template or compat field; because FLAG_AUTO_CANCEL was set on
            // template.flags, setAutoCancel receives true, while setOngoing, setOnlyAlertOnce and
            // the full-screen flag receive false.
            builder.setWhen(template.when).setSmallIcon(template.icon, template.iconLevel)
                    .setContent(template.contentView).setTicker(template.tickerText, null)
                    .setVibrate(template.vibrate)
                    .setLights(template.ledARGB, template.ledOnMS, template.ledOffMS)
                    .setOngoing((template.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                    .setOnlyAlertOnce((template.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                    .setAutoCancel((template.flags & Notification.FLAG_AUTO_CANCEL) != 0).setDefaults(template.defaults)
                    .setContentTitle(compat.a).setContentText(compat.b).setContentInfo(null).setContentIntent(compat.c)
                    .setDeleteIntent(template.deleteIntent)
                    .setFullScreenIntent(null, (template.flags & Notification.FLAG_HIGH_PRIORITY) != 0).setNumber(compat.d)
                    .setProgress(0, 0, false);
            builder.setLargeIcon((Icon) null);
            // Priority 0 is the platform's PRIORITY_DEFAULT.
            builder.setSubText(null).setUsesChronometer(false).setPriority(0);
            Iterator<Object> actionIterator = actions.iterator();
            if (actionIterator.hasNext()) {
                actionIterator.next();
                a2.c_2.e();
                return null;
            }
            Bundle compatExtras = compat.g;
            if (compatExtras != null) {
                extrasBundle.putAll(compatExtras);
            }
            builder.setShowWhen(true);
            builder.setLocalOnly(false);
            builder.setGroup(null);
            builder.setSortKey(null);
            builder.setGroupSummary(false);
            builder.setCategory(compat.f);
            // Colour 0 is the platform's default colour and visibility 0 is VISIBILITY_PRIVATE.
            builder.setColor(0);
            builder.setVisibility(0);
            builder.setPublicVersion(null);
            builder.setSound(template.sound, template.audioAttributes);
            if (sdkInt < 28) {
                ArrayList<Object> personNames = new ArrayList<>(persons.size());
                Iterator<Object> personIterator = persons.iterator();
                if (personIterator.hasNext()) {
                    personIterator.next();
                    a2.c_2.e();
                    return null;
                }
                j.e_2 merged = new j.e_2(people.size() + personNames.size());
                merged.addAll(personNames);
                merged.addAll(people);
                people = new ArrayList<>(merged);
            }
            if (!people.isEmpty()) {
                int count = people.size();
                int index = 0;
                while (index < count) {
                    String person = people.get(index);
                    index++;
                    builder.addPerson(person);
                }
            }
            if (invisibleActions.size() > 0) {
                if (compat.g == null) {
                    compat.g = new Bundle();
                }
                Bundle carExtensions = compat.g.getBundle("android.car.EXTENSIONS");
                if (carExtensions == null) {
                    carExtensions = new Bundle();
                }
                Bundle carExtensionsCopy = new Bundle(carExtensions);
                Bundle invisibleBundle = new Bundle();
                if (invisibleActions.size() > 0) {
                    if (invisibleActions.get(0) == null) {
                        throw null;
                    }
                    a2.c_2.e();
                    return null;
                }
                carExtensions.putBundle("invisible_actions", invisibleBundle);
                carExtensionsCopy.putBundle("invisible_actions", invisibleBundle);
                if (compat.g == null) {
                    compat.g = new Bundle();
                }
                compat.g.putBundle("android.car.EXTENSIONS", carExtensions);
                extrasBundle.putBundle("android.car.EXTENSIONS", carExtensionsCopy);
            }
            // The compat extras, including any car extension bundle merged above, become the
            // notification's extras.
            builder.setExtras(compat.g);
            builder.setRemoteInputHistory((CharSequence[]) null);
            if (sdkInt >= 26) {
                a0.a_2.e(builder);
                a0.a_2.g(builder);
                a0.a_2.h(builder);
                a0.a_2.i(builder);
                a0.a_2.f(builder);
                // On API 26 and later these alert settings come from the notification channel, so
                // the builder's own sound, defaults, lights and vibration are cleared.
                if (!TextUtils.isEmpty("updates")) {
                    builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
                }
            }
            if (sdkInt >= 28) {
                Iterator<Object> personIterator = persons.iterator();
                if (personIterator.hasNext()) {
                    personIterator.next();
                    a2.c_2.e();
                    return null;
                }
            }
            if (sdkInt >= 29) {
                b_2.a(builder, compat.h);
                b_2.b(builder);
            }
            if (sdkInt >= 36) {
                i.a_2.b(builder);
            }
            d_2 style = compat.e;
            // When compat holds a style, its text is attached as a BigTextStyle so the expanded
            // view shows the full text; constructing the style with builder registers it on that
            // builder.
            if (style != null) {
                new Notification.BigTextStyle(builder).setBigContentTitle(null).bigText((CharSequence) style.h);
            }
            Notification notification = builder.build();
            // The built extras are tagged with the compat style class name only when a style was
            // attached.
            if (style != null) {
                Bundle builtExtras = notification.extras;
                if (builtExtras != null) {
                    builtExtras.putString("androidx.core.app.extra.COMPAT_TEMPLATE",
                            "androidx.core.app.NotificationCompat$BigTextStyle");
                }
            }

            n.f_2 manager = new n.f_2(context);
            Bundle extras = notification.extras;
            // If the extras request the side channel, the notification is handed off as a message
            // and any local copy with NOTIFY_ID is cancelled; otherwise it is posted directly
            // under NOTIFY_ID.
            if (extras != null && extras.getBoolean("android.support.useSideChannel")) {
                // Build the side-channel message to deliver the notification
                String packageName = context.getPackageName();
                n.b_2 task = new n.b_2(packageName, notification);
                // Hand the notification to the side channel and cancel the local one
                synchronized (n.f_2.e) {
                    // The shared n.f_2.f instance is created once, under the lock on n.f_2.e, from
                    // the application context, and later runs reuse it.
                    if (n.f_2.f == null) {
                        Context appCtx = context.getApplicationContext();
                        n.f_2.f = new n.e_2(appCtx);
                    }
                    n.f_2.f.b_3.obtainMessage(0, task).sendToTarget();
                }
                manager.a.cancel(null, NOTIFY_ID);
            } else {
                manager.a.notify(null, NOTIFY_ID, notification);
            }

        }

        // Saved on every path that reaches here, whether or not a notification was posted; apply
        // writes asynchronously, so the run does not wait for disk.
        prefs.edit().putString("seen_signature", signature).apply();
        return new Result.Success(Data.EMPTY);
    }

    /**
     * Downloads the catalogue and keeps only installed packages whose installed version code is
     * lower than the remote one. The connection is disconnected on success and on each failure
     * path before the throwable is rethrown.
     */
    public static ArrayList<UpdateInfo> fetchRemoteApps(Context context, String base) {
        try {
            URL url = new URL(base + "/banna-store/apps");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Connecting and reading each time out after 15 seconds.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Accept", "application/json");

            String body;
            try {
                // Any status other than 200, such as 304 or 404, fails the whole fetch with an
                // IllegalStateException carrying the code.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IllegalStateException("HTTP " + conn.getResponseCode());
                }

                InputStream inputStream = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, a_2.a), 8192);

                try {
                    StringWriter writer = new StringWriter();
                    // The body is read in 8192-character chunks until read returns -1; a
                    // 20000-character response takes three reads of data plus the final -1.
                    char[] buffer = new char[8192];
                    int read = reader.read(buffer);
                    while (read >= 0) {
                        writer.write(buffer, 0, read);
                        read = reader.read(buffer);
                    }
                    body = writer.toString();
                } catch (Throwable readError) {
                    // Close the reader, keeping the read failure as the cause
                    e_2.n(reader, readError);
                    throw readError;
                }

                // Reached only after a complete read; the catch above covers the failure case.
                reader.close();
            } catch (Throwable error) {
                // Disconnecting before propagating releases the connection when the request or
                // read fails.
                conn.disconnect();
                throw error;
            }

            ArrayList<UpdateInfo> result;
            try {
                // The body must be a JSON object holding an apps array; a missing or mistyped apps
                // key throws JSONException, which reaches doWork as a retry.
                JSONArray jsonArray = (new JSONObject(body)).getJSONArray("apps");
                ArrayList<UpdateInfo> found = new ArrayList<>();
                int i = 0;
                for (int len = jsonArray.length(); i < len; ++i) {
                    JSONObject description = jsonArray.getJSONObject(i);
                    String packageName = description.optString("packageName");
                    // optLong yields 0 for a missing versionCode.
                    long remoteCode = description.optLong("versionCode");
                    Long installedCode = InstalledVersions.getInstalledVersionCode(context, packageName);
                    // Packages that are not installed (null) are skipped; installed 10 against
                    // remote 12 adds an entry, while installed 12 against remote 12 does not.
                    if (installedCode != null && installedCode < remoteCode) {
                        // The name falls back to the package name when it is missing.
                        String name = description.optString("name", packageName);
                        String version = description.optString("version");
                        found.add(new UpdateInfo(packageName, remoteCode, name, version));
                    }
                }

                result = found;
            } catch (Throwable parseError) {
                conn.disconnect();
                throw parseError;
            }

            conn.disconnect();
            return result;
        } catch (Throwable thrown) {
            // Every throwable, checked or not, leaves through rethrow; its declared
            // RuntimeException return type lets this compile as a throw without wrapping the
            // original.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to type variable T is erased at runtime, so the original throwable is thrown
        // unchanged while the compiler treats it as unchecked.
        throw (T) thrown;
    }

}
