/*
 * Receives messages on the /mml/mechaniclite path, decodes their payload as a DataMap and passes
 * it with a Wearable API client to WatchFaceConfig.updateConfig. The client is built on the first
 * matching message, connected on demand and disconnected when the service is destroyed.
 */
package com.quavirex.mechaniclite;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.concurrent.TimeUnit;

public class MMLWearableListenerService extends WearableListenerService
        implements GoogleApiClient.ConnectionCallbacks,
                GoogleApiClient.OnConnectionFailedListener{

    private GoogleApiClient apiClient;

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        String receivedMessagePath = messageEvent.getPath();

        // Messages on any other path are ignored before their payload is decoded.
        if(!receivedMessagePath.equals("/mml/mechaniclite"))
            return;

        DataMap config = DataMap.fromByteArray(messageEvent.getData());

        // Built once, then reused for later messages.
        if(null == apiClient){
            apiClient = new GoogleApiClient.Builder(this)
                            .addConnectionCallbacks(this)
                            .addOnConnectionFailedListener(this)
                            .addApi(Wearable.API)
                            .build();
        }

        // Connect synchronously if needed; give up when that fails
        if (!apiClient.isConnected()) {
            // Blocking is allowed because onMessageReceived runs off the main thread; after 30
            // seconds without success the message is dropped.
            ConnectionResult connectionResult =
                    apiClient.blockingConnect(30, TimeUnit.SECONDS);
            if (!connectionResult.isSuccess()) {
                return;
            }
        }
        WatchFaceConfig.updateConfig(apiClient, config);
    }

    @Override
    public void onDestroy() {
        if ((null != apiClient) && apiClient.isConnected()) {
            apiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * These callbacks stay empty because the blocking connect result is checked directly.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }
}
