/* Stand-in for Google Play services (data layer), in-process; see README. */
package com.google.android.gms.common.api;

/** The in-memory data layer answers at once, so the result is handed over when asked for. */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        // Calls back before returning, on the calling thread; the library delivers the callback
        // through the main looper.
        callback.onResult(result);
    }
}
