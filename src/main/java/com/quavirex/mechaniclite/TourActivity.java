/*
 * Shows the tour text in one padded text view. It reads no extras and keeps no state, so every
 * opening looks the same.
 */
package com.quavirex.mechaniclite;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The product tour, opened at start while the preference "mml_tour_startup" is on.
 */
public class TourActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tour = new TextView(this);
        tour.setPadding(48, 48, 48, 48);
        tour.setText(R.string.tour_text);
        setContentView(tour);
    }
}
