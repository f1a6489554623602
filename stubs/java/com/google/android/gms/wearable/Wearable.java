/* Stand-in for Google Play services (data layer), in-process; see README. */
package com.google.android.gms.wearable;

public final class Wearable {
    public static final Object API = "Wearable.API";
    public static final DataApi DataApi = new DataApi();
    public static final MessageApi MessageApi = new MessageApi();

    private Wearable() {
    }
}
