/*
 * Drives MMLConfigActivity under Robolectric and checks what the screen shows and what reaches the
 * watch. Watch config is seeded through WatchFaceConfig into the in-process data layer before the
 * screen opens. Messages the screen sends are delivered by Watch.deliverMessages, after which
 * Watch.configItem shows their effect. Tests control the device through Robolectric shadows:
 * granted permissions, location providers, the active network, resolvable intents and the main
 * looper's clock, which must be idled before posted work runs.
 */
package com.quavirex.mechaniclite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** The phone config screen. */
@RunWith(RobolectricTestRunner.class)
public class PhoneConfigTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by each test that opens the screen; the helpers read it, so they work only after an
     * open.
     */
    private MMLConfigActivity phone;

    @Before
    public void noTour() {
        // Runs before each test so the tour's started intent never sits ahead of the ones a test
        // reads.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("mml_tour_startup", false).commit();
    }

    /**
     * Shared with CompanionTest. A null peer id leaves the extra out, which the screen treats as
     * no connected watch. setup() runs create, start and resume, and the idle then runs the work
     * they posted.
     */
    static MMLConfigActivity open(String peerId) {
        Intent intent = new Intent();
        if (peerId != null) intent.putExtra("android.support.wearable.watchface.extra.PEER_ID", peerId);
        MMLConfigActivity phone = Robolectric.buildActivity(MMLConfigActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return phone;
    }

    private int visibility(int id) {
        return phone.findViewById(id).getVisibility();
    }

    private void select(int itemId) {
        ((NavigationView) phone.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        // Idles so that work posted by the menu handler has run before the test checks the panels.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network when online, and null when offline, which
        // ReportSender.getConnectionStatus reports as 0.
        NetworkInfo network = online ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(manager).setActiveNetworkInfo(network);
    }

    @Test
    public void opensWithTheWatchConfig() {
        // BASE 2, colour index 3, HANDS 1. updateConfig turns index 3 into the colour of entry 3,
        // so the colour spinner below shows 3 only if the screen maps the colour back to its
        // index.
        Watch.setConfig(2, 3, 1);
        DataMap more = new DataMap();
        more.putInt("SECSWEEP", 1);
        more.putInt("WEATHER_SHOW", 1);
        // Uses the same layout that ReportSender.getForecast returns: status, place as
        // name|region:lat/lon, the day's fields, then the terminator.
        more.putStringArray("WEATHER_FORECAST", new String[] { "1", "Oslo|NO:59.91/10.75", "1700000000|59.91|10.75|Light snow|86|*|-3.5", "-" });
        // Merges into the static config, so the item now holds these keys as well as the three
        // from setConfig.
        WatchFaceConfig.updateConfig(Watch.client(), more);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("weather_show", true).commit();

        phone = open("watch-1");
        assertEquals(2, ((Spinner) phone.findViewById(R.id.basetype)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) phone.findViewById(R.id.handstype)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) phone.findViewById(R.id.shandcolor)).getSelectedItemPosition());
        CheckBox sweep = phone.findViewById(R.id.continuous_sweep);
        // SECSWEEP 1 shows as a checked box.
        assertTrue(sweep.isChecked() && sweep.isEnabled() && phone.weatherShowCheckBox.isEnabled());
        // The place line is shown as "name, region", without the coordinates after the colon.
        assertEquals("Oslo, NO", ((TextView) phone.findViewById(R.id.tvCoordinates)).getText().toString());
        assertTrue(phone.versionText.getText().toString().startsWith("Version 1.0"));
        assertTrue(((DrawerLayout) phone.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        // Opening logs at least once under the Tracker tag.
        assertFalse(ShadowLog.getLogsForTag("Tracker").isEmpty());
    }

    @Test
    public void withoutPeerIdShowsNotConnectedAndSendsNothing() {
        phone = open(null);
        // A missing peer id brings up a dialog whose message is the not-connected title.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(phone.getString(R.string.title_no_connected), shadowOf(dialog).getMessage().toString());
        ((CheckBox) phone.findViewById(R.id.continuous_sweep)).setChecked(true);
        ((Spinner) phone.findViewById(R.id.basetype)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Control changes made without a peer start no message delivery.
        assertEquals(0, Watch.deliverMessages());
    }

    @Test
    public void weatherCheckboxShowsTheHintForEachMissingNeed() {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        phone = open("watch-1");
        CheckBox weather = phone.weatherShowCheckBox;

        // No permission has been granted yet, so the click is refused. The box stays unchecked,
        // the permissions hint shows, the preference stays false and the watch item gets
        // WEATHER_SHOW 0.
        weather.performClick();
        assertFalse(weather.isChecked());
        assertEquals(View.VISIBLE, visibility(R.id.pnlLocPermissions));
        assertEquals(View.GONE, visibility(R.id.pnlWeatherData));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("weather_show", true));
        Watch.deliverMessages();
        assertEquals(0, Watch.configItem().getInt("WEATHER_SHOW"));

        // With permission granted but both providers off, the next click shows the
        // location-settings hint instead.
        shadowOf(phone.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        weather.performClick();
        assertEquals(View.VISIBLE, visibility(R.id.pnlLocSettings));
        assertEquals(View.GONE, visibility(R.id.pnlWeatherDefineLoc));
        // Clicking again with nothing changed hides the hint.
        weather.performClick();
        assertEquals(View.GONE, visibility(R.id.pnlLocSettings));

        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS on but no network, the connections hint replaces the location-settings hint.
        setOnline(false);
        weather.performClick();
        assertEquals(View.VISIBLE, visibility(R.id.pnlSetConnections));
        assertEquals(View.GONE, visibility(R.id.pnlLocSettings));
        weather.performClick();

        setOnline(true);
        // Drains the messages queued by the earlier clicks before the successful one.
        Watch.deliverMessages();
        // With all three needs met, the define-location panel shows, the preference turns true and
        // the watch item gets WEATHER_SHOW 1.
        weather.performClick();
        assertEquals(View.VISIBLE, visibility(R.id.pnlWeatherDefineLoc));
        assertEquals(View.GONE, visibility(R.id.pnlSetConnections));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("weather_show", false));
        Watch.deliverMessages();
        assertEquals(1, Watch.configItem().getInt("WEATHER_SHOW"));

        // The permission button opens this app's details page in system settings, addressed by its
        // package URI.
        phone.findViewById(R.id.btnOpenPermisLocation).performClick();
        Intent settings = shadowOf(phone).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.quavirex.mechaniclite", settings.getDataString());
    }

    @Test
    public void updatedAgoRefreshesOnceAMinuteWhileStarted() {
        // Opened without a peer id; only the refresh timer of tvUpdatedAgo matters here.
        ActivityController<MMLConfigActivity> screen = Robolectric.buildActivity(MMLConfigActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // An array, so the anonymous watcher can increment a counter that the test reads.
        final int[] updates = { 0 };
        ((TextView) screen.get().findViewById(R.id.tvUpdatedAgo)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updates[0]++;
            }
        });
        // One minute of main-looper time produces exactly one text change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(1, updates[0]);
        screen.pause().stop();
        // While the activity is stopped, two more minutes add no change, so the timer runs only
        // between start and stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(1, updates[0]);
        screen.restart();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // One change before the stop, one right at the restart and one more after a minute gives
        // 3.
        assertEquals(3, updates[0]);
    }

    @Test
    public void drawerItemsSwitchPanelsAndOpenTheStore() {
        phone = open("watch-1");
        // This item swaps the controls panel for the other-version panel.
        select(R.id.get_inter_version);
        assertEquals(View.VISIBLE, visibility(R.id.pnlInterVersion));
        assertEquals(View.GONE, visibility(R.id.pnlControls));
        // The store intent uses the market scheme with the other app's package.
        phone.findViewById(R.id.btnGoToInter).performClick();
        assertEquals("market://details?id=com.quavirex.mechanic", shadowOf(phone).getNextStartedActivity().getDataString());
        phone.findViewById(R.id.btnOpenWeb).performClick();
        assertEquals("https://watchfaces.example/", shadowOf(phone).getNextStartedActivity().getDataString());

        // Online, the all-watch-faces item shows the online panel and loads the list found under
        // the default service URL.
        setOnline(true);
        select(R.id.all_our_wf);
        assertEquals(View.VISIBLE, visibility(R.id.pnlOnline));
        assertEquals("https://watchfaces.example/wserv/compactlist/",
                shadowOf((WebView) phone.findViewById(R.id.webView)).getLastLoadedUrl());
        // Offline, the same item shows a connection dialog and leaves the controls panel visible.
        setOnline(false);
        select(R.id.all_our_wf);
        assertEquals("Check on-line connection.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.VISIBLE, visibility(R.id.pnlControls));
        assertEquals(View.GONE, visibility(R.id.pnlOnline));

        select(R.id.get_inter_version);
        // The info item brings the controls panel back from another panel.
        select(R.id.nav_info);
        assertEquals(View.VISIBLE, visibility(R.id.pnlControls));

        // Activity checks are still off, so the market intent is simply recorded.
        select(R.id.nav_rate);
        assertEquals("market://details?id=com.quavirex.mechaniclite", shadowOf(phone).getNextStartedActivity().getDataString());
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.quavirex.mechaniclite");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        // From here on, starting an intent that nothing resolves throws. The market intent
        // therefore fails, and the screen falls back to the web store page that the fake browser
        // above handles.
        shadowOf(phone.getApplication()).checkActivities(true);
        select(R.id.nav_rate);
        assertEquals(web, shadowOf(phone).getNextStartedActivity().getData());
    }

    @Test
    public void backClosesTheDrawerFirst() {
        phone = open("watch-1");
        DrawerLayout drawer = phone.findViewById(R.id.drawer_layout);
        // The first back only starts closing the open drawer.
        phone.onBackPressed();
        View decor = phone.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // The close is animated, so up to 100 frames of 16 ms are advanced and drawn until the
        // drawer is no longer visible.
        for (int i = 0; i < 100 && drawer.isDrawerVisible(GravityCompat.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(phone.isFinishing());
        // Once the drawer is closed, back finishes the activity.
        phone.onBackPressed();
        assertTrue(phone.isFinishing());
    }
}
