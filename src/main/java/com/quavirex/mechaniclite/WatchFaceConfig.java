/*
 * Keeps the watch face's config in one static map shared by every caller and publishes it to the
 * wearable data layer. Each updateConfig call merges the new keys into the map and mirrors three
 * of them into the static variant fields. It then writes the whole map as one data item, so the
 * item always carries every key seen so far.
 */
package com.quavirex.mechaniclite;

import android.graphics.Color;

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

    /**
     * Lives as long as the process, and only updateConfig writes it, under the class lock.
     */
    private static final DataMap config = new DataMap();

    /**
     * Merges the given keys into the config, then puts the whole config as the data item.
     * SHAND_CLR comes from the phone as an ARGB colour and from the watch menu as a variant
     * index; the item holds the colour, accentColorVariant the index.
     */
    public static synchronized void updateConfig(GoogleApiClient apiClient, DataMap changes) {
        config.putAll(changes);
        // Keeps the current variant when BASE has never been set.
        backgroundVariant = config.getInt("BASE", backgroundVariant);
        if (changes.keySet().contains("SHAND_CLR")) {
            String[] colors = apiClient.getContext().getResources().getStringArray(R.array.color_array_eng);
            int value = changes.getInt("SHAND_CLR");
            for (int i = 0; i < colors.length; i++) {
                int color = Color.parseColor(colors[i]);
                // Example: value 3 matches index 3, so the colour of entry 3 is stored and
                // accentColorVariant becomes 3. An ARGB value matches the entry with that colour
                // instead.
                if (value == i || value == color) {
                    accentColorVariant = i;
                    config.putInt("SHAND_CLR", color);
                }
            }
        }
        handsVariant = config.getInt("HANDS", handsVariant);
        Wearable.DataApi.putDataItem(apiClient,
                PutDataRequest.create("/mml/mechaniclite").setData(config.toByteArray()));
    }
}
