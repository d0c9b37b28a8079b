/*
 * Service form of the reminder: given an intent with alarm extras, it deletes that alarm via
 * DBAlarm.cancelAlarm, wakes the screen if it is off, posts a notification that opens
 * ActivityMyReserves, and adds vibration or a sound according to the ringer mode. Each start
 * handles one intent and then stops itself with that start id.
 */
package ir.pelnolia.alarm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import ir.pelnolia.activity.ActivityMyReserves;
import ir.pelnolia.database.DBAlarm;
import ir.pelnolia.logging.L;
import ir.pelnolia.rokh2.R;

public class XAlarmService extends Service {

    public static final String ID = "Id";
    public static final String STICKER = "sticker";
    public static final String TITLE = "title";
    public static final String TEXT = "text";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky service restarted by the system can receive a null intent; then only a log line
        // is written before stopping.
        if (intent == null) {
            L.m("On StartCommand Service: Intent is null");
        } else {
            // Without extras these defaults post the notification under id 0 with empty texts.
            int id = 0;
            String sticker = "";
            String title = "";
            String text = "";

            DBAlarm db = new DBAlarm(this);

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                id = bundle.getInt(ID);
                sticker = bundle.getString(STICKER);
                title = bundle.getString(TITLE);
                text = bundle.getString(TEXT);

                db.cancelAlarm(id);
            }

            PowerManager pm = (PowerManager) getSystemService(this.POWER_SERVICE);
            // Locks are taken only when the screen is off; the full lock turns the screen on, and
            // each timed acquire below releases itself after 10,000 ms.
            if (!pm.isScreenOn()) {
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.ON_AFTER_RELEASE, "MyLock");
                wl.acquire(10000);
                PowerManager.WakeLock wl_cpu = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
                wl_cpu.acquire(10000);
            }

            // Tapping the reminder opens the user's reservations, as AlarmReciever's does.
            PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, ActivityMyReserves.class), PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.rokh_icon)
                    .setTicker(sticker)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setContentIntent(pi)
                    .setLights(Color.GREEN, 300, 500)
                    .setShowWhen(false);

            AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
            // Silent mode adds nothing, so the notification appears with no sound or vibration.
            switch (am.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    // Pattern reads off/on pairs in ms: start at once, vibrate 1000, pause 500,
                    // vibrate 1000, pause 500.
                    mBuilder.setVibrate(new long[]{0, 1000, 500, 1000, 500});
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    MediaPlayer mp = MediaPlayer.create(XAlarmService.this, R.raw.alarm);
                    // Releasing the player when playback ends frees it, since no reference to it
                    // is kept after this method returns.
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            player.release();
                        }
                    });
                    mp.start();
                    break;
            }

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(id, mBuilder.build());
        }

        // stopSelf(startId) stops the service only if no newer start request has arrived since
        // this one.
        stopSelf(startId);
        return START_STICKY;

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
