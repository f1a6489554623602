/*
 * Renders the two screens to PNG files instead of asserting anything. snapshot idles the main
 * looper so pending layout and posted work finish, then draws the window's decor view at its
 * laid-out size into a bitmap and writes it under target/. phone() first starts a local
 * WeatherServer from the places file and points weather_service_url at it, so the screen's weather
 * requests go to that server. The server is stopped after the picture is taken.
 */
package com.quavirex.mechaniclite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import weatherservice.WeatherServer;

/**
 * Not a test: starts each program under Robolectric, its host, and writes a PNG of its screen to
 * target/. Run only when asked: mvn -B test -Dtest=Start#phone (or Start#watch).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private static void snapshot(Activity activity, String file) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file);
    }

    /** The phone config screen as the Wear companion app opens it, with the weather service stand-in. */
    @Test
    public void phone() throws IOException {
        WeatherServer weather = new WeatherServer("stubs/weatherservice/places.txt");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("weather_service_url", weather.getUrl()).commit();
        Intent intent = new Intent().putExtra("android.support.wearable.watchface.extra.PEER_ID", "watch-1");
        snapshot(Robolectric.buildActivity(MMLConfigActivity.class, intent).setup().get(), "target/phone.png");
        weather.stop();
    }

    /** The watch config menu, on the in-process data layer. */
    @Test
    public void watch() throws IOException {
        // Neither a peer id nor a weather server is set up for the watch menu.
        snapshot(Robolectric.buildActivity(MMLWearableConfigActivityMain.class).setup().get(), "target/watch.png");
    }
}
