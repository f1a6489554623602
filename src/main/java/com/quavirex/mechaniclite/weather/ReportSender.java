/*
 * Fetches a forecast from an HTTP weather service. The base URL is fixed at construction: a saved
 * weather_service_url preference wins over the URL passed in. getForecast appends the query path
 * straight onto the base, so the base must end with a slash.
 */
package com.quavirex.mechaniclite.weather;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Client of the weather web service. The preference "weather_service_url", when set, points it
 * at another service than the one given.
 */
public class ReportSender {
    private final String serviceUrl;

    public ReportSender(Context context) {
        this("https://watchfaces.example/wserv/", context);
    }

    public ReportSender(String url, Context context) {
        // Read once; changing the preference later does not affect a sender that already exists.
        serviceUrl = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("weather_service_url", url);
    }

    /** 0 when there is no network connection, else 1. */
    public static int getConnectionStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as 0.
        return network != null && network.isConnected() ? 1 : 0;
    }

    /**
     * The forecast for a place in the unit "C" or "F", as the service sends it: a status line
     * ("1"), the place as "name|region:lat/lon" and the day as pipe-separated fields, then "-".
     */
    public String[] getForecast(String latitude, String longitude, String unit) throws IOException {
        URL url = new URL(serviceUrl + "forecast?lat=" + latitude + "&lon=" + longitude + "&unit=" + unit);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // Any status other than 200 becomes an IOException for the caller.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Weather service: HTTP " + connection.getResponseCode());
            }
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            // Only the first three entries come from the response. The fourth is always the "-"
            // terminator, and any further response lines are ignored.
            String[] lines = new String[] { null, null, null, "-" };
            for (int i = 0; i < 3; i++) {
                lines[i] = in.readLine();
                // Fewer than three lines fail the whole call rather than returning a partial
                // forecast.
                if (lines[i] == null) throw new IOException("Weather service: short answer");
            }
            return lines;
        } finally {
            // Runs on success and on every exception, releasing the connection.
            connection.disconnect();
        }
    }
}
