/*
 * Gives tests the watch's side of the wearable link inside one process. client() connects an API
 * client and setConfig seeds the config through WatchFaceConfig. deliverMessages replays each
 * queued message intent into MMLWearableListenerService, as the system would start it, and
 * configItem reads back the data item that holds the config.
 */
package com.quavirex.mechaniclite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/** The watch side as the tests see it: its message service, run as Android runs it, and its config item. */
final class Watch {
    private Watch() {
    }

    static GoogleApiClient client() {
        GoogleApiClient client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).build();
        // Waits at most one second, and its result is not checked.
        client.blockingConnect(1, TimeUnit.SECONDS);
        return client;
    }

    /** Starts the listener service for each message sent so far; other started services are dropped. */
    static int deliverMessages() {
        Application app = RuntimeEnvironment.getApplication();
        int delivered = 0;
        // Each call consumes the recorded starts, so a later call sees only newer messages; starts
        // that are not messages are discarded as well.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (!WearableListenerService.MESSAGE_RECEIVED.equals(intent.getAction())) continue;
            // Builds a fresh service for each message and runs onCreate and onStartCommand, as for
            // a started service.
            Robolectric.buildService(MMLWearableListenerService.class, intent).create().startCommand(0, 1);
            delivered++;
        }
        return delivered;
    }

    static DataMap configItem() {
        final DataMap[] config = new DataMap[1];
        Wearable.DataApi.getDataItem(client(), Uri.parse("wear://watch/mml/mechaniclite"))
                .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(DataApi.DataItemResult result) {
                        if (result.getDataItem() != null) config[0] = DataMapItem.fromDataItem(result.getDataItem()).getDataMap();
                    }
                });
        // Read right after the callback is set, so it holds the item only if the callback has
        // already run; when there is no item it stays null.
        return config[0];
    }

    static void setConfig(int base, int color, int hands) {
        DataMap config = new DataMap();
        config.putInt("BASE", base);
        // Passed as a variant index, which updateConfig turns into that entry's colour.
        config.putInt("SHAND_CLR", color);
        config.putInt("HANDS", hands);
        WatchFaceConfig.updateConfig(client(), config);
    }
}
