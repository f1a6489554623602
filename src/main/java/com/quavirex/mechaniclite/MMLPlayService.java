/*
 * Puts the app in the foreground while it serves a watch. A start command carrying the foreground
 * action posts a low-importance notification whose text names the peer from the MMLPEERID extra,
 * or says that no watch is connected. Every other start is ignored, and binding is not offered.
 */
package com.quavirex.mechaniclite;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * The companion service: started with the action "com.quavirex.mechaniclite.startforeground" and
 * the extras MMLPEERID / MMLLOCAL, it runs in the foreground with a notification naming the watch.
 */
public class MMLPlayService extends Service {
    private static final String CHANNEL_ID = "mml_play_service";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other action does nothing, so only the explicit start puts the
        // service in the foreground.
        if (intent != null && "com.quavirex.mechaniclite.startforeground".equals(intent.getAction())) {
            String peerId = intent.getStringExtra("MMLPEERID");
            // Notification channels exist only from Android O; creating one again with the same id
            // does not add a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                        CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            }
            startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(peerId != null ? getString(R.string.play_service_text, peerId)
                            : getString(R.string.play_service_no_watch))
                    .build());
        }
        // Not sticky: if the process is killed, the system does not recreate the service to
        // redeliver a start.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
