package ir.pelnolia.rokh2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import ir.pelnolia.database.DBConfig;
import ir.pelnolia.objects.Login;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/**
 * Runs the app against the stand-in shop server, started once on 127.0.0.1 and reset to its seed
 * data before each test. The app reaches it through the rokh2.server property.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final int SHOP = 7;
    static final int PORTRAIT = android.content.res.Configuration.ORIENTATION_PORTRAIT, LANDSCAPE = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    static final String MODIR_MOBILE = "09120000000", MODIR_PASS = "admin";
    static final String CUSTOMER_MOBILE = "09121111111", CUSTOMER_PASS = "1111";
    static ShopServer server;

    static {
        // A run may name a stand-in started by hand (-Drokh2.server=...); otherwise one starts here.
        if (System.getProperty("rokh2.server") == null) {
            try {
                server = new ShopServer(new File("stubs/server/shop.properties"));
                System.setProperty("rokh2.server", server.start(0));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Before
    public void resetServer() throws Exception {
        if (server != null) {
            server.reset();
        }
        // A process has one LocalBroadcastManager; here each test has an application of its own.
        java.lang.reflect.Field local = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        local.setAccessible(true);
        local.set(null, null);
    }

    Application app() {
        return RuntimeEnvironment.getApplication();
    }

    void loginModir() {
        new DBConfig(app()).insertLogin(new Login(SHOP, "آرایشگاه رخ", 1, "مدیر رخ", MODIR_MOBILE, MODIR_PASS, 0));
    }

    void loginCustomer() {
        new DBConfig(app()).insertLogin(new Login(SHOP, "آرایشگاه رخ", 0, "مشتری نمونه", CUSTOMER_MOBILE, CUSTOMER_PASS, 7));
    }

    /** Lets the main looper run Volley's answers, its clock going on with the waiting, until the condition holds (at most 10 s). */
    static void waitFor(BooleanSupplier condition) {
        boolean done = condition.getAsBoolean();
        for (int i = 0; i < 200 && !done; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            done = condition.getAsBoolean();
        }
        assertTrue("timed out", done);
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent);
        return c.setup().get();
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts to the stand-in server as another device would; returns its answer. */
    static String post(String endpoint, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(java.net.URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("rokh2.server") + endpoint).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** Taps the row at that adapter position, as a finger would. */
    static void tapRow(android.support.v7.widget.RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static android.app.Dialog dialog() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** The latest shown dialog that holds a view with that id. */
    static android.app.Dialog dialogWith(int id) {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The row at that position once the list has laid it out. */
    static View row(android.support.v7.widget.RecyclerView list, int position) {
        waitFor(() -> list.getAdapter().getItemCount() > position && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The device loses its network. */
    void offline() {
        shadowOf((android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The device turns, maybe while a request is out: the screen, which handles the change itself, lays its list out anew. */
    static void rotate(Activity a, int orientation) {
        android.content.res.Configuration c = new android.content.res.Configuration(a.getResources().getConfiguration());
        c.orientation = orientation;
        a.onConfigurationChanged(c);
    }

    static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }
}
