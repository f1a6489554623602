/*
 * Shows the app's settings screen, built entirely from the preferences XML resource, which holds
 * the keys and their defaults.
 */
package com.quavirex.mechaniclite;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The app's preferences: "weatherUseCelsius" and "mml_tour_startup", both on by default.
 */
public class MMLPreferencesActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
