/* Stand-in for Google Play services (data layer), in-process; see README. */
package com.google.android.gms.wearable;

public class DataItem {
    private final byte[] data;

    DataItem(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
