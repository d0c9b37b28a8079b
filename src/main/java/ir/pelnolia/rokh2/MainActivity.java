/*
 * Reads the stored Login from DBConfig; without one, it starts ActivityCode and finishes before
 * any layout is set. With a login, it sets up the toolbar titled with getHeaddressName and
 * publishes the floating buttons through MyApplication. It then wires the drawer fragment and puts
 * a ReservesFragment into the container. onDestroy clears the published buttons, and update hands
 * an APK download to the system DownloadManager.
 */
package ir.pelnolia.rokh2;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import ir.pelnolia.activity.ActivityCode;
import ir.pelnolia.database.DBConfig;
import ir.pelnolia.json.Requestor;
import ir.pelnolia.menu.MenuFragment;
import ir.pelnolia.objects.Login;

import java.io.File;

/**
 * The main screen: the reservation grid (ReservesFragment) with the drawer menu (MenuFragment).
 * Without a stored login it goes back to ActivityCode.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Login login = new DBConfig(this).getLogin();
        // Returning right after finish keeps the rest of onCreate, which needs the login and the
        // main layout, from running.
        if (login == null) {
            startActivity(new Intent(this, ActivityCode.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(login.getHeaddressName());
        // The buttons are stored statically for ReservesFragment and are set before the
        // transaction below, so they are in place when the fragment's views are created.
        MyApplication.setFabViews((FloatingActionButton) findViewById(R.id.fabBarberFilter), findViewById(R.id.fabBarberFilterContainer),
                (FloatingActionButton) findViewById(R.id.fabGallery), findViewById(R.id.fabGalleryContainer));
        // The drawer fragment comes from the layout, so it exists once setContentView has run.
        MenuFragment menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        menuFragment.setUp(this, R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawerLayout), toolbar, findViewById(R.id.fabContainer));
        // replace leaves one ReservesFragment in the container even when the activity is recreated
        // and a restored one is already there.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, ReservesFragment.newInstance(this, null, null)).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static references so views of the destroyed activity are not held after it is
        // gone.
        MyApplication.setFabViews(null, null, null, null);
    }

    /**
     * Downloads the newer version to Requestor.UPDATE_PATH, named after Requestor.APP_NAME.
     */
    public void update(String url) {
        // For example, an UPDATE_PATH of "dl" and an APP_NAME of "x" give the file dl/x.apk under
        // external storage.
        File file = new File(Environment.getExternalStorageDirectory(), Requestor.UPDATE_PATH + "/" + Requestor.APP_NAME + ".apk");
        // The APK MIME type marks the finished download as a package the system installer can
        // open; the enqueue id is not kept.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(Requestor.APP_NAME)
                .setMimeType("application/vnd.android.package-archive")
                .setDestinationUri(Uri.fromFile(file));
        ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
