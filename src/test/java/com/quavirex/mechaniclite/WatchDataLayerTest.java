/*
 * Changes settings on the phone config screen and checks them on the watch side: in
 * WatchFaceConfig's static variant fields, in the DataMap that Watch.configItem() returns, and on
 * a reopened screen. Messages wait until Watch.deliverMessages() runs, so every watch-side check
 * follows such a call. Each test starts from Watch.setConfig(0, 0, 0) and a screen opened for node
 * "watch-1". The second test sends a message by hand on "/other" and expects it to change nothing.
 */
package com.quavirex.mechaniclite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A setting changed on the phone reaches the watch's listener service and WatchFaceConfig. */
@RunWith(RobolectricTestRunner.class)
public class WatchDataLayerTest {
    private MMLConfigActivity phone;

    @Before
    public void openPhoneScreen() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("mml_tour_startup", false).commit();
        Watch.setConfig(0, 0, 0);
        phone = PhoneConfigTest.open("watch-1");
        // Drains whatever opening the screen sent, so the count of 1 asserted in the second test
        // is only the hand-sent message.
        Watch.deliverMessages();
    }

    @Test
    public void spinnerAndSweepChangesReachTheWatch() {
        ((Spinner) phone.findViewById(R.id.handstype)).setSelection(2);
        ((Spinner) phone.findViewById(R.id.basetype)).setSelection(1);
        ((Spinner) phone.findViewById(R.id.shandcolor)).setSelection(1);
        CheckBox sweep = phone.findViewById(R.id.continuous_sweep);
        // The box's starting state is not assumed, so SECSWEEP is later compared with isChecked()
        // after the click.
        sweep.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Watch.deliverMessages();
        assertEquals(2, WatchFaceConfig.handsVariant);
        assertEquals(1, WatchFaceConfig.backgroundVariant);
        assertEquals(1, WatchFaceConfig.accentColorVariant);
        DataMap item = Watch.configItem();
        assertEquals(2, item.getInt("HANDS"));
        assertEquals(1, item.getInt("BASE"));
        // The -1 default makes a missing key fail rather than pass as an unchecked 0.
        assertEquals(sweep.isChecked() ? 1 : 0, item.getInt("SECSWEEP", -1));
        // Accent position 1 must arrive as the colour value Color.RED, not as the position.
        assertEquals(Color.RED, item.getInt("SHAND_CLR"));
        assertEquals(1, ((Spinner) PhoneConfigTest.open("watch-1").findViewById(R.id.shandcolor)).getSelectedItemPosition());
    }

    @Test
    public void messageOnAnotherPathChangesNothing() {
        DataMap change = new DataMap();
        change.putInt("HANDS", 2);
        Wearable.MessageApi.sendMessage(Watch.client(), "watch-1", "/other", change.toByteArray());

        assertEquals(1, Watch.deliverMessages());
        assertEquals(0, WatchFaceConfig.handsVariant);
        assertEquals(0, Watch.configItem().getInt("HANDS"));
    }
}
