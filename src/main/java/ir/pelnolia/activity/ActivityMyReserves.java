/*
 * Shows the user's reserves in a swipe-to-refresh list. When the network is up the list comes from
 * the server, and otherwise from the DBMyReserves cache. TaskDone reports each request through the
 * ITaskDoneListener methods below. A parsed response goes to AdapterMyReserves and is then written
 * to the cache, while a warning response clears the cache. The list and the error view's
 * visibility go into the instance state, so a recreated activity restores them without a new
 * request. showError uses the adapter's row count to choose between the inline error view and a
 * message through L.t.
 */
package ir.pelnolia.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import ir.pelnolia.adapter.AdapterMyReserves;
import ir.pelnolia.anim.AnimationUtils;
import ir.pelnolia.callbacks.ITaskDoneListener;
import ir.pelnolia.database.DBMyReserves;
import ir.pelnolia.json.Parser;
import ir.pelnolia.json.Requestor;
import ir.pelnolia.json.Util;
import ir.pelnolia.logging.L;
import ir.pelnolia.objects.MyReserve;
import ir.pelnolia.rokh2.R;
import ir.pelnolia.rokh2.ResponseIsWarningException;
import ir.pelnolia.task.TaskDone;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMyReserves extends AppCompatActivity implements ITaskDoneListener, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshList;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private AdapterMyReserves adapter;
    /**
     * Each parse or restore replaces this list rather than adding to it, and onSaveInstanceState
     * saves this field, so it must always be the list last given to the adapter.
     */
    private ArrayList<MyReserve> listMyReserves = new ArrayList<>();
    private View errorView;
    private TextView txtError;
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_MY_RESERVES = "state_my_reserves";
    private static final String STATE_ERROR_VISIBILITY = "state_error_visibility";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_reserves);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        errorView = findViewById(R.id.errorView);
        txtError = (TextView) findViewById(R.id.txtError);

        recyclerView = (RecyclerView) findViewById(R.id.list);
        // The column count has to be set from the current orientation before any rows arrive.
        setLayoutManager(getResources().getConfiguration());
        refreshList = (SwipeRefreshLayout) findViewById(R.id.refreshList);
        refreshList.setOnRefreshListener(this);
        refreshList.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // The adapter starts empty and only gets rows through setListMyReserves.
        adapter = new AdapterMyReserves(this);
        recyclerView.setAdapter(adapter);


        // A saved state means the activity is being recreated, so the earlier list and error state
        // are restored instead of being fetched again.
        if (savedInstanceState != null) {
            L.m("Read from savedInstanceState");

            listMyReserves = savedInstanceState.getParcelableArrayList(STATE_MY_RESERVES);
            adapter.setListMyReserves(listMyReserves);

            // Only the three View visibility constants are applied; any other stored value leaves
            // the error view as inflated.
            int visibility = savedInstanceState.getInt(STATE_ERROR_VISIBILITY);
            if (visibility == View.VISIBLE) {
                errorView.setVisibility(View.VISIBLE);
            } else if (visibility == View.INVISIBLE) {
                errorView.setVisibility(View.INVISIBLE);
            } else if (visibility == View.GONE) {
                errorView.setVisibility(View.GONE);
            }
        } else {
            // On first launch a connection starts a server request, and no connection falls back
            // to the cache.
            if (Util.isNetworkConnected()) {
                // The spinner is turned on by hand here because no swipe gesture started this
                // load.
                setRefreshing(true);
                startTask();
            } else {
                readFromDatabase();
            }
        }

    }


    /**
     * Builds the credential form from Requestor, turning non-string values into strings by joining
     * them with "". The outcome arrives later in onTaskDone or in one of the onExeption overloads.
     */
    private void startTask() {
        Map<String, String> postData = new HashMap<>();
        postData.put("HeaddressId", "" + Requestor.getHeaddressId());
        postData.put("Mobile", Requestor.getMobile());
        postData.put("Admin", "" + Requestor.getIsModir());
        postData.put("Pass", Requestor.getPass());

        // The task object is not kept; its result reaches this activity only through the listener
        // methods.
        new TaskDone(this, this, Requestor.URL_GET_MY_RESERVES, postData, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this only when the manifest lets the activity handle configuration changes
        // itself; the grid is then rebuilt without recreating the activity.
        super.onConfigurationChanged(newConfig);
        setLayoutManager(newConfig);
    }

    private void setLayoutManager(Configuration newConfig) {
        // Landscape gets two staggered columns, and every other orientation gets one.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        } else {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        }
    }

    @Override
    public void onRefresh() {
        // A swipe has already started the spinner. When offline no task will report back, so the
        // spinner must be stopped here.
        if (Util.isNetworkConnected()) {
            L.m("onRefresh");
            startTask();
        } else {
            readFromDatabase();
            setRefreshing(false);
        }
    }


    // Offline: show the cached reserves and report the missing connection
    private void readFromDatabase() {
        // getContent returning null leaves the shown list unchanged, and a parse failure only
        // prints the trace. The error below runs in every case, so cached rows stay visible with a
        // message, while an empty cache shows the error view.
        DBMyReserves db = new DBMyReserves(this);
        JSONObject response = db.getContent();
        if (response != null) {
            try {
                listMyReserves = Parser.parseGetMyReservesResponse(response);
                adapter.setListMyReserves(listMyReserves);
                L.m("Read from my reserves database!!!");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        showError(getString(R.string.internet_connection_not_found));
    }


    private void setRefreshing(final boolean value) {
        // The change is posted to the view's queue instead of being applied at once, so a call
        // from onCreate takes effect once the layout is attached.
        if (refreshList != null) {
            refreshList.post(new Runnable() {
                @Override
                public void run() {
                    refreshList.setRefreshing(value);
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(STATE_MY_RESERVES, listMyReserves);
        // Saving the visibility lets a recreated screen keep showing an error without repeating
        // the failed request.
        outState.putInt(STATE_ERROR_VISIBILITY, errorView.getVisibility());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }




    @Override
    public void onTaskDone(JSONObject response) {
        L.m("onMyReservesLoaded");

        // The spinner is stopped before parsing so it ends even when parsing fails.
        setRefreshing(false);

        try {
            listMyReserves = Parser.parseGetMyReservesResponse(response);
            adapter.setListMyReserves(listMyReserves);
            // An empty result leaves the adapter empty, so showError displays the inline error
            // view rather than a message.
            if (listMyReserves.size() > 0) {
                errorView.setVisibility(View.GONE);
            } else {
                showError(getString(R.string.not_found_enything));
            }

            // The response is cached only after it parses; a parse failure skips the insert and
            // keeps the earlier cache.
            DBMyReserves db = new DBMyReserves(this);
            db.insert(response);
        } catch (Exception e) {
            // Any exception lands here, including one thrown while inserting into the database.
            L.t(this, getString(R.string.error_json_exception));
        }
    }

    @Override
    public void onExeption(IOException ex) {
        L.m("IOException");
        setRefreshing(false);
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
        // The error text comes from the response's "Warning" field, with a generic text when that
        // field is absent. The cached response is then deleted, so later offline loads do not show
        // it.
        setRefreshing(false);

        String text;
        try {
            text = response.getString("Warning");
        } catch (JSONException e) {
            text = getString(R.string.error_json_exception);
        }
        showError(text);

        DBMyReserves db = new DBMyReserves(this);
        db.deleteContent();
    }


    private void showError(String text) {
        // With rows already shown, for example 3 reserves and a refresh that fails, the rows stay
        // and only a message appears. With no rows, the error view is revealed with its animation
        // and the text.
        if (adapter.getItemCount() > 0) {
            errorView.setVisibility(View.GONE);
            L.t(this, text);
        } else {
            errorView.setVisibility(View.VISIBLE);
            AnimationUtils.animateZoomInView(errorView);
            txtError.setText(text);
        }
    }


}
