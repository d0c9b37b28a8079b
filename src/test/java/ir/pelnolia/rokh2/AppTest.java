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
    static final String MODIR_MOBILE = "09120000000", MODIR_PASS = "admin";
    static final String CUSTOMER_MOBILE = "09121111111", CUSTOMER_PASS = "1111";
    static ShopServer server;

    static {
        try {
            server = new ShopServer(new File("stubs/server/shop.properties"));
            System.setProperty("rokh2.server", server.start(0));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Before
    public void resetServer() throws Exception {
        server.reset();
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

    /** Lets the main looper run Volley's answers until the condition holds (at most 10 s). */
    static void waitFor(BooleanSupplier condition) {
        boolean done = condition.getAsBoolean();
        for (int i = 0; i < 200 && !done; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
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

    static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }
}
