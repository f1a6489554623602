/* Stand-in for Google Play services (data layer), in-process; see README. */
package com.google.android.gms.common;

public class ConnectionResult {
    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    /** Whether the connection succeeded. */
    public boolean isSuccess() {
        return statusCode == 0;
    }
}
