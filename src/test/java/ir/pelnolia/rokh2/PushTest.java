/*
 * Checks reminders, push messages and the received messages screen through Robolectric shadows.
 * remind stores a reminder row through DBAlarm, and the same insert leaves an alarm scheduled on
 * AlarmManager. The tests fire that alarm, cancel and reschedule it, and look at the notification
 * it leaves. push builds the broadcast the push service would deliver and idles the main looper,
 * so the receiver has run before anything is asserted. Notifications are read from the shadow
 * NotificationManager, and opens tells which activity each one would launch.
 */
package ir.pelnolia.rokh2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ir.pelnolia.activity.ActivityMessages;
import ir.pelnolia.activity.ActivityMyReserves;
import ir.pelnolia.activity.ActivitySearchCustomer;
import ir.pelnolia.alarm.AlarmReciever;
import ir.pelnolia.alarm.OnBootReceiver;
import ir.pelnolia.alarm.XAlarm;
import ir.pelnolia.alarm.XAlarmService;
import ir.pelnolia.database.DBAlarm;
import ir.pelnolia.database.DBConfig;
import ir.pelnolia.database.DBGcmMessages;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

/** Jobs 13-15: reminders, push messages and the received messages screen. */
public class PushTest extends AppTest {

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Reads the activity class from the intent saved in the shadow of the notification's content
     * PendingIntent.
     */
    static String opens(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    /**
     * The alarm time is an hour from now, and the 30 passed after it is the lead in minutes, so
     * the alarm is due 30 minutes early and is still in the future.
     */
    void remind(String date, String time) {
        new DBAlarm(app()).insertAlarm(new XAlarm(0, SHOP, date, time, System.currentTimeMillis() + 3600000, 30,
                "یادآوری زمان نوبت", "یادآوری : آرایشگاه رخ", "شنبه " + date + " " + time));
    }

    /** GCM's part: the push service hands the app a message for this shop. */
    void push(String headdressId, String signup, String reserve, String cancel, String... extras) {
        Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE");
        i.putExtra("HeaddressId", headdressId).putExtra("IsSignupAlert", signup).putExtra("IsReserveAlert", reserve)
                .putExtra("IsCancelAlert", cancel).putExtra("title", "عنوان").putExtra("message", "متن").putExtra("tickerText", "پیام");
        // extras are read as key, value pairs; an odd count makes the last key index past the
        // array end and throws.
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        app().sendBroadcast(i);
        // sendBroadcast only queues delivery; idling the main looper runs the receiver before the
        // caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * A fired reminder deletes its stored row, posts a notification that opens my reservations and
     * plays the raw alarm sound.
     */
    @Test
    public void reminderFiresOnceAndOpensMyReservations() throws Exception {
        remind("1405/10/01", "09:00");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // Fires the scheduled PendingIntent as the alarm would, then idles so the receiver's work
        // completes.
        alarm.operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // getAll answers null once no rows are left, so the fired reminder's row is gone.
        assertNull(new DBAlarm(app()).getAll());
        Notification n = notifications().get(0);
        assertEquals(ActivityMyReserves.class.getName(), opens(n));
        // The decimal id at the end of the sound URI is the same value as 0x7f0d0000, so the next
        // line pins the sound to the raw resource named alarm.
        assertTrue(n.sound.toString().endsWith("/raw/2131558400"));
        assertEquals("alarm", app().getResources().getResourceEntryName(0x7f0d0000));
    }

    @Test
    public void bootSchedulesEveryStoredReminderAgain() {
        remind("1405/10/01", "09:00");
        remind("1405/10/02", "17:30");
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            // Every scheduled alarm is cancelled first, so only the boot receiver can account for
            // the two that follow.
            am.cancel(a.operation);
        }
        assertEquals(0, alarms().getScheduledAlarms().size());
        // On boot completion both stored rows are read back and each is scheduled again.
        new OnBootReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(2, alarms().getScheduledAlarms().size());
    }

    @Test
    public void alarmServiceCancelsTheRowAndNotifies() {
        remind("1405/10/01", "09:00");
        XAlarm stored = new DBAlarm(app()).getAll()[0];
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        Intent i = new Intent(app(), XAlarmService.class).putExtra(XAlarmService.ID, stored.Id)
                .putExtra(XAlarmService.TITLE, stored.Title).putExtra(XAlarmService.TEXT, stored.Text).putExtra(XAlarmService.STICKER, stored.Sticker);
        // The intent carries the row's id and texts as the alarm would; startCommand runs the
        // service's work within the test.
        Robolectric.buildService(XAlarmService.class, i).create().startCommand(0, 1);
        assertNull(new DBAlarm(app()).getAll());
        assertEquals(stored.Title, notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(ActivityMyReserves.class.getName(), opens(notifications().get(0)));
    }

    @Test
    public void registrationIdIsStoredAndSentWithGetReserves() throws Exception {
        loginModir();
        // The registration broadcast hands over the id, which the app keeps in DBConfig.
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("reg-42", new DBConfig(app()).getGcmId());
        start(MainActivity.class, null);
        // modirGcmId on the test server is read by reflection, and polling waits until the main
        // screen's request has delivered the id.
        java.lang.reflect.Field f = shopserver.ShopServer.class.getDeclaredField("modirGcmId");
        f.setAccessible(true);
        waitFor(() -> {
            try {
                return "reg-42".equals(f.get(server));
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void managerGetsAlertsAndTheOpenGridIsPatched() {
        loginModir();
        MainActivity main = BookingTest.openMain();
        BookingTest.chooseBarber(main, 0);
        RecyclerView grid = BookingTest.grid(main);
        String day = BookingTest.date(grid, 1);
        assertTrue(BookingTest.freeTimes(grid, 1).contains("10:00"));

        // A signup alert for shop 7 gives a notification that opens customer search with the
        // mobile in search_mobile.
        push("7", "1", "0", "0", "Mobile", "09125556666");
        Notification signup = notifications().get(0);
        assertEquals(ActivitySearchCustomer.class.getName(), opens(signup));
        assertEquals("09125556666", shadowOf(signup.contentIntent).getSavedIntent().getStringExtra("search_mobile"));

        // A reserve alert naming the grid's day, 10:00 and barber 1 removes that free time from
        // the open grid, and a matching cancel alert puts it back, with no reload.
        push("7", "0", "1", "0", "date", day, "time", "10:00", "BarberId", "1");
        assertFalse(BookingTest.freeTimes(grid, 1).contains("10:00"));
        push("7", "0", "0", "1", "date", day, "time", "10:00", "BarberId", "1");
        assertTrue(BookingTest.freeTimes(grid, 1).contains("10:00"));
        // Each of the three alerts left its own notification.
        assertEquals(3, notifications().size());
    }

    @Test
    public void customerGetsOnlyPlainMessagesOfItsShop() {
        loginCustomer();
        // As a customer, signup and reserve alerts and a plain message of shop 8 all leave no
        // notification and no stored message.
        push("7", "1", "0", "0", "Mobile", "09125556666");
        push("7", "0", "1", "0", "date", "1405/10/01", "time", "10:00", "BarberId", "1");
        push("8", "0", "0", "0", "datetime", "1405/9/26, 10:5");
        assertEquals(0, notifications().size());
        assertNull(new DBGcmMessages(app()).getAll());

        // A plain message with HeaddressId 0 is accepted for this customer: it is stored and its
        // notification opens the messages screen.
        push("0", "0", "0", "0", "datetime", "1405/9/26, 10:5");
        assertEquals(1, new DBGcmMessages(app()).getAll().size());
        assertEquals(ActivityMessages.class.getName(), opens(notifications().get(0)));
    }

    @Test
    public void messagesScreenListsDeletesAndSaysWhenEmpty() {
        loginModir();
        MainActivity main = start(MainActivity.class, null);
        // The messages entry on the main screen stays hidden while no message is stored.
        assertEquals(View.GONE, main.findViewById(R.id.rplGetMessages).getVisibility());
        ActivityMessages empty = start(ActivityMessages.class, null);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txtEmpty).getVisibility());

        new DBGcmMessages(app()).insert("تخفیف", "امروز ۲۰٪ تخفیف", "1405/9/26, 10:5");
        assertEquals(View.VISIBLE, start(MainActivity.class, null).findViewById(R.id.rplGetMessages).getVisibility());
        ActivityMessages messages = start(ActivityMessages.class, null);
        RecyclerView list = messages.findViewById(R.id.list);
        // The list binds after the screen starts, so the test waits for row 0 before reading it.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("تخفیف", text(row, R.id.txtTitle));
        assertEquals("1405/9/26, 10:5", text(row, R.id.txtDatetime));
        click(row, R.id.imgDelete);
        // Deletion only happens after the confirm dialog's yes, and it empties both the list and
        // the table.
        click(dialog().getWindow().getDecorView(), R.id.btnYes);
        assertEquals(0, list.getAdapter().getItemCount());
        assertNull(new DBGcmMessages(app()).getAll());
    }
}
