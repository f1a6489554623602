package com.quavirex.mechaniclite;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

/**
 * The watch's config: the variants the config menu shows, and the whole config as the data item
 * the phone reads back at "/mml/mechaniclite".
 */
public class WatchFaceConfig {
    public static int backgroundVariant = 0;
    public static int accentColorVariant = 0;
    public static int handsVariant = 0;

    private static final DataMap config = new DataMap();

    /** Merges the given keys into the config, then puts the whole config as the data item. */
    public static synchronized void updateConfig(GoogleApiClient apiClient, DataMap changes) {
        config.putAll(changes);
        backgroundVariant = config.getInt("BASE", backgroundVariant);
        accentColorVariant = config.getInt("SHAND_CLR", accentColorVariant);
        handsVariant = config.getInt("HANDS", handsVariant);
        Wearable.DataApi.putDataItem(apiClient,
                PutDataRequest.create("/mml/mechaniclite").setData(config.toByteArray()));
    }
}
