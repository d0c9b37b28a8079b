package ir.pelnolia.rokh2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import ir.pelnolia.activity.ActivityCode;
import ir.pelnolia.database.DBConfig;
import ir.pelnolia.objects.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherShowsCodeScreen() {
        ActivityCode a = Robolectric.buildActivity(ActivityCode.class).setup().get();
        assertNotNull(a.findViewById(R.id.txtSearch));
        assertFalse(a.isFinishing());
    }

    @Test
    public void storedLoginGoesOnToMainActivity() {
        new DBConfig(RuntimeEnvironment.getApplication()).insertLogin(new Login(1, "Shop", 1, "Boss", "09120000000", "123", 7));
        ActivityCode a = Robolectric.buildActivity(ActivityCode.class).setup().get();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity m = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(m.findViewById(R.id.rplLogout));
        assertNotNull(m.findViewById(R.id.listReserves));
    }
}
