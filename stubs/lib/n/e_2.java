// Stand-in for the shrinker-renamed side-channel manager of androidx.core's NotificationManagerCompat.
// The side channel's listener services belong to other apps and are absent, so each task is dropped.
package n;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public final class e_2 {

    public final Handler b_3;

    public e_2(Context context) {
        HandlerThread thread = new HandlerThread("NotificationManagerCompat");
        thread.start();
        b_3 = new Handler(thread.getLooper(), message -> message.what == 0);
    }
}
