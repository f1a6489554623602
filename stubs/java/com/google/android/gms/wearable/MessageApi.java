/* Stand-in for Google Play services (data layer), in-process; see README. */
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.android.gms.common.api.GoogleApiClient;

/** A message goes to this app's WearableListenerService, started as Android starts a service. */
public class MessageApi {
    MessageApi() {
    }

    public void sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        Context context = client.getContext();
        // Ignores nodeId and the connection and returns nothing; the library sends to that node
        // and returns a PendingResult.
        Intent intent = new Intent(WearableListenerService.MESSAGE_RECEIVED)
                .setPackage(context.getPackageName())
                .putExtra(WearableListenerService.EXTRA_PATH, path)
                .putExtra(WearableListenerService.EXTRA_DATA, data);
        ResolveInfo service = context.getPackageManager().resolveService(intent, 0);
        if (service == null) return;
        context.startService(intent.setClassName(service.serviceInfo.packageName, service.serviceInfo.name));
    }
}
