package ir.pelnolia.json;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import ir.pelnolia.logging.L;
import ir.pelnolia.rokh2.MyApplication;
import ir.pelnolia.rokh2.R;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * Shared helpers: JSON keys, times as minutes since midnight, the Shamsi (Jalali) calendar and
 * Persian weekday names (0 = Saturday), and the intents the screens send.
 */
public class Util {

    private static final String[] WEEKDAYS = {"شنبه", "یکشنبه", "دوشنبه", "سه شنبه", "چهارشنبه", "پنجشنبه", "جمعه"};

    /**
     * True when the object has the key with a value other than JSON null. A null object has none.
     */
    public static boolean Contains(JSONObject o, String key) {
        return o != null && o.has(key) && !o.isNull(key);
    }

    /**
     * "HH:mm" (or "H:m", "HH:mm:ss") as minutes since midnight; 0 for an empty or bad time.
     */
    public static int TimeToInt(String time) {
        try {
            String[] parts = time.trim().split(":");
            return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String IntToTime(int minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * "00" to "23": an index is its hour.
     */
    public static String[] GetHours() {
        return numbers(24);
    }

    /**
     * "00" to "59": an index is its minute.
     */
    public static String[] GetMinutes() {
        return numbers(60);
    }

    private static String[] numbers(int count) {
        String[] arr = new String[count];
        for (int i = 0; i < count; i++) {
            arr[i] = String.format("%02d", i);
        }
        return arr;
    }

    /**
     * 0 = Saturday ... 6 = Friday; "" for any other number.
     */
    public static String GetWeekdayName(int weekday) {
        return weekday >= 0 && weekday < WEEKDAYS.length ? WEEKDAYS[weekday] : "";
    }

    /**
     * Today in the Shamsi calendar: {year, month 1-12, day 1-31}.
     */
    public static int[] getCurrentDateToShamsi() {
        Calendar c = Calendar.getInstance();
        return gregorianToShamsi(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    static int[] gregorianToShamsi(int gy, int gm, int gd) {
        int[] daysBeforeMonth = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + daysBeforeMonth[gm - 1];
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        if (days < 186) {
            return new int[]{jy, 1 + days / 31, 1 + days % 31};
        }
        return new int[]{jy, 7 + (days - 186) / 30, 1 + (days - 186) % 30};
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Draws the text in the app's font, for notification layouts, which can't use the font.
     */
    public static Bitmap buildImage(String text) {
        Context context = MyApplication.getAppContext();
        if (text == null) {
            text = "";
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_vazir)));
        paint.setTextSize(36);
        paint.setColor(Color.BLACK);
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, fm.descent - fm.ascent), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -fm.ascent, paint);
        return bitmap;
    }

    /**
     * Turns the picture upright after the EXIF orientation of its file; on any error it is
     * returned as it is.
     */
    public static Bitmap RotateTrue(Bitmap bitmap, String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            if (degrees == 0) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            return bitmap;
        }
    }

    public static void openUrl(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void call(Context context, String number) {
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public static void sendSms(Context context, String number) {
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)));
    }

    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            L.m(e.toString());
        }
    }

    /**
     * The device id, or "" when the phone-state permission is missing or the platform refuses it.
     */
    public static String getIMEI(Context context) {
        try {
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static void playSound(Context context, int resId, MediaPlayer.OnCompletionListener listener) {
        MediaPlayer mp = MediaPlayer.create(context, resId);
        if (mp == null) {
            return;
        }
        mp.setOnCompletionListener(listener != null ? listener : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();
    }

    /**
     * Asks the push service for a registration id; GCMBroadcastReceiver stores the answer.
     */
    public static void getGCMId(Context context) {
        try {
            Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
            intent.setPackage("com.google.android.gms");
            intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
            intent.putExtra("sender", Requestor.SENDER_ID);
            context.startService(intent);
        } catch (Exception e) {
            L.m(e.toString());
        }
    }
}
