/* Stand-in for Google Play services (data layer), in-process; see README. */
package com.google.android.gms.common.api;

public class Status {
    /** 0 succeeded, 17 the client was not connected. */
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        // Only 0 counts here; the library's Status also treats negative codes as success.
        return statusCode == 0;
    }
}
