/*
 * Lets the user configure a watch face running on a paired wearable, and fetches and shows weather
 * for it. onCreate reads the peer node id from the launching intent, wires the views and builds a
 * GoogleApiClient that onStart connects. onConnected then requests the data item the watch
 * publishes; onResult passes it to applyConfig, which updates local state, and to loadConfig,
 * which fills the controls, attaches their listeners and enables the checkboxes. Every later
 * change is sent back as a one-key DataMap message on the same path. Weather results arrive
 * through updateWeatherData, which saves them to SharedPreferences, shows them and forwards them
 * to the watch. A handler refreshes the "updated ago" text once a minute between onStart and
 * onStop.
 */
package com.quavirex.mechaniclite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.quavirex.mechaniclite.weather.AppState;
import com.quavirex.mechaniclite.weather.LocationStatus;
import com.quavirex.mechaniclite.weather.ReportSender;
import com.quavirex.mechaniclite.weather.WeatherFragment;

import instantcoffee.Tracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

/**
 * Implements the navigation, connection and data-item result callbacks itself, so the same
 * instance is handed to the API client builder and to the getDataItem result.
 */
public class MMLConfigActivity extends AppCompatActivity
        implements
        NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<DataApi.DataItemResult> {

    /**
     * One instance shared by every user of this class, created when the class is loaded.
     */
    public static AppState appState = new AppState();

    private GoogleApiClient apiClient;
    private DrawerLayout drawerLayout;
    private CheckBox continuousSweepCheckBox;
    /**
     * Comes from the watch-face intent extra and is null when the activity is launched without it;
     * applyConfig, sendIntSetting, sendArraySetting and onConnected all check it first, so nothing
     * is read from or sent to a watch while it is null.
     */
    private String peerId;

    /**
     * Replaced as a whole when the watch config contains a non-null AR_SETUP array.
     */
    private String[] arSetup = new String[] { "", "0", "", "3", "4", "5", "6", "7", "8", "1" };
    private int pageIndex = 0;
    /**
     * Slot 0 is a status flag ("1" means data, "-1" none), slot 1 holds location info read as
     * "part|part:rest", slot 2 holds '|' separated day data and slot 3 holds "coord/coord/unit".
     * With the initial "-" entries, showWeatherForecast fails to split slot 1 into two parts and
     * hides the panel, and getUpdatedAgo returns an empty string.
     */
    private String[] weatherForecast = new String[] { "-", "-", "-", "-" };
    /**
     * Starts from the saved preference in onCreate and is overwritten by WEATHER_SHOW from the
     * watch config.
     */
    private boolean weatherShow = false;
    /**
     * Loaded in onCreate and kept current by prefsChangeListener; it sets the unit letter in new
     * forecasts and the degree sign shown beside the temperature.
     */
    private boolean useCelsius = true;
    private LinearLayout weatherPanel, locSettingsPanel, locPermissionsPanel, setConnectionsPanel, weatherDataPanel, weatherHelpPanel, defineLocPanel;
    private LocationStatus locationStatus;
    private ReportSender webClient;
    private WebView webView;
    public CheckBox weatherShowCheckBox;
    private String localLanguage;
    private SharedPreferences prefs;
    /**
     * Registered only when the preferences screen is opened from the drawer; the field keeps a
     * strong reference because SharedPreferences holds registered listeners only weakly.
     */
    SharedPreferences.OnSharedPreferenceChangeListener  prefsChangeListener;
    private SharedPreferences.Editor prefsEditor;
    private LinearLayout controlsPanel, interVersionPanel, onlinePanel;
    TextView versionText;
    TextView optionsLabel;
    private static ImageButton goToInterButton;

    /**
     * Counts minute ticks of updateHandler, shared by all instances because it is static.
     */
    private static int updateCount = 0;

    /**
     * Run on the background thread started at the end of onCreate so the tour check happens off
     * the creation path.
     */
    private class TourRunnable implements Runnable {
        @Override
        public void run () {
            startTour();
        }
    };
    private Runnable tourRunnable = new TourRunnable();

    /**
     * The default colour comes from a string resource and is overridden by the int stored under
     * key. The spinner index is found by parsing each entry of color_array_eng and comparing ints,
     * so a stored value equal to the parse of entry 2 selects position 2. When nothing matches,
     * the selection stays as it was. The loop bound uses color_array, so both arrays are expected
     * to have the same length.
     */
    private void setColorSpinner (int spId, String key, DataMap config, int defClr) {
        int spClr = Color.parseColor (getString (defClr));
        if (config != null) spClr = config.getInt(key, spClr);
        Spinner sp = findViewById(spId);
        String[] ar = getResources ().getStringArray (R.array.color_array);
        String[] arClrs = getResources ().getStringArray (R.array.color_array_eng);
        for (int i = 0; i < ar.length; i++) {
            int clr = Color.parseColor (arClrs [i]);
            if (clr == spClr) {
                sp.setSelection (i);
                return;
            }
        }
    }

    /**
     * A stored 1 checks the box and any other value unchecks it; setChecked fires the listener
     * attached in onCreate when the state actually changes, so loading a config can itself send a
     * setting back.
     */
    private void setCheckBoxValue (int cbId, String key, DataMap config, int defValue) {
        int val = defValue;
        if (config != null) val = config.getInt (key, val);
        CheckBox cb = findViewById (cbId);
        cb.setChecked (val == 1);
    }

    /**
     * The stored int is used directly as the spinner position, matching what setSpinnerListener
     * sends for non-colour spinners.
     */
    private void setSpinnerValue (int spId, String key, DataMap config, int defValue) {
        int val = defValue;
        if (config != null) val = config.getInt (key, val);
        Spinner sp = findViewById (spId);
        sp.setSelection (val);
    }

    /**
     * For type "color" it sends the parsed colour int of the selected color_array_eng entry, which
     * setColorSpinner maps back to a position; for any other type it sends the raw position.
     */
    private void setSpinnerListener (int spId, final String key, final String type) {
        Spinner sp = findViewById (spId);
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String[] arClrs = getResources ().getStringArray (R.array.color_array_eng);
                if (type.equals ("color")) {
                    int selClr = Color.parseColor (arClrs [position]);
                    sendIntSetting (key, selClr);
                } else {
                    sendIntSetting (key, position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Appends "?id=" plus this app's package name to the given store URI. NO_HISTORY keeps the
     * store page off the back stack, and NEW_DOCUMENT with MULTIPLE_TASK opens it in a separate
     * task each time.
     */
    private Intent buildViewIntent (String uri) {
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format("%s?id=%s", uri, getPackageName())));
        i.addFlags (Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return i;
    }

    /**
     * Does nothing without a peer. The forecast is displayed only if weatherShow is already true
     * when the WEATHER_FORECAST key is visited in the loop and its slot 0 is "1". Keys it does not
     * recognise are ignored.
     */
    private void applyConfig (DataMap config) {
        if (peerId == null) return;
        if (config != null) {
            Set<String> keys = config.keySet ();
            for (String key : keys) {
                if (key.equals ("AR_SETUP")) {
                    if (config.getStringArray ("AR_SETUP") != null)
                        arSetup = config.getStringArray ("AR_SETUP");
                } else if (key.equals ("WEATHER_SHOW")) {
                    weatherShow = config.getInt("WEATHER_SHOW") == 1;
                } else if (key.equals("WEATHER_FORECAST")) {
                    if (config.getStringArray("WEATHER_FORECAST") != null) {
                        weatherForecast = config.getStringArray("WEATHER_FORECAST");
                        if (weatherShow && weatherForecast[0].equals ("1")) showWeatherForecast ();
                    }
                }
            }
        }

    }

    /**
     * With a null config every control falls back to its default: index 0 for base and hands,
     * yellow for the second hand, and both checkboxes off. Listeners are attached after the values
     * are set. The checkboxes disabled in onCreate are enabled only here, so they stay disabled
     * until the watch has answered.
     */
    private void loadConfig (DataMap config) {

        setSpinnerValue (R.id.basetype, "BASE", config, 0);
        setColorSpinner (R.id.shandcolor, "SHAND_CLR", config, R.string.color_yellow_eng);
        setCheckBoxValue (R.id.continuous_sweep, "SECSWEEP", config, 0);
        setSpinnerValue (R.id.handstype, "HANDS", config, 0);
        setCheckBoxValue (R.id.cbWeatherShow, "WEATHER_SHOW", config, 0);

        setSpinnerListener (R.id.basetype, "BASE", "base");
        setSpinnerListener (R.id.shandcolor, "SHAND_CLR", "color");
        setSpinnerListener (R.id.handstype, "HANDS", "hands");

        enableControls ();
    }

    @Override
    public void onConnectionSuspended (int i) {
    }

    @Override
    public void onConnected (Bundle bundle) {
        if (peerId != null) {
            Uri.Builder builder = new Uri.Builder ();
            Uri uri = builder.scheme ("wear").path ("/mml/mechaniclite").authority(peerId).build ();
            Wearable.DataApi.getDataItem (apiClient, uri).setResultCallback (this);
        } else showNoConnectionDialog ();
    }

    @Override
    public void onConnectionFailed (ConnectionResult connectionResult) {
    }

    /**
     * A failed status or a missing item both lead to a null config, which applyConfig ignores and
     * loadConfig turns into defaults.
     */
    @Override
    public void onResult (DataApi.DataItemResult dataItemResult) {
        DataMap config;
        if (dataItemResult.getStatus ().isSuccess () && dataItemResult.getDataItem () != null) {
            DataItem dataItem = dataItemResult.getDataItem ();
            DataMapItem dataMapItem = DataMapItem.fromDataItem (dataItem);
            config = dataMapItem.getDataMap ();
        } else config = null;
        applyConfig (config);
        loadConfig (config);
    }

    /**
     * Serialises a DataMap holding one key to bytes and sends it as a message to the peer on the
     * watch face path; the send result is not checked.
     */
    private void sendIntSetting (String key, int value) {
        if (peerId == null) return;
        DataMap setIntValue = new DataMap ();
        setIntValue.putInt (key, value);
        byte[] rawData = setIntValue.toByteArray ();
        Wearable.MessageApi.sendMessage (apiClient, peerId, "/mml/mechaniclite", rawData);
    }

    /**
     * Same as sendIntSetting but carries a string array, used for the forecast.
     */
    private void sendArraySetting (String key, String[] value) {
        if (peerId == null) return;
        DataMap setArrayValue = new DataMap ();
        setArrayValue.putStringArray (key, value);
        byte[] rawData = setArrayValue.toByteArray ();
        Wearable.MessageApi.sendMessage (apiClient, peerId, "/mml/mechaniclite", rawData);
    }

    /**
     * Info, the other-version page and the online list map to panels 0, 1 and 2; rate,
     * preferences, help and privacy open other screens. Help and privacy return before the drawer
     * is closed.
     */
    @Override
    public boolean onNavigationItemSelected (@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int itm = 0;
        boolean showPnl = false;
        int id = item.getItemId ();

        if (id == R.id.nav_info) {
            itm = 0;
            showPnl = true;
        } else if (id == R.id.get_inter_version) {
            itm = 1;
            showPnl = true;
        } else if (id == R.id.all_our_wf) {
            itm = 2;
            showPnl = true;
        } else if (id == R.id.nav_rate) {
            openStore ();
        } else if (id == R.id.nav_prefs) {
            startActivity(new Intent (this, MMLPreferencesActivity.class));
            // Registering here lets a unit change made on the preferences screen update
            // useCelsius.
            prefs.registerOnSharedPreferenceChangeListener (prefsChangeListener);
        } else if (id == R.id.nav_help) {
            Intent showWebPage = new Intent (this, OnlineActivity.class);
            if (localLanguage != null) {
                showWebPage.putExtra ("LocalLanguage", localLanguage);
            }
            showWebPage.putExtra ("WebsitePage", "help");
            this.startActivity (showWebPage);
            return true;
        } else if (id == R.id.nav_privacy) {
            Intent showWebPage = new Intent (this, OnlineActivity.class);
            if (localLanguage != null) {
                showWebPage.putExtra ("LocalLanguage", localLanguage);
            }
            showWebPage.putExtra ("WebsitePage", "privacy");
            this.startActivity (showWebPage);
            return true;
        }

        if (showPnl) showPanel (itm);
        DrawerLayout drawer = findViewById (R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Called once the watch config has been loaded, undoing the disabling done in onCreate.
     */
    private void enableControls () {
        continuousSweepCheckBox.setEnabled (true);
        weatherShowCheckBox.setEnabled (true);
    }

    /**
     * Shared by both checkboxes and told apart by view id. For the weather box, three checks
     * (location service, permission, network) each count one pass or show their own help panel and
     * hide the define-location panel. Only three passes show that panel for sure; for example,
     * location on, permission granted and no network gives a count of 2, so the connections panel
     * shows and define-location stays hidden. The final state is saved to prefs and sent to the
     * watch.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener () {
        @Override
        public void onCheckedChanged (CompoundButton buttonView,
                                      boolean isChecked) {
            if (buttonView.getId () == continuousSweepCheckBox.getId ()) {
                sendIntSetting ("SECSWEEP", isChecked ? 1 : 0);
            } else if (buttonView.getId () == weatherShowCheckBox.getId ()) {
                if (isChecked) {
                    // Shown early here, but any failing check below hides it again.
                    if (locationStatus.canDefineLocation())
                        defineLocPanel.setVisibility (View.VISIBLE);

                    int chkCount = 0;
                    if (locationStatus.isLocationEnabled()) {
                        locSettingsPanel.setVisibility(View.GONE);
                        chkCount++;
                    } else {
                        locSettingsPanel.setVisibility(View.VISIBLE);
                        defineLocPanel.setVisibility(View.GONE);
                    }

                    if (locationStatus.hasLocationPermission()) {
                        locPermissionsPanel.setVisibility(View.GONE);
                        chkCount++;
                    } else {
                        // Unchecking here calls this listener again at once, with isChecked false,
                        // and the rest of this pass stores and sends false too.
                        weatherShowCheckBox.setChecked(false);
                        isChecked = false;
                        locPermissionsPanel.setVisibility(View.VISIBLE);
                        defineLocPanel.setVisibility(View.GONE);
                    }

                    if (locationStatus.isNetworkConnected()) {
                        setConnectionsPanel.setVisibility(View.GONE);
                        chkCount++;
                    } else {
                        setConnectionsPanel.setVisibility(View.VISIBLE);
                        defineLocPanel.setVisibility(View.GONE);
                    }

                    if (chkCount == 3) defineLocPanel.setVisibility (View.VISIBLE);
                    weatherDataPanel.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                } else {
                    defineLocPanel.setVisibility (View.GONE);
                    weatherHelpPanel.setVisibility (View.GONE);
                    locSettingsPanel.setVisibility (View.GONE);
                    locPermissionsPanel.setVisibility (View.GONE);
                    setConnectionsPanel.setVisibility (View.GONE);
                    weatherDataPanel.setVisibility(View.GONE);
                }
                prefsEditor.putBoolean("weather_show", isChecked);
                prefsEditor.commit();
                sendIntSetting("WEATHER_SHOW", isChecked ? 1 : 0);
            }
        }
    };

    /**
     * locationData slots 0 and 1 are coordinates, stored as "a:b", slot 3 is a date and slot 4 a
     * millisecond timestamp later read by getUpdatedAgo; "-" in slot 0 means no location. The
     * forecast is first reset to a no-data array, so with a null forecastData nothing is shown or
     * sent. Otherwise the caller's array is adopted, and its slot 3 is overwritten in place, e.g.
     * coordinates 48.1 and 11.5 in Celsius give "48.1/11.5/C".
     */
    public void updateWeatherData (String[] locationData, String[] forecastData) {
        weatherForecast = new String[] { "-1", "-", "-", "-:-" };
        if ((locationData.length != 0) &&
            (locationData != null) && (!locationData[0].equals ("-"))) {
            prefsEditor.putString("weather_location_coords", locationData[0] + ":" + locationData[1]);
            prefsEditor.putString(
                    "weather_update_date", locationData[3]);
            prefsEditor.putString("weather_update_timestamp", locationData[4]);
            prefsEditor.commit();
        }
        if ((forecastData != null) && (!forecastData[0].equals ("-1"))) {
            // The city name is the first two '|' parts of the text before the first ':' in slot 1,
            // saved as "A, B".
            String[] infoParts = forecastData[1].split("\\:");
            String[] gpsParts = infoParts[0].split("\\|");
            prefsEditor.putString(
                    "weather_location_cityname",
                    gpsParts[0] + ", " + gpsParts[1]);
            prefsEditor.commit();
        }
        if (forecastData != null) {
            weatherForecast = forecastData;
            if ((locationData.length != 0) &&
                    (locationData != null) &&
                    (!locationData[0].equals ("-"))) {
                weatherForecast[3] = locationData[0] + "/" + locationData[1] + "/" +
                        (useCelsius ? "C" : "F");
            }
            showWeatherForecast ();
            sendArraySetting("WEATHER_FORECAST", weatherForecast);
        }
    }

    /**
     * Refuses only when the location service is off and no coordinates were saved before ("-:-" is
     * the default); otherwise the fragment gets the unit, the saved coordinates and whether live
     * location is available.
     */
    public void showWeatherDialog() {
        boolean isLocationEnabled = isLocationEnabled (this);
        String prevLoc = prefs.getString(
                "weather_location_coords", "-:-");
        if ((!isLocationEnabled) && (prevLoc.equals ("-:-"))) {
            showInfoDialog("Please, enable Location Service.");
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        WeatherFragment weatherDialog = new WeatherFragment ();
        Bundle arguments = new Bundle ();
        arguments.putString("WeatherMetrics", useCelsius ? "C" : "F");
        arguments.putString("WeatherSavedLoctn", prevLoc);
        arguments.putBoolean("LocationServiceEnabled", isLocationEnabled);
        weatherDialog.setArguments(arguments);
        weatherDialog.show(fm, "Get Weather Information");
    }

    /**
     * Opens the system details page for this package, where the location permission can be
     * granted; NEW_TASK is set because the page is started as a separate task.
     */
    private void openAppSettings (Activity activity) {
        if (activity == null) return;
        Intent intent = new Intent ();
        intent.setAction (android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory ("android.intent.category.DEFAULT");
        intent.setData (Uri.parse("package:" + activity.getPackageName()));
        intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags (Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags (Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity (intent);
    }

    /**
     * Tries the store app's market scheme first; when no app can handle it, the https store page
     * is opened in a browser instead.
     */
    private void openStore () {
        try {
            startActivity (buildViewIntent ("market://details"));
        } catch (ActivityNotFoundException e) {
            startActivity (buildViewIntent ("https://play.google.com/store/apps/details"));
        }
    }

    /**
     * Shows the tour while the startup preference is true, its default; this method never changes
     * it.
     */
    private void startTour () {
        if (prefs.getBoolean ("mml_tour_startup", true)) {
            Intent showTour = new Intent (this, TourActivity.class);
            startActivity(showTour);
        }
    }

    /**
     * Hides the four top-level panels so that showPanel leaves exactly the chosen one visible.
     */
    private void hidePanels () {
        controlsPanel.setVisibility (View.GONE);
        interVersionPanel.setVisibility (View.GONE);
        onlinePanel.setVisibility (View.GONE);
        weatherPanel.setVisibility (View.GONE);
    }

    /**
     * A connection status of 0 shows an error and falls back to the controls panel instead of
     * loading the list page.
     */
    private void showOnlinePanel () {
        if (ReportSender.getConnectionStatus (this) == 0) {
            showConnectionError ();
            showPanel (0);
        } else {
            onlinePanel.setVisibility (View.VISIBLE);
            webView.loadUrl("https://watchfaces.example/wserv/compactlist/");
        }
    }

    /**
     * Case 3 refreshes the location status before reading it. A missing permission unchecks the
     * weather box, which through the checkbox listener also saves and sends "off".
     */
    private void showPanel (int pnlNo) {
        hidePanels ();
        switch (pnlNo) {
            case 0:
                controlsPanel.setVisibility (View.VISIBLE);
                break;
            case 1:
                interVersionPanel.setVisibility (View.VISIBLE);
                break;
            case 2:
                showOnlinePanel ();
                break;
            case 3:
                setOptionsTitle (getResources ().getString (R.string.config_weather));
                locationStatus.refresh();
                weatherPanel.setVisibility (View.VISIBLE);
                if (locationStatus.hasLocationPermission()) {
                    locPermissionsPanel.setVisibility (View.GONE);
                } else {
                    weatherShowCheckBox.setChecked(false);
                    locPermissionsPanel.setVisibility(View.VISIBLE);
                    defineLocPanel.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Prefixes the title with the configuration label, separated by " - ".
     */
    private void setOptionsTitle (String title) {
        optionsLabel.setText (
                getResources ().getString (R.string.digital_config_text) +
                " - " +
                title);
    }

    /**
     * Shown when the activity was started without a peer id. It cannot be cancelled; the OK button
     * dismisses it, which AlertDialog does by default after any button click.
     */
    private void showNoConnectionDialog () {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = getResources ().getString (R.string.title_no_connected);
        String ok = getResources ().getString (R.string.lbl_ok);
        builder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton (ok, new DialogInterface.OnClickListener () {
                    public void onClick (DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create ();
        alert.show ();
    }

    /**
     * Same non-cancellable OK dialog, used when the online list cannot be loaded.
     */
    private void showConnectionError () {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String ok = getResources ().getString (R.string.lbl_ok);
        builder
                .setMessage("Check on-line connection.")
                .setCancelable (false)
                .setPositiveButton (ok, new DialogInterface.OnClickListener () {
                    public void onClick (DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create ();
        alert.show ();
    }

    /**
     * A titled message with a neutral OK button that dismisses it.
     */
    private void showInfoDialog (String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder ( MMLConfigActivity.this).create ();
        alertDialog.setTitle (getResources ().getString (R.string.app_name) + " - Information");
        alertDialog.setMessage (msg);
        alertDialog.setButton (AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick (DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Back closes an open drawer first and only leaves the activity when the drawer is already
     * closed.
     */
    public void onBackPressed () {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen (GravityCompat.START)) {
            drawer.closeDrawer (GravityCompat.START);
        } else super.onBackPressed ();
    }

    public void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Each message rewrites the "updated ago" text and reposts itself 60000 ms later, so one
     * message keeps a one-minute loop going. All messages use what = 0, which removeMessages(0) in
     * onStart and onStop relies on.
     */
    private Handler updateHandler = new Handler () {
        public void handleMessage (Message msg) {
            super.handleMessage (msg);
            TextView txt = findViewById (R.id.tvUpdatedAgo);
            txt.setText (getUpdatedAgo ());
            updateCount++;
            this.sendEmptyMessageDelayed (0, 60000);
        }
    };

    /**
     * Any parsing failure, such as a slot with too few parts, lands in the catch and hides the
     * data panel. The location label is the first two '|' parts before the first ':' of slot 1.
     * Day parts 3, 5 and 6 are the description, icon glyph and temperature; the icon is drawn with
     * a font loaded from assets on each call. The degree sign follows the current useCelsius, not
     * the unit the forecast was fetched in.
     */
    private void showWeatherForecast () {
        Typeface weatherFont = Typeface.
                create (Typeface.createFromAsset (getAssets(), "MobilabsWeather-Regular.ttf"), Typeface.NORMAL);
        TextView locLabel = findViewById (R.id.tvCoordinates);
        TextView weatherAgo = findViewById (R.id.tvUpdatedAgo);
        TextView weatherIcon = findViewById (R.id.tvWeatherIcon);
        TextView weatherDesc = findViewById (R.id.tvWeatherDesc);
        TextView weatherTemp = findViewById (R.id.tvWeatherTemp);
        weatherIcon.setTypeface (weatherFont);
        weatherDataPanel.setVisibility (View.VISIBLE);

        try {
            if ((weatherForecast != null) && (!weatherForecast[0].equals("-1"))) {
                String weatherLocData = weatherForecast[1].split("\\:")[0];
                String[] wdParts = weatherLocData.split("\\|");
                locLabel.setText(wdParts[0] + (", ") + wdParts [1]);
                weatherAgo.setText (getUpdatedAgo ());

                if (!weatherForecast[2].equals("-")) {
                    String[] wfParts = weatherForecast[2].split("\\|");
                    weatherDesc.setText (wfParts[3]);
                    weatherIcon.setText (wfParts[5]);
                    weatherTemp.setText (wfParts[6] + (useCelsius ? "\u2103" : "\u2109"));
                } else {
                    weatherDesc.setText ("No day data.");
                }
            } else {
                weatherDataPanel.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            weatherDataPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Works only when slot 0 is "1" and slot 2 has at least three '|' parts, and measures elapsed
     * time from the saved preference timestamp in milliseconds. For example, 3780000 ms ago is
     * 3780 s, i.e. 63 minutes, giving minutes 63 % 60 = 3 and hours 63 / 60 = 1, and so "Updated a
     * 1 hour 3 minutes ago."; less than a minute gives "Updated a moment ago.", and a saved
     * timestamp of 0 gives an empty string.
     */
    private String getUpdatedAgo () {
        String updatedAgo = "";
        String[] wfParts;
        if (weatherForecast [0].equals ("1")) {
            wfParts = weatherForecast[2].split("\\|");
            if (wfParts.length < 3) return "";
            long deviceTimestamp = Long.parseLong(wfParts[0]),
                    sysTimerStart = Long.parseLong(prefs.getString("weather_update_timestamp", "0"));
            if (sysTimerStart != 0) {
                long curTickMsec = System.currentTimeMillis ();
                Long curTickSec = curTickMsec / 1000,
                        minutes = ((curTickSec - (sysTimerStart / 1000)) / 60) % 60,
                        hours = (((curTickSec - (sysTimerStart / 1000)) / 60) / 60);
                updatedAgo = "Updated a ";
                if (hours > 0)
                    updatedAgo = updatedAgo + hours + (hours > 1 ? " hours " : " hour ");
                if (minutes > 0)
                    updatedAgo = updatedAgo + minutes + (minutes > 1 ? " minutes " : " minute ");
                else {
                    if ((hours == 0) && (minutes == 0)) {
                        updatedAgo += "moment ";
                    }
                }
                updatedAgo += "ago.";
            }
        }
        return updatedAgo;
    }

    /**
     * Combines the package version name with a fixed millisecond timestamp formatted in the device
     * time zone; any failure leaves the text unchanged.
     */
    private void showVersionInfo () {
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pi.versionName;
            long dateTime = 1535675561791L;

            Date date = new Date (dateTime);
            SimpleDateFormat buildDate = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
            versionText.setText ("Version " + version + "\nDate: " + buildDate.format (date));
        } catch (Exception ex) {
            // silently ignore
        }
    }

    /**
     * Stops any running instance first so that the newly started one receives the current peer id
     * and language extras.
     */
    private void startPlayService () {
        // clean instance
        try {
            stopService (new Intent (MMLConfigActivity.this, MMLPlayService.class));
        } catch (Exception ex) {
            ex.printStackTrace ();
        }

        // now start new instance
        Intent playService = new Intent (MMLConfigActivity.this, MMLPlayService.class);
        playService.putExtra ("MMLPEERID", peerId);
        playService.putExtra ("MMLLOCAL", localLanguage);
        playService.setAction ("com.quavirex.mechaniclite.startforeground");
        startService (playService);
    }

    /**
     * Failures are swallowed so that tracking can never stop the activity from starting.
     */
    private void startTracking () {
        try {
            Tracker.start (this, "YOUR_APP_ID");
        } catch (Exception ex) {
        }
    }

    /**
     * The setting holds a comma-separated list of allowed providers; a null or empty list counts
     * as location off.
     */
    private static boolean isLocationEnabled (Context context) {
        String locationProviders = Settings.Secure.getString (
                context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        return !TextUtils.isEmpty(locationProviders);
    }

    /**
     * Checkboxes start disabled until the watch config arrives. The API client is only built here;
     * onStart connects it. Weather panels and listeners are set up before the first panel is
     * shown.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_main);

        optionsLabel = findViewById (R.id.lblOptions);
        controlsPanel = findViewById (R.id.pnlControls);
        interVersionPanel = findViewById (R.id.pnlInterVersion);
        onlinePanel = findViewById (R.id.pnlOnline);
        webView = findViewById (R.id.webView);
        webView.getSettings ().setJavaScriptEnabled (true);

        // The standard wearable watch-face extra naming the node to configure.
        peerId = getIntent ().
                getStringExtra ("android.support.wearable.watchface.extra.PEER_ID");

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit ();

        continuousSweepCheckBox = findViewById (R.id.continuous_sweep);
        // Disabled until loadConfig runs, so the user cannot send a setting before the current one
        // has been read.
        continuousSweepCheckBox.setEnabled (false);
        continuousSweepCheckBox.setOnCheckedChangeListener (checkedChangeListener);

        apiClient = new GoogleApiClient.Builder (this)
                .addConnectionCallbacks (this)
                .addOnConnectionFailedListener (this)
                .addApi (Wearable.API)
                .build ();

        Button openWeb = findViewById (R.id.btnOpenWeb);
        openWeb.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                Intent webIntent = new Intent (Intent.ACTION_VIEW,
                        Uri.parse("https://watchfaces.example/"));
                webIntent.addFlags (
                        Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity (webIntent);
            }
        });

        webClient = new ReportSender (this);
        webView = findViewById (R.id.webView);
        webView.getSettings ().setJavaScriptEnabled (true);

        controlsPanel = findViewById (R.id.pnlControls);
        onlinePanel = findViewById (R.id.pnlOnline);

        versionText = findViewById (R.id.txtVersionName);

        drawerLayout = findViewById (R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle (
                this,
                drawerLayout,
                null,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        assert drawerLayout != null;
        drawerLayout.addDrawerListener (toggle);
        toggle.syncState ();

        NavigationView navigationView = findViewById (R.id.nav_view);
        assert navigationView != null;
        navigationView.setNavigationItemSelectedListener (this);

        FloatingActionButton navExpander = findViewById (R.id.fab);
        navExpander.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                drawerLayout.openDrawer (GravityCompat.START);
            }
        });

        goToInterButton = findViewById (R.id.btnGoToInter);
        goToInterButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                openInterApp ();
            }
        });

        // Local defaults used until the watch config replaces them.
        weatherShow = prefs.getBoolean ("weather_show", false);
        useCelsius = prefs.getBoolean ("weatherUseCelsius", true);

        prefsChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                if (key.equals ("weatherUseCelsius")) {
                    useCelsius = MMLConfigActivity.this.prefs.getBoolean ("weatherUseCelsius", true);
                }
            }
        };

        webClient = new ReportSender ("https://watchfaces.example/wserv/", this);

        locationStatus = new LocationStatus (this);

        weatherPanel = findViewById (R.id.pnlWeather);
        setConnectionsPanel = findViewById (R.id.pnlSetConnections);
        weatherDataPanel = findViewById (R.id.pnlWeatherData);
        weatherHelpPanel = findViewById (R.id.pnlWeatherHelp);
        locSettingsPanel = findViewById (R.id.pnlLocSettings);
        locPermissionsPanel = findViewById (R.id.pnlLocPermissions);
        defineLocPanel = findViewById (R.id.pnlWeatherDefineLoc);
        weatherShowCheckBox = findViewById (R.id.cbWeatherShow);
        assert weatherShowCheckBox != null;
        // Also disabled until loadConfig, for the same reason as the sweep box.
        weatherShowCheckBox.setEnabled (false);
        weatherShowCheckBox.setOnCheckedChangeListener (checkedChangeListener);

        Button openPermisLocation = findViewById (R.id.btnOpenPermisLocation);
        openPermisLocation.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                // The view's context is this activity, so the cast gives openAppSettings the
                // activity that starts the settings screen.
                Activity activity = (Activity) v.getContext ();
                openAppSettings (activity);
            }
        });

        Button getWeather = findViewById (R.id.btnGetWeathere);
        getWeather.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                showWeatherDialog();
            }
        });

        // The activity always opens on the controls panel.
        hidePanels ();
        controlsPanel.setVisibility (View.VISIBLE);

        // Called on the main thread here, so runOnUiThread runs the service start at once instead
        // of queueing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startPlayService ();
            }
        });

        startTracking ();
        // Starts the minute loop; onStart replaces this message with its own.
        updateHandler.sendEmptyMessage (0);
        new Thread (null, tourRunnable, "Start Product Tour").start ();
    }

    /**
     * Opens the store page of the other app version; with no store app the exception is ignored
     * and nothing happens.
     */
    private void openInterApp () {
        try {
            Uri interVerAppURI = Uri.parse ("market://details?id=" + "com.quavirex.mechanic");
            Intent goToMarket = new Intent (Intent.ACTION_VIEW, interVerAppURI);
            goToMarket.addFlags (Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            startActivity (goToMarket);
        } catch (android.content.ActivityNotFoundException anfe) {

        }
    }

    @Override
    protected void onStart () {
        super.onStart ();
        // Connecting is asynchronous; the config request is made later in onConnected.
        apiClient.connect ();
        showVersionInfo ();
        // One refresh chain at a time: the one queued in onCreate is replaced, and onStop ends it.
        updateHandler.removeMessages (0);
        updateHandler.sendEmptyMessage (0);
        // The drawer is opened on every start, not only the first.
        drawerLayout.openDrawer (GravityCompat.START);
    }

    @Override
    protected void onStop () {
        // Disconnects only a connected client, then ends the minute loop so no tick runs while the
        // activity is stopped.
        if (apiClient != null && apiClient.isConnected ()) {
            apiClient.disconnect ();
        }
        updateHandler.removeMessages (0);
        super.onStop ();
    }
}
