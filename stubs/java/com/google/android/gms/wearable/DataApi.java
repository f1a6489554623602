/* Stand-in for Google Play services (data layer), in-process; see README. */
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Data items are kept in memory by path: phone and watch share this process. */
public class DataApi {
    private final Map<String, DataItem> items = new ConcurrentHashMap<>();

    public static class DataItemResult {
        private final Status status;
        private final DataItem dataItem;

        DataItemResult(Status status, DataItem dataItem) {
            this.status = status;
            this.dataItem = dataItem;
        }

        public Status getStatus() {
            return status;
        }

        public DataItem getDataItem() {
            return dataItem;
        }
    }

    DataApi() {
    }

    public void putDataItem(GoogleApiClient client, PutDataRequest request) {
        // Stores even without a connection and tells no data listener, unlike the library.
        items.put(request.path, new DataItem(request.data));
    }

    public PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri) {
        // Matches the path only; the library also matches the node in the uri's host.
        DataItemResult result = client.isConnected()
                ? new DataItemResult(new Status(0), items.get(uri.getPath()))
                : new DataItemResult(new Status(17), null);
        return new PendingResult<>(result);
    }
}
