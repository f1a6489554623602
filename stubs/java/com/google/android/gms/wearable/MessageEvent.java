/* Stand-in for Google Play services (data layer), in-process; see README. */
package com.google.android.gms.wearable;

public class MessageEvent {
    private final String path;
    private final byte[] data;

    MessageEvent(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }

    /** The message's path. */
    public String getPath() {
        return path;
    }

    public byte[] getData() {
        return data;
    }
}
