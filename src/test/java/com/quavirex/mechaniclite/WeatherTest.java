/*
 * Runs the phone screen's weather lookup end to end against a local WeatherServer that is started
 * before each test and stopped after it. getWeatherAt() puts a GPS fix in the shadow
 * LocationManager, presses the weather button and polls the main looper until the "Get Weather
 * Information" fragment is gone, so results can be read right after it returns. The first test
 * checks the text shown, the saved coordinates and the forecast sent to the watch. It then unticks
 * the Celsius preference and checks a second place in Fahrenheit. The second test checks that
 * location switched off, or a stopped server, leaves the screen and preferences untouched.
 */
package com.quavirex.mechaniclite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import weatherservice.WeatherServer;

/** The weather, with the weather service stand-in, and the unit preference. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private WeatherServer server;
    private MMLConfigActivity phone;

    @Before
    public void startService() throws Exception {
        // The places file path is relative to the working directory, so the tests must run from
        // the project root.
        server = new WeatherServer("stubs/weatherservice/places.txt");
        // The server's port is chosen anew for each test, so its URL is stored before either test
        // opens the screen.
        prefs.edit().putString("weather_service_url", server.getUrl()).putBoolean("mml_tour_startup", false).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopService() {
        server.stop();
    }

    private String text(int id) {
        return ((TextView) phone.findViewById(id)).getText().toString();
    }

    private void getWeatherAt(double latitude, double longitude) throws InterruptedException {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        phone.findViewById(R.id.btnGetWeathere).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits up to 500 rounds of 10 ms, about 5 s, while the "Get Weather Information" fragment
        // is attached. It idles the main looper each round so work posted by the request can run;
        // if the fragment never goes, the assertions simply run after the wait.
        for (int i = 0; i < 500 && phone.getSupportFragmentManager().findFragmentByTag("Get Weather Information") != null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void forecastOfTwoPlacesInCelsiusThenFahrenheit() throws Exception {
        phone = PhoneConfigTest.open("watch-1");
        getWeatherAt(59.9, 10.7);
        assertEquals("Oslo, NO", text(R.id.tvCoordinates));
        assertEquals("Light snow", text(R.id.tvWeatherDesc));
        assertEquals("-3.5\u2103", text(R.id.tvWeatherTemp));
        assertEquals("\u2744", text(R.id.tvWeatherIcon));
        assertEquals("Updated a moment ago.", text(R.id.tvUpdatedAgo));
        // Saved as "lat:lon" from the fix, here 59.9 and 10.7.
        assertEquals("59.9:10.7", prefs.getString("weather_location_coords", ""));
        Watch.deliverMessages();
        assertEquals("59.9/10.7/C", Watch.configItem().getStringArray("WEATHER_FORECAST")[3]);

        ((NavigationView) phone.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_prefs, 0);
        Intent preferences = shadowOf(phone).getNextStartedActivity();
        MMLPreferencesActivity screen = Robolectric.buildActivity(MMLPreferencesActivity.class, preferences).setup().get();
        ((CheckBoxPreference) screen.findPreference("weatherUseCelsius")).setChecked(false);

        getWeatherAt(38.7, -9.1);
        assertEquals("Lisbon, PT", text(R.id.tvCoordinates));
        assertEquals("Sunny", text(R.id.tvWeatherDesc));
        // The server converts with celsius * 9 / 5 + 32, so 69.8 ℉ is what 21.0 ℃ gives.
        assertEquals("69.8\u2109", text(R.id.tvWeatherTemp));
    }

    @Test
    public void locationOffOrServiceDownChangesNothing() throws Exception {
        phone = PhoneConfigTest.open("watch-1");
        // An empty LOCATION_PROVIDERS_ALLOWED makes location read as switched off, so pressing the
        // button must show this alert.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "");
        phone.findViewById(R.id.btnGetWeathere).performClick();
        assertEquals("Please, enable Location Service.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps");
        server.stop();
        getWeatherAt(59.9, 10.7);
        assertEquals(app.getString(R.string.weather_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.tvCoordinates));
        // A null default shows the coordinates were never saved, not even as an empty string.
        assertNull(prefs.getString("weather_location_coords", null));
    }
}
