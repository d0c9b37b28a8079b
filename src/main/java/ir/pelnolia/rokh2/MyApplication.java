/*
 * Holds process-wide static state: the Application instance set in onCreate, the last
 * AdapterReserve, and MainActivity's floating buttons with their containers. getAppContext works
 * only after onCreate, which Android runs before any activity, service or receiver of the process.
 * clearApplicationData resets all of this for logout, together with the databases, three
 * preference files and the customer deposit.
 */
package ir.pelnolia.rokh2;

import android.app.Application;
import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import ir.pelnolia.adapter.AdapterReserve;
import ir.pelnolia.json.Requestor;

/**
 * Holds the application context for classes that have none, the last reserve grid, and
 * MainActivity's floating buttons for ReservesFragment.
 */
public class MyApplication extends Application {
    /**
     * Null until onCreate runs; getAppContext throws a NullPointerException before then.
     */
    private static MyApplication sInstance;
    /**
     * Shared between screens and reset to null on logout.
     */
    private static AdapterReserve adapterReserve;
    private static FloatingActionButton fabBarberFilter;
    private static FloatingActionButton fabGallery;
    private static View fabBarberFilterContainer;
    private static View fabGalleryContainer;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static MyApplication getInstance() {
        return sInstance;
    }

    public static Context getAppContext() {
        return sInstance.getApplicationContext();
    }

    /**
     * Logout: deletes every local database and the screens' preferences, so no login is left.
     */
    public void clearApplicationData() {
        // databaseList names every private database, so DBConfig's stored login goes too, and
        // MainActivity then sends the user to ActivityCode.
        for (String name : databaseList()) {
            deleteDatabase(name);
        }
        for (String prefs : new String[]{"ReservesFragmentFile", "ActivitySearchCustomer", "ActivityCustomer"}) {
            // commit writes synchronously, so the files are empty before this method returns.
            getSharedPreferences(prefs, MODE_PRIVATE).edit().clear().commit();
        }
        // Static values outlive the deleted files, so they are reset by hand.
        Requestor.CUSTOMER_DEPOSIT = 0;
        adapterReserve = null;
        // Drops the view references; MainActivity sets them again on its next onCreate.
        setFabViews(null, null, null, null);
    }

    public static AdapterReserve getAdapterReserve() {
        return adapterReserve;
    }

    public static void setAdapterReserve(AdapterReserve adapter) {
        adapterReserve = adapter;
    }

    public static void setFabViews(FloatingActionButton barberFilter, View barberFilterContainer,
                                   FloatingActionButton gallery, View galleryContainer) {
        fabBarberFilter = barberFilter;
        fabBarberFilterContainer = barberFilterContainer;
        fabGallery = gallery;
        fabGalleryContainer = galleryContainer;
    }

    public static FloatingActionButton getFabBarberFilter() {
        return fabBarberFilter;
    }

    public static FloatingActionButton getFabGallery() {
        return fabGallery;
    }

    public static View getFabBarberFilterContainer() {
        return fabBarberFilterContainer;
    }

    public static View getFabGalleryContainer() {
        return fabGalleryContainer;
    }
}
