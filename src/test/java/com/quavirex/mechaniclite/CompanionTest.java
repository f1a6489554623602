/*
 * Covers what the phone screen starts outside itself: the product tour at launch, the help and
 * privacy pages opened from the drawer, and the foreground companion service. Each test opens
 * MMLConfigActivity through PhoneConfigTest.open and inspects the intents Robolectric recorded. It
 * then builds the started activity or service from those intents to check what it shows.
 */
package com.quavirex.mechaniclite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The help and privacy pages, the product tour and the companion service. */
@RunWith(RobolectricTestRunner.class)
public class CompanionTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Waits up to 5 seconds for each live thread named "Start Product Tour", so any intent it
     * starts is recorded before the test reads it; when there is no such thread, nothing waits.
     */
    private static void joinTourThread() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("Start Product Tour")) thread.join(5000);
        }
    }

    /**
     * Clicks a drawer item and builds OnlineActivity from the intent it started. Returns the URL
     * last loaded by that activity's web view, the first child of its content view.
     */
    private static String pageOf(MMLConfigActivity phone, int item) {
        ((NavigationView) phone.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Intent page = shadowOf(phone).getNextStartedActivity();
        OnlineActivity online = Robolectric.buildActivity(OnlineActivity.class, page).setup().get();
        WebView web = (WebView) ((ViewGroup) online.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void tourOpensAtStartWhileThePreferenceIsOn() throws Exception {
        // Nothing sets mml_tour_startup before this open, so its default is in force.
        MMLConfigActivity phone = PhoneConfigTest.open(null);
        joinTourThread();
        Intent tour = shadowOf(phone).getNextStartedActivity();
        assertEquals(TourActivity.class.getName(), tour.getComponent().getClassName());
        TourActivity screen = Robolectric.buildActivity(TourActivity.class, tour).setup().get();
        assertEquals(app.getString(R.string.tour_text),
                ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());

        // commit() writes synchronously, so the next open already sees the tour switched off.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("mml_tour_startup", false).commit();
        phone = PhoneConfigTest.open(null);
        joinTourThread();
        assertNull(shadowOf(phone).getNextStartedActivity());
    }

    @Test
    public void helpAndPrivacyOpenTheirPages() throws Exception {
        // The tour is switched off first so that its intent does not come before the page intents.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("mml_tour_startup", false).commit();
        MMLConfigActivity phone = PhoneConfigTest.open("watch-1");
        // No language segment appears, so the page intent carries no language extra here.
        assertEquals("https://watchfaces.example/help/", pageOf(phone, R.id.nav_help));
        assertEquals("https://watchfaces.example/privacy/", pageOf(phone, R.id.nav_privacy));
    }

    @Test
    public void companionServiceRunsInTheForegroundForThePeer() {
        PhoneConfigTest.open("watch-1");
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.quavirex.mechaniclite.startforeground", start.getAction());
        // Opening also records a stop of MMLPlayService; this is checked before the recorded start
        // is replayed.
        assertEquals(MMLPlayService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        MMLPlayService service = Robolectric.buildService(MMLPlayService.class, start).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertTrue(shadowOf(notification).getContentText().toString().contains("watch-1"));
    }
}
