/*
 * Shows a waiting message while it fetches the weather once per creation. onCreate resolves the
 * coordinates on the UI thread from its arguments and starts a background thread that calls
 * ReportSender.getForecast. The outcome is posted back to the main looper, where deliver() either
 * passes it to the hosting MMLConfigActivity or shows a failure toast, and then dismisses the
 * dialog. The host must be an MMLConfigActivity, because deliver casts to it.
 */
package com.quavirex.mechaniclite.weather;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavirex.mechaniclite.MMLConfigActivity;
import com.quavirex.mechaniclite.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Gets the weather: takes the location (the device's last known one when the location service is
 * on, else the saved "lat:lon"), asks the weather service for the forecast off the UI thread and
 * hands both to MMLConfigActivity.updateWeatherData.
 */
public class WeatherFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getContext());
        text.setPadding(48, 48, 48, 48);
        text.setText(R.string.weather_getting);
        return text;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Arguments are required: WeatherMetrics is the unit sent to the service,
        // LocationServiceEnabled decides whether a device fix is tried, and WeatherSavedLoctn is
        // the fallback.
        final String unit = arguments.getString("WeatherMetrics");
        final String[] locationData = getLocationData(arguments.getBoolean("LocationServiceEnabled"),
                arguments.getString("WeatherSavedLoctn"));
        final ReportSender sender = new ReportSender(getContext());
        // The worker thread must not touch views or the activity, so the result comes back through
        // this handler.
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] forecast;
                try {
                    forecast = sender.getForecast(locationData[0], locationData[1], unit);
                } catch (IOException e) {
                    // Any network or service failure becomes a null forecast, which deliver turns
                    // into the failure toast.
                    forecast = null;
                }
                final String[] forecastData = forecast;
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(locationData, forecastData);
                    }
                });
            }
        }, "Get weather").start();
    }

    private void deliver(String[] locationData, String[] forecastData) {
        MMLConfigActivity activity = (MMLConfigActivity) getActivity();
        // The fragment may already be detached when the thread finishes; in that case the result
        // is dropped.
        if (activity == null) return;
        if (forecastData == null) {
            Toast.makeText(activity, R.string.weather_failed, Toast.LENGTH_LONG).show();
        } else {
            activity.updateWeatherData(locationData, forecastData);
        }
        // Allows state loss because the post can arrive after the activity has saved its state,
        // when a plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    /** [0] latitude, [1] longitude, [2] where they came from, [3] update date, [4] update time in ms. */
    private String[] getLocationData(boolean locationServiceEnabled, String savedLocation) {
        Location fix = null;
        if (locationServiceEnabled) {
            LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            try {
                fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // GPS is preferred; the network provider is asked only when GPS has no last fix.
                if (fix == null) fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } catch (SecurityException e) {
                fix = null;
            }
        }
        String[] coordinates = fix != null
                ? new String[] { String.valueOf(fix.getLatitude()), String.valueOf(fix.getLongitude()) }
                : savedLocation.split(":");
        long now = System.currentTimeMillis();
        // The source is the fix's provider name or "saved". The date is formatted in the device's
        // default time zone and locale.
        return new String[] { coordinates[0], coordinates[1], fix != null ? fix.getProvider() : "saved",
                new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now)), String.valueOf(now) };
    }
}
