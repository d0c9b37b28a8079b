/*
 * Lists the customers of one barber on one date, both taken from intent extras. When Util reports
 * a network it fetches from the server through TaskDone; otherwise it reads a DBCustomers cache
 * keyed by the date. Each successful response is written to that cache, and a warning response
 * deletes the cached entry. The list and the error view's visibility are saved across recreation
 * so a restored screen does not fetch again. showError picks a toast or the full error view
 * depending on whether the adapter holds items, and a help dialog appears over a non-empty list
 * until the user opts out.
 */
package ir.pelnolia.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.pelnolia.adapter.AdapterCustomer;
import ir.pelnolia.anim.AnimationUtils;
import ir.pelnolia.callbacks.ITaskDoneListener;
import ir.pelnolia.database.DBCustomers;
import ir.pelnolia.json.Parser;
import ir.pelnolia.json.Requestor;
import ir.pelnolia.json.Util;
import ir.pelnolia.logging.L;
import ir.pelnolia.objects.Customer;
import ir.pelnolia.rokh2.MyApplication;
import ir.pelnolia.rokh2.R;
import ir.pelnolia.rokh2.ResponseIsWarningException;
import ir.pelnolia.task.TaskDone;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCustomer extends AppCompatActivity implements ITaskDoneListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Extra keys the sender sets; with no extras at all the catch keeps 0 and empty strings, while
     * a bundle missing a key gives 0 for the id and null for the strings.
     */
    public static final String BARBER_ID = "barber_id";
    public static final String DATE = "date";
    public static final String WEEKDAY = "weekday";

    /**
     * Keys under which onSaveInstanceState stores the list and the error view's visibility.
     */
    private static final String STATE_CUSTOMERS = "state_customers";
    private static final String STATE_ERROR_VISIBILITY = "state_error_visibility";

    /**
     * Preference file and key that record whether the help dialog may still be shown.
     */
    private final String PREFS_NAME = "ActivityCustomer";
    private final String SHOW_HELP = "show_help";

    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private TextView txtDate;
    private TextView txtWeekday;
    private int barberId;
    private String date;
    private SwipeRefreshLayout refreshQueue;
    private AdapterCustomer adapterCustomer;
    private View errorView;
    private TextView txtError;

    /**
     * The list currently shown; each parse replaces it entirely, and it is what gets saved on
     * recreation.
     */
    private ArrayList<Customer> listCustomers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        barberId = 0;
        date = "";
        String weekday = "";
        try {
            Bundle b = getIntent().getExtras();
            barberId = b.getInt(BARBER_ID);
            date = b.getString(DATE);
            weekday = b.getString(WEEKDAY);
        } catch (Exception e) {

        }

        txtDate = (TextView) findViewById(R.id.txtDate);
        txtWeekday = (TextView) findViewById(R.id.txtWeekday);
        txtDate.setText(date);
        txtWeekday.setText(weekday);

        errorView = findViewById(R.id.errorView);
        txtError = (TextView) findViewById(R.id.txtError);

        recyclerView = (RecyclerView) findViewById(R.id.listCustomers);
        // Also called from onConfigurationChanged, so the column count follows the current
        // orientation.
        setLayoutManager(getResources().getConfiguration());

        refreshQueue = (SwipeRefreshLayout) findViewById(R.id.refreshQueue);
        refreshQueue.setOnRefreshListener(this);
        refreshQueue.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        adapterCustomer = new AdapterCustomer(this);
        recyclerView.setAdapter(adapterCustomer);

        // On recreation the saved list and error state are reused, and neither the network nor the
        // database is touched.
        if (savedInstanceState != null) {
            L.m("Read from savedInstanceState");
            listCustomers = savedInstanceState.getParcelableArrayList(STATE_CUSTOMERS);
            adapterCustomer.setListCustomers(listCustomers);
            // Only the three known visibility constants are applied; any other stored value leaves
            // the layout's default.
            int visibility = savedInstanceState.getInt(STATE_ERROR_VISIBILITY);
            if (visibility == View.VISIBLE) {
                errorView.setVisibility(View.VISIBLE);
            } else if (visibility == View.INVISIBLE) {
                errorView.setVisibility(View.INVISIBLE);
            } else if (visibility == View.GONE) {
                errorView.setVisibility(View.GONE);
            }
        } else {
            // On a fresh start the spinner shows while fetching; without a network the cache is
            // used instead.
            if (Util.isNetworkConnected()) {
                setRefreshing(true);
                startTask(barberId, date);
            } else {
                readFromDatabase();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayoutManager(newConfig);
    }

    private void setLayoutManager(Configuration config) {
        // Two columns in landscape and one in any other orientation.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        } else {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        }
    }

    @Override
    public void onRefresh() {
        if (Util.isNetworkConnected()) {
            L.m("onRefresh");
            startTask(barberId, date);
        } else {
            // No task is started offline, so nothing would call back to stop the spinner; it is
            // stopped here.
            readFromDatabase();
            setRefreshing(false);
        }
    }

    private void startTask(int barberId, String date) {
        Map<String, String> postData = new HashMap<String, String>();
        // Every request carries the stored headdress id, mobile and pass from Requestor along with
        // the barber and date.
        postData.put("HeaddressId", Requestor.getHeaddressId() + "");
        postData.put("Mobile", Requestor.getMobile());
        postData.put("BarberId", barberId + "");
        postData.put("Date", date);
        postData.put("Pass", Requestor.getPass());

        new TaskDone(this, this, Requestor.URL_GET_CUSTOMERS, postData, false);
    }

    private void readFromDatabase() {
        DBCustomers db = new DBCustomers(ActivityCustomer.this);
        // The cache is looked up by date alone; the barber id is not passed.
        JSONObject response = db.getContent(date);
        if (response != null) {
            try {
                listCustomers = Parser.parseGetCustomersResponse(response);
                adapterCustomer.setListCustomers(listCustomers);
                L.m("Read from customers database!!!");
                if (listCustomers.size() > 0) {
                    showDialogHelp();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Runs whether or not the cache had data: with items shown it becomes a toast, and with an
        // empty list it fills the error view.
        showError(getString(R.string.internet_connection_not_found));
    }

    // This hook is called whenever an item in your options menu is selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list goes into the bundle as a parcelable array list, so Customer has to be
        // Parcelable.
        outState.putParcelableArrayList(STATE_CUSTOMERS, listCustomers);
        outState.putInt(STATE_ERROR_VISIBILITY, errorView.getVisibility());
    }

    private void setRefreshing(final boolean value) {
        if (refreshQueue != null) {
            // Posting queues the change on the view's message queue, so a call made during
            // onCreate applies once the view is attached.
            refreshQueue.post(new Runnable() {
                @Override
                public void run() {
                    refreshQueue.setRefreshing(value);
                }
            });
        }
    }

    private void showDialogHelp() {
        final SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Defaults to true, so the dialog shows until the user ticks the checkbox before pressing
        // the button.
        if (sharedPreferences.getBoolean(SHOW_HELP, true)) {
            final Dialog dialog = new Dialog(this);
            // remove the title bar
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_help_customer);
            final Dialog finalDialog = dialog;
            View btnKhob = finalDialog.findViewById(R.id.btnKhob);
            btnKhob.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppCompatCheckBox chkNotShow = (AppCompatCheckBox) finalDialog.findViewById(R.id.chkNotShow);
                    if (chkNotShow.isChecked()) {
                        // commit writes the preference before returning, so the next
                        // showDialogHelp call already sees false.
                        sharedPreferences.edit().putBoolean(SHOW_HELP, false).commit();
                    }
                    finalDialog.cancel();
                }
            });
            // Size the dialog to 6/7 of the screen width
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            // Width is six sevenths of the screen using integer division; for example 1080 px
            // gives 6480 / 7 = 925 px.
            finalDialog.getWindow().setLayout(6 * width / 7, LinearLayout.LayoutParams.WRAP_CONTENT);
            dialog.show();
        }
    }

    @Override
    public void onTaskDone(JSONObject response) {
        L.m("onCustomersLoaded");
        // The spinner stops before parsing, so it stops even if parsing throws.
        setRefreshing(false);
        try {
            // Any exception, including one from the database insert, ends in a toast; the cache is
            // written only after parsing succeeds.
            listCustomers = Parser.parseGetCustomersResponse(response);
            adapterCustomer.setListCustomers(listCustomers);
            if (listCustomers.size() > 0) {
                errorView.setVisibility(View.GONE);
                showDialogHelp();
            } else {
                showError(getString(R.string.not_found_enything));
            }

            // save to database
            DBCustomers db = new DBCustomers(ActivityCustomer.this);
            // An empty result is cached as well, so a later offline read also shows no items.
            db.insert(response, date);
        } catch (Exception e) {
            L.t(this, getString(R.string.error_json_exception));
        }
    }

    @Override
    public void onExeption(IOException ex) {
        L.m("IOException");
        setRefreshing(false);
        // The previous list stays on screen; showError decides between a toast and the error view.
        showError(getString(R.string.error_connect_server));
    }

    @Override
    public void onExeption(JSONException ex) {
        L.m("JSONException");
        setRefreshing(false);
        showError(getString(R.string.error_json_exception));
    }

    @Override
    public void onExeption(ResponseIsWarningException ex, JSONObject response) {
        L.m("ResponseIsWarningException");
        setRefreshing(false);

        String warning;
        try {
            warning = response.getString("Warning");
        } catch (JSONException e) {
            warning = getString(R.string.error_json_exception);
        }
        // The warning text is shown the same way as the other errors.
        showError(warning);

        // delete from database
        DBCustomers db = new DBCustomers(ActivityCustomer.this);
        // Removes this date's cached entry so a later offline read does not show the old list.
        db.deleteContent(date);
    }

    private void showError(String message) {
        // With items already listed the message is only a toast and the list stays visible; with
        // none, the error view replaces the list.
        if (adapterCustomer.getItemCount() > 0) {
            errorView.setVisibility(View.GONE);
            L.t(MyApplication.getAppContext(), message);
        } else {
            errorView.setVisibility(View.VISIBLE);
            // Zoom-in animation each time the error view is made visible.
            AnimationUtils.animateZoomInView(errorView);
            txtError.setText(message);
        }
    }

}
