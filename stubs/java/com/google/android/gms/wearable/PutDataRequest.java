/* Stand-in for Google Play services (data layer), in-process; see README. */
package com.google.android.gms.wearable;

public class PutDataRequest {
    final String path;
    byte[] data;

    private PutDataRequest(String path) {
        this.path = path;
    }

    public static PutDataRequest create(String path) {
        return new PutDataRequest(path);
    }

    public PutDataRequest setData(byte[] data) {
        this.data = data;
        return this;
    }
}
