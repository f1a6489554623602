package com.quavirex.mechaniclite.weather;

/**
 * The app-wide state object that MMLConfigActivity constructs; nothing reads it yet.
 */
public class AppState {
}
