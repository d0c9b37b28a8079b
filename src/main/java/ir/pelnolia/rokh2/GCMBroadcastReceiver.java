/*
 * Handles the GCM registration and receive broadcasts. A registration broadcast stores a non-empty
 * registration id through DBConfig. A receive broadcast is kept only when its HeaddressId is "0"
 * or matches the app's current id, and only when a login is stored. It then takes exactly one of
 * four paths in priority order (signup, reserve, cancel, plain message), and each path posts a
 * custom notification. Reserve and cancel alerts also reach open screens through a local
 * broadcast, and plain messages are saved to DBGcmMessages first.
 */
package ir.pelnolia.rokh2;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import ir.pelnolia.activity.ActivityMessages;
import ir.pelnolia.activity.ActivitySearchCustomer;
import ir.pelnolia.database.DBConfig;
import ir.pelnolia.database.DBGcmMessages;
import ir.pelnolia.json.Requestor;
import ir.pelnolia.json.Util;
import ir.pelnolia.logging.L;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    /**
     * Fixed notification ids, so a new alert of the same kind replaces the previous one instead of
     * stacking.
     */
    public static final int ID_SIGNUP = 1 ;
    public static final int ID_RESERVE = 2 ;
    public static final int ID_CANCEL = 3 ;
    /**
     * Not final because the plain-message branch post-increments it, giving each message its own
     * notification id starting at 4, above the three fixed alert ids; being static, it starts
     * again at 4 whenever the process is recreated.
     */
    public static int ID_MESSAGE = 4 ;


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        L.m("onReceive GCM called!");
        // The action string chooses between the token-registration path and the message path; any
        // other action does nothing.
        if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
            String id = intent.getStringExtra("registration_id");
            L.m("id = "+id);
            String error = intent.getStringExtra("error");
            String unregistered = intent.getStringExtra("unregistered");
            // Only a non-null, non-empty id is passed to DBConfig.insertGcmId; otherwise nothing
            // is stored.
            if(id!=null && id.length()>0){
                DBConfig db = new DBConfig(context);
                db.insertGcmId(id);
                L.m("Insert gcm id to database!");
            }
        } else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
            String headdressId = intent.getStringExtra("HeaddressId");
            // "0" addresses every headdress; otherwise the extra must equal
            // Requestor.getHeaddressId() as a decimal string, e.g. id 12 matches only "12". equals
            // is called on the extra directly, so it must be present.
            if(headdressId.equals("0")||headdressId.equals(Requestor.getHeaddressId()+"")) {
                DBConfig db = new DBConfig(context);
                // Without a stored login nothing is shown, not even plain messages.
                if (db.getLogin() != null) {
                    boolean isModir = db.getLogin().getIsModir() == 1;
                    // Each flag is true only for the exact string "1". Like HeaddressId, these
                    // three extras are dereferenced directly, so the sender must include all of
                    // them. The branches below form an else-if chain, so a message with several
                    // flags set is handled only by the first: with signup and cancel both "1",
                    // only the signup notification appears.
                    boolean isSignupAlert = intent.getStringExtra("IsSignupAlert").equals("1");
                    boolean isReserveAlert = intent.getStringExtra("IsReserveAlert").equals("1");
                    boolean isCancelAlert = intent.getStringExtra("IsCancelAlert").equals("1");

                    // Alerts are only for the manager; others get plain messages only
                    if(!isModir) {
                        if (isSignupAlert || isReserveAlert || isCancelAlert) {
                            return;
                        }
                    }

                    if (isSignupAlert) {
                        String message = intent.getStringExtra("message");
                        String title = intent.getStringExtra("title");
                        String tickerText = intent.getStringExtra("tickerText");
                        String mobile = intent.getStringExtra("Mobile");

                        // Util.buildImage turns the title and message into bitmaps for the custom
                        // layout's imgTitle and imgText views, while setContentTitle and
                        // setContentText still carry the same text as plain strings.
                        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification_gcm);
                        contentView.setImageViewBitmap(R.id.imgTitle, Util.buildImage(title));
                        contentView.setImageViewBitmap(R.id.imgText, Util.buildImage(message));
                        // setLights asks for the given colour blinking 500 ms on and 500 ms off,
                        // setAutoCancel removes the notification when tapped, setShowWhen(false)
                        // hides the timestamp, and each branch plays a different raw resource as
                        // its sound.
                        NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(context)
                                        .setSmallIcon(R.mipmap.rokh_icon)
                                        .setTicker(tickerText)
                                        .setContentTitle(title)
                                        .setContentText(message)
                                        .setAutoCancel(true)
                                        .setLights(0xff00ff00, 500, 500)
                                        .setContent(contentView)
                                        .setShowWhen(false)
                                        .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/2131558406"));


                        // Tapping opens ActivitySearchCustomer with the signed-up mobile under
                        // "search_mobile".
                        Bundle bundle = new Bundle();
                        bundle.putString("search_mobile", mobile);
                        Intent openItent = new Intent(context, ActivitySearchCustomer.class);
                        openItent.putExtras(bundle);
                        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for
                        // this activity and overwrites its extras, so the extras always hold the
                        // mobile from the most recent signup alert.
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openItent, PendingIntent.FLAG_UPDATE_CURRENT);

                        mBuilder.setContentIntent(pendingIntent);
                        NotificationManager mNotificationManager =
                                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.notify(ID_SIGNUP, mBuilder.build());
                    }else if (isReserveAlert) {
                        String date = intent.getStringExtra("date");
                        String time = intent.getStringExtra("time");
                        String barberId = intent.getStringExtra("BarberId");
                        String message = intent.getStringExtra("message");
                        String title = intent.getStringExtra("title");
                        String tickerText = intent.getStringExtra("tickerText");

                        // Sends the slot, inside the app only, on the "recieve_alert" action before
                        // notifying, with is_reserve_alert true. These key names, spelled as they
                        // are, must match what the receiving side reads.
                        Bundle bundle = new Bundle();
                        bundle.putString("recieve_alert_date" , date);
                        bundle.putString("recieve_alert_time" , time);
                        bundle.putString("barber_id" , barberId);
                        bundle.putBoolean("is_reserve_alert" , true);
                        Intent it = new Intent("recieve_alert");
                        it.putExtras(bundle);
                        // LocalBroadcastManager delivers only to receivers registered in this
                        // process. The broadcast goes out before the notification is built, so
                        // open screens get the slot change first.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(it);

                        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification_reserve);
                        contentView.setImageViewBitmap(R.id.imgTitle, Util.buildImage(title));
                        contentView.setImageViewBitmap(R.id.imgText, Util.buildImage(message));
                        NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(context)
                                        .setSmallIcon(R.mipmap.rokh_icon)
                                        .setTicker(tickerText)
                                        .setContentTitle(title)
                                        .setContentText(message)
                                        .setAutoCancel(true)
                                        .setLights(0xff00ff00, 500, 500)
                                        .setContent(contentView)
                                        .setShowWhen(false)
                                        .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/2131558405"));

                        // Reserve and cancel notifications open MainActivity without extras; the
                        // slot details travel only in the local broadcast above.
                        Intent openItent = new Intent(context, MainActivity.class);
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openItent, PendingIntent.FLAG_UPDATE_CURRENT);
                        mBuilder.setContentIntent(pendingIntent);
                        NotificationManager mNotificationManager =
                                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.notify(ID_RESERVE, mBuilder.build());
                    }else if(isCancelAlert){
                        String date = intent.getStringExtra("date");
                        String time = intent.getStringExtra("time");
                        String barberId = intent.getStringExtra("BarberId");
                        String message = intent.getStringExtra("message");
                        String title = intent.getStringExtra("title");
                        String tickerText = intent.getStringExtra("tickerText");

                        Bundle bundle = new Bundle();
                        bundle.putString("recieve_alert_date" , date);
                        bundle.putString("recieve_alert_time" , time);
                        bundle.putString("barber_id" , barberId);
                        // Same payload as the reserve path, except that is_reserve_alert is false;
                        // that field alone tells the receiving side the slot was cancelled rather
                        // than booked.
                        bundle.putBoolean("is_reserve_alert" , false);
                        Intent it = new Intent("recieve_alert");
                        it.putExtras(bundle);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(it);

                        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification_cancel);
                        contentView.setImageViewBitmap(R.id.imgTitle, Util.buildImage(title));
                        contentView.setImageViewBitmap(R.id.imgText, Util.buildImage(message));
                        NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(context)
                                        .setSmallIcon(R.mipmap.rokh_icon)
                                        .setTicker(tickerText)
                                        .setContentTitle(title)
                                        .setContentText(message)
                                        .setAutoCancel(true)
                                        .setLights(0xff00ff00, 500, 500)
                                        .setContent(contentView)
                                        .setShowWhen(false)
                                        .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/2131558401"));

                        Intent openItent = new Intent(context, MainActivity.class);
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openItent, PendingIntent.FLAG_UPDATE_CURRENT);
                        mBuilder.setContentIntent(pendingIntent);
                        NotificationManager mNotificationManager =
                                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.notify(ID_CANCEL, mBuilder.build());
                    }else {
                        // Plain messages are the only kind that both managers and other users see.
                        String tickerText = intent.getStringExtra("tickerText");
                        String title = intent.getStringExtra("title");
                        String msg = intent.getStringExtra("message");
                        String dateTime = intent.getStringExtra("datetime");

                        // Saved with its title, text and datetime before the notification is
                        // built, so the record is kept even if the user dismisses the
                        // notification.
                        DBGcmMessages dbMessages = new DBGcmMessages(context);
                        dbMessages.insert(title, msg, dateTime);

                        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification_gcm);
                        contentView.setImageViewBitmap(R.id.imgTitle, Util.buildImage(title));
                        contentView.setImageViewBitmap(R.id.imgText, Util.buildImage(msg));
                        NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(context)
                                        .setSmallIcon(R.mipmap.rokh_icon)
                                        .setTicker(tickerText)
                                        .setContentTitle(title)
                                        .setContentText(msg)
                                        .setAutoCancel(true)
                                        .setLights(0xff00ff00, 500, 500)
                                        .setContent(contentView)
                                        .setShowWhen(false)
                                        .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/2131558402"));

                        Intent openItent = new Intent(context, ActivityMessages.class);
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openItent, PendingIntent.FLAG_UPDATE_CURRENT);
                        mBuilder.setContentIntent(pendingIntent);
                        NotificationManager mNotificationManager =
                                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // The post-increment uses the current value and then bumps it, so the
                        // first message gets 4 and the next gets 5, which keeps earlier message
                        // notifications visible.
                        mNotificationManager.notify(ID_MESSAGE++, mBuilder.build());
                    }
                }
            }
        }
    }
}
