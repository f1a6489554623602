/* Stand-in for the usage-tracking SDK, which can't be had here: it records the start and sends nothing. See README. */
package instantcoffee;

import android.content.Context;
import android.util.Log;

public final class Tracker {
    private Tracker() {
    }

    public static void start(Context context, String appId) {
        Log.i("Tracker", "started for " + context.getPackageName() + " as " + appId);
    }
}
