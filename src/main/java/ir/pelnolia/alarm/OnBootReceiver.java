/*
 * Reschedules every stored reminder through DBAlarm.pollAlram whenever this receiver gets a
 * broadcast; the system drops pending alarms on reboot.
 */
package ir.pelnolia.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ir.pelnolia.database.DBAlarm;

public class OnBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        DBAlarm db = new DBAlarm(context);

        db.pollAlram();
    }
}
