package com.quavirex.mechaniclite;

import android.content.Intent;
import android.widget.Spinner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void phone() {
        Intent i = new Intent().putExtra("android.support.wearable.watchface.extra.PEER_ID", "watch1");
        MMLConfigActivity a = Robolectric.buildActivity(MMLConfigActivity.class, i).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(a.weatherShowCheckBox.isEnabled());
        Intent s;
        while ((s = shadowOf(a.getApplication()).getNextStartedService()) != null) System.out.println("SERVICE " + s);
        Intent act;
        while ((act = shadowOf(a.getApplication()).getNextStartedActivity()) != null) System.out.println("ACT " + act);
        System.out.println("VER " + a.versionText.getText());
    }
    @Test
    public void watch() {
        MMLWearableConfigActivityMain a = Robolectric.buildActivity(MMLWearableConfigActivityMain.class).setup().get();
        android.support.wearable.view.WearableListView l = a.findViewById(R.id.options_picker);
        System.out.println("CHILDREN " + l.getChildCount());
        l.getChildAt(2).performClick();
        System.out.println("ACT " + shadowOf(a).getNextStartedActivity());
    }
}
