/*
 * Checks the launcher ActivityCode in two states. With no login stored, it stays open on its code
 * search field. After loginModir(), it hands on an intent to MainActivity, and MainActivity
 * started with that intent shows the logout item and a filled reserves grid for the barber named
 * علی.
 */
package ir.pelnolia.rokh2;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import ir.pelnolia.activity.ActivityCode;

import org.junit.Test;

/** The app's start in its host: the launcher, and MainActivity when a login is stored. */
public class StartTest extends AppTest {
    @Test
    public void launcherShowsCodeScreen() {
        ActivityCode a = start(ActivityCode.class, null);
        assertNotNull(a.findViewById(R.id.txtSearch));
        assertFalse(a.isFinishing());
    }

    @Test
    public void storedLoginGoesOnToMainActivityWithTheBarbersDays() {
        loginModir();
        ActivityCode a = start(ActivityCode.class, null);
        Intent main = next(a);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity m = start(MainActivity.class, main);
        assertNotNull(m.findViewById(R.id.rplLogout));
        RecyclerView grid = m.findViewById(R.id.listReserves);
        waitFor(() -> grid.getAdapter().getItemCount() > 0);
        assertEquals("علی", text(m.getWindow().getDecorView(), R.id.txtBarberName));
    }
}
