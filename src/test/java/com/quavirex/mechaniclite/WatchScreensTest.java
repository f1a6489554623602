/*
 * Builds the watch's config menu and variant picker and checks what they show and hand each other.
 * Menu rows show images that follow the current Watch config. Clicking a row starts the picker
 * with OPTION_CODE and OPTION_NAME extras. The picker finishes with result code 1 and a
 * VARIANT_CODE string, and the menu applies that result once it is fed back through
 * receiveResult(). Rows 3 and 4 open info and about panels in place of the variants list, and an
 * OPTION_CODE the picker does not know makes it finish at once.
 */
package com.quavirex.mechaniclite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The config menu, the variant picker and its info and about panels. */
@RunWith(RobolectricTestRunner.class)
public class WatchScreensTest {

    /**
     * Reads which drawable resource the row's option image got as its background, so rows are
     * checked by resource id rather than by what is drawn.
     */
    private static int imageOf(WearableListView list, int row) {
        View image = list.getChildAt(row).findViewById(R.id.option_image);
        return shadowOf(image.getBackground()).getCreatedFromResId();
    }

    /**
     * Clicks a menu row and returns the Intent the menu then started, or null if it started none;
     * callers build the picker from it.
     */
    private static Intent open(Activity menu, int row) {
        WearableListView options = menu.findViewById(R.id.options_picker);
        options.getChildAt(row).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void menuShowsCurrentVariantsAndAppliesThePickedOne() {
        Watch.setConfig(1, 2, 0);
        MMLWearableConfigActivityMain menu = Robolectric.buildActivity(MMLWearableConfigActivityMain.class).setup().get();
        WearableListView options = menu.findViewById(R.id.options_picker);
        assertEquals(5, options.getChildCount());
        assertEquals(R.drawable.bg_carbon, imageOf(options, 0));
        assertEquals(R.drawable.clr_blue, imageOf(options, 1));
        assertEquals(R.drawable.hands_sword, imageOf(options, 2));

        Intent pick = open(menu, 2);
        assertEquals(2, pick.getIntExtra("OPTION_CODE", -1));
        assertEquals("Hands", pick.getStringExtra("OPTION_NAME"));
        MMLWearableConfigActivity picker = Robolectric.buildActivity(MMLWearableConfigActivity.class, pick).setup().get();
        WearableListView variants = picker.findViewById(R.id.variants_picker);
        assertEquals(3, variants.getChildCount());
        variants.getChildAt(1).performClick();
        assertTrue(picker.isFinishing());
        // Result code 1, with the variant as a string extra, hence the text "1".
        assertEquals(1, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("1", result.getStringExtra("VARIANT_CODE"));

        // Returns the picker's result to the menu by hand, with the request Intent and code 1; the
        // row image, WatchFaceConfig and the stored item must then all show variant 1.
        shadowOf(menu).receiveResult(pick, 1, result);
        assertEquals(R.drawable.hands_baton, imageOf(options, 2));
        assertEquals(1, WatchFaceConfig.handsVariant);
        assertEquals(1, Watch.configItem().getInt("HANDS"));
        // A hands pick leaves the accent alone: it still arrives as Color.BLUE, matching row 1's
        // clr_blue.
        assertEquals(Color.BLUE, Watch.configItem().getInt("SHAND_CLR"));

        // An empty VARIANT_CODE gives a toast and must leave handsVariant at the 1 applied above.
        shadowOf(menu).receiveResult(pick, 1, new Intent().putExtra("VARIANT_CODE", ""));
        assertEquals("Undefined Variant. Error(#154)", ShadowToast.getTextOfLatestToast());
        assertEquals(1, WatchFaceConfig.handsVariant);
    }

    @Test
    public void infoAndAboutPanelsAndUnknownCode() {
        MMLWearableConfigActivityMain menu = Robolectric.buildActivity(MMLWearableConfigActivityMain.class).setup().get();

        MMLWearableConfigActivity info = Robolectric.buildActivity(MMLWearableConfigActivity.class, open(menu, 3)).setup().get();
        assertEquals(View.VISIBLE, info.findViewById(R.id.contentInfoPanel).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.variants_picker).getVisibility());
        assertEquals("Info", ((TextView) info.findViewById(R.id.headerInfo)).getText().toString());
        assertEquals(info.getString(R.string.txt_more_custom), ((TextView) info.findViewById(R.id.textInfoContent)).getText().toString());
        assertTrue(((ImageView) info.findViewById(R.id.awear_logo)).getDrawable() != null);

        MMLWearableConfigActivity about = Robolectric.buildActivity(MMLWearableConfigActivity.class, open(menu, 4)).setup().get();
        assertEquals(View.VISIBLE, about.findViewById(R.id.contentAboutPanel).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.contentInfoPanel).getVisibility());
        for (int logo : new int[] { R.id.wf_logo, R.id.ampm_icon, R.id.htl_logo }) {
            assertTrue(((ImageView) about.findViewById(logo)).getDrawable() != null);
        }

        // OPTION_CODE 7 matches no menu row, and create() alone must leave the picker finishing.
        Intent unknown = new Intent().putExtra("OPTION_NAME", "").putExtra("OPTION_CODE", 7);
        assertTrue(Robolectric.buildActivity(MMLWearableConfigActivity.class, unknown).create().get().isFinishing());
    }
}
