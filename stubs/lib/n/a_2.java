// Stand-in for the shrinker-renamed state of androidx.core's NotificationCompat.Builder.
package n;

import android.app.PendingIntent;
import android.os.Bundle;

import androidx.room.d_2;

public final class a_2 {

    public CharSequence a;
    public CharSequence b;
    public PendingIntent c;
    public int d;
    public d_2 e;
    public String f;
    public Bundle g;
    public boolean h;

    public void a(d_2 style) {
        e = style;
    }
}
