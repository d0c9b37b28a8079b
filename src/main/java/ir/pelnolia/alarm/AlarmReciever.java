/*
 * Shows the reminder notification when an alarm scheduled by DBAlarm.pollAlram fires. It reads the
 * alarm id and texts from the intent extras, removes that alarm through DBAlarm.cancelAlarm, then
 * posts a custom-layout notification that opens ActivityMyReserves when tapped.
 */
package ir.pelnolia.alarm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import ir.pelnolia.activity.ActivityMyReserves;
import ir.pelnolia.database.DBAlarm;
import ir.pelnolia.json.Util;
import ir.pelnolia.rokh2.R;

public class AlarmReciever extends BroadcastReceiver {


    /**
     * Keys must match the ones DBAlarm.pollAlram uses when it puts these extras.
     */
    public static final String ID = "Id";
    public static final String STICKER = "sticker";
    public static final String TITLE = "title";
    public static final String TEXT = "text";

    @Override
    public void onReceive(Context context, Intent intent) {

        // These defaults apply only when the intent has no extras, giving notification id 0 and
        // empty texts.
        int id = 0;
        String sticker = "";
        String title = "";
        String text = "";

        DBAlarm db = new DBAlarm(context);

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            id = bundle.getInt(ID);
            sticker = bundle.getString(STICKER);
            title = bundle.getString(TITLE);
            text = bundle.getString(TEXT);

            // Deleting the row keeps a fired reminder from being rescheduled by a later pollAlram
            // call.
            db.cancelAlarm(id);
        }

        // setContent swaps in this layout, which shows title and text as bitmaps from
        // Util.buildImage.
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification_reminder);
        contentView.setImageViewBitmap(R.id.imgTitle, Util.buildImage(title));
        contentView.setImageViewBitmap(R.id.imgText, Util.buildImage(text));

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.rokh_icon)
                .setTicker(sticker)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setLights(Color.GREEN, 500, 500)
                .setContent(contentView)
                .setShowWhen(false)
                .setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/raw/2131558400"));

        Intent openItent = new Intent(context, ActivityMyReserves.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openItent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The alarm id doubles as notification id, so a repeat post with the same id replaces the
        // earlier one.
        mNotificationManager.notify(id, mBuilder.build());
    }
}
