/* Stand-in for Google Play services (data layer), in-process; see README. */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
