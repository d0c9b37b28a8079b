/*
 * Shows the list of exception days for one barber id and lets the user add a new one through a
 * dialog. Data comes from the server when a network is available, or otherwise from the
 * DBExeptions cache. Each successful server response is parsed by Parser, handed to
 * AdapterExeption and written back to that cache. The class is the listener for the list request,
 * so TaskDone results land in onTaskDone or one of the onExeption overloads, which stop the
 * refresh spinner and route messages through showError. listExeptions and the error view's
 * visibility are saved in onSaveInstanceState and restored in onCreate, which then skips the
 * network fetch.
 */
package ir.pelnolia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import ir.pelnolia.adapter.AdapterExeption;
import ir.pelnolia.anim.AnimationUtils;
import ir.pelnolia.callbacks.ITaskDoneListener;
import ir.pelnolia.database.DBExeptions;
import ir.pelnolia.json.Parser;
import ir.pelnolia.json.Requestor;
import ir.pelnolia.json.Util;
import ir.pelnolia.logging.L;
import ir.pelnolia.objects.ExeptionDay;
import ir.pelnolia.rokh2.MyApplication;
import ir.pelnolia.rokh2.R;
import ir.pelnolia.rokh2.ResponseIsWarningException;
import ir.pelnolia.task.TaskDone;
import ir.pelnolia.view.XEditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityExeption extends AppCompatActivity implements View.OnClickListener, ITaskDoneListener, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private AdapterExeption adapter;
    private SwipeRefreshLayout refreshList;
    /**
     * Replaced by each parse or restore rather than edited in place; onSaveInstanceState writes
     * whichever list it points to at that moment.
     */
    private ArrayList<ExeptionDay> listExeptions = new ArrayList<>();
    private View errorView;
    private FloatingActionButton fab;
    /**
     * Built once in onCreate and reused for every FAB tap, so picker values and the checkbox state
     * carry over between showings.
     */
    private Dialog addDialog;
    private Toolbar toolbar;
    private TextView txtError;
    private static final String STATE_EXEPTIONS = "state_exeptions";
    private static final String STATE_ERROR_VISIBILITY = "state_error_visibility";
    /**
     * Intent extra key for the barber id, which is sent as BarberId in both the list request and
     * the add request.
     */
    public static final String BARBER_ID = "barber_id";
    private int barberId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exeption);


        // Any failure reading the extras, such as a launch with no extras at all, falls back to
        // barber id 0.
        try {
            Bundle b = getIntent().getExtras();
            barberId = b.getInt(BARBER_ID);
        } catch (Exception ex) {
            barberId = 0;
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        errorView = findViewById(R.id.errorView);
        txtError = (TextView) findViewById(R.id.txtError);

        recyclerView = (RecyclerView) findViewById(R.id.list);
        // The column count depends on the current orientation; see setLayoutManager.
        setLayoutManager(getResources().getConfiguration());

        refreshList = (SwipeRefreshLayout) findViewById(R.id.refreshList);
        refreshList.setOnRefreshListener(this);
        refreshList.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        adapter = new AdapterExeption(this);
        recyclerView.setAdapter(adapter);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(this);

        // Created here, after the activity views exist, and only shown when the FAB is tapped.
        addDialog = getAddDialog();

        // A restore reuses the saved list and error state instead of fetching, so recreating the
        // activity does not hit the network again.
        if (savedInstanceState != null) {
            L.m("Read from savedInstanceState");
            listExeptions = savedInstanceState.getParcelableArrayList(STATE_EXEPTIONS);

            adapter.setListExeptions(barberId, listExeptions);

            int visibility = savedInstanceState.getInt(STATE_ERROR_VISIBILITY);
            // Maps the saved value back to one of the three View constants; any other value leaves
            // the error view as the layout defined it.
            if (visibility == View.VISIBLE)
                errorView.setVisibility(View.VISIBLE);
            else if (visibility == View.INVISIBLE)
                errorView.setVisibility(View.INVISIBLE);
            else if (visibility == View.GONE)
                errorView.setVisibility(View.GONE);
        } else {
            // The spinner is turned on before the request so it shows until onTaskDone or an
            // onExeption callback turns it off.
            if (Util.isNetworkConnected()) {
                setRefreshing(true);
                startTask(barberId);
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

    /**
     * Two staggered columns in landscape, one in every other orientation; a new layout manager is
     * created on each call.
     */
    private void setLayoutManager(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        } else {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        }
    }

    @Override
    public void onRefresh() {
        // Swipe gesture: with no network the cached copy is loaded and the spinner, which the
        // gesture turned on, is stopped right away.
        if (Util.isNetworkConnected()) {
            L.m("onRefresh");
            startTask(barberId);
        } else {
            readFromDatabase();
            setRefreshing(false);
        }
    }

    /**
     * Credentials come from Requestor, and the id is sent as a string, e.g. BarberId "0" when no
     * extra was given. This activity is passed as the listener, so the response comes back in
     * onTaskDone or an onExeption overload.
     */
    private void startTask(int barberId) {
        Map<String, String> postData = new HashMap<>();
        postData.put("HeaddressId", "" + Requestor.getHeaddressId());
        postData.put("Mobile", Requestor.getMobile());
        postData.put("Pass", Requestor.getPass());
        postData.put("BarberId", "" + barberId);

        new TaskDone(this, this, Requestor.URL_GET_EXEPTION, postData, false);
    }

    /**
     * A null cache result leaves the current list untouched, and a parse error is only printed.
     */
    private void readFromDatabase() {
        DBExeptions db = new DBExeptions(this);
        JSONObject response = db.getContent();
        if (response != null) {
            try {
                listExeptions = Parser.parseGetExeptionsResponse(response);
                adapter.setListExeptions(barberId, listExeptions);
                L.m("Read from exeptions database!!!");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs whether or not the cache had data; showError turns it into a toast when the adapter
        // holds items and into the full error view when it is empty.
        showError(getString(R.string.internet_connection_not_found));

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab && addDialog != null)
            addDialog.show();
    }

    private Dialog getAddDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_exeption);

        final AppCompatCheckBox chkTamamVaght = (AppCompatCheckBox) dialog.findViewById(R.id.chkTamamVaght);
        final XEditText txtModdat = (XEditText) dialog.findViewById(R.id.txtModdat);

        // Checking the box hides both time rows and unchecking shows them again; the hidden time
        // pickers keep their values.
        chkTamamVaght.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View rowAzSaat = dialog.findViewById(R.id.rowAzSaat);
                View rowTaSaat = dialog.findViewById(R.id.rowTaSaat);

                if (((AppCompatCheckBox) v).isChecked()) {
                    rowAzSaat.setVisibility(View.GONE);
                    rowTaSaat.setVisibility(View.GONE);
                } else {
                    rowAzSaat.setVisibility(View.VISIBLE);
                    rowTaSaat.setVisibility(View.VISIBLE);
                }
            }
        });

        final NumberPicker npYear = (NumberPicker) dialog.findViewById(R.id.npYear);
        final NumberPicker npMay = (NumberPicker) dialog.findViewById(R.id.npMay);
        final NumberPicker npDay = (NumberPicker) dialog.findViewById(R.id.npDay);

        // Element 0 is the year, 1 the month and 2 the day, as read below.
        int[] arrToday = Util.getCurrentDateToShamsi();

        // Only the current year or the next one can be picked.
        npYear.setMinValue(arrToday[0]);
        npYear.setMaxValue(arrToday[0] + 1);
        npYear.setValue(arrToday[0]);

        npMay.setMinValue(1);
        npMay.setMaxValue(12);
        npMay.setValue(arrToday[1]);

        // The day always ranges from 1 to 31, whatever month is picked.
        npDay.setMinValue(1);
        npDay.setMaxValue(31);
        npDay.setValue(arrToday[2]);

        final NumberPicker npAzSaatHour = (NumberPicker) dialog.findViewById(R.id.npAzSaatHour);
        final NumberPicker npAzSaatMinute = (NumberPicker) dialog.findViewById(R.id.npAzSaatMinute);
        final NumberPicker npTaSaatHour = (NumberPicker) dialog.findViewById(R.id.npTaSaatHour);
        final NumberPicker npTaSaatMinute = (NumberPicker) dialog.findViewById(R.id.npTaSaatMinute);

        // For the time pickers the value is a position into these arrays and the shown text is the
        // array entry, so the chosen string is read back with strHours[value] or
        // strMinutes[value].
        final String[] strHours = Util.GetHours();
        final String[] strMinutes =Util.GetMinutes();

        npAzSaatHour.setDisplayedValues(strHours);
        npTaSaatHour.setDisplayedValues(strHours);
        npAzSaatHour.setMinValue(0);
        npAzSaatHour.setMaxValue(strHours.length - 1);
        npTaSaatHour.setMinValue(0);
        npTaSaatHour.setMaxValue(strHours.length - 1);

        npAzSaatMinute.setDisplayedValues(strMinutes);
        npTaSaatMinute.setDisplayedValues(strMinutes);
        npAzSaatMinute.setMinValue(0);
        npAzSaatMinute.setMaxValue(strMinutes.length - 1);
        npTaSaatMinute.setMinValue(0);
        npTaSaatMinute.setMaxValue(strMinutes.length - 1);

        dialog.findViewById(R.id.btnSabt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard opened by the duration field before validating.
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtModdat.getWindowToken(), 0);

                // The date is built without zero padding, e.g. values 1400, 2 and 5 give
                // "1400/2/5".
                String strTarikh = npYear.getValue() + "/" + npMay.getValue() + "/" + npDay.getValue();
                int moddat = 0;
                // An empty or non-numeric duration leaves moddat at 0, which the check below
                // rejects.
                try {
                    moddat = Integer.parseInt(txtModdat.getText().toString());
                } catch (Exception ex) {
                }
                boolean isTamamVaght =chkTamamVaght.isChecked();
                String strAzSaat = strHours[npAzSaatHour.getValue()] + ":" + strMinutes[npAzSaatMinute.getValue()];
                String strTaSaat = strHours[npTaSaatHour.getValue()] + ":" + strMinutes[npTaSaatMinute.getValue()];

                // Times become minutes since midnight for comparison, e.g. entries "9" and "30"
                // give 9*60+30 = 570. Integer.parseInt needs every entry of both arrays to be
                // numeric.
                int intAzSaat = Integer.parseInt(strHours[npAzSaatHour.getValue()]) * 60 + Integer.parseInt(strMinutes[npAzSaatMinute.getValue()]);
                int intTaSaat = Integer.parseInt(strHours[npTaSaatHour.getValue()]) * 60 + Integer.parseInt(strMinutes[npTaSaatMinute.getValue()]);

                // Duration is checked first. Then the end must be strictly after the start unless
                // the full-day box is checked, so a start of 570 and an end of 570 is rejected.
                if (moddat <= 0) {
                    L.t(ActivityExeption.this, getString(R.string.warning_moddat));
                    txtModdat.requestFocus();
                } else if (!isTamamVaght && intTaSaat <= intAzSaat) {
                    L.t(ActivityExeption.this, getString(R.string.warning_saat));
                } else {
                    // A full-day exception is sent with zero start and end times
                    if(isTamamVaght){
                        strAzSaat="0";
                        strTaSaat="0";
                    }

                    Map<String, String> postData = new HashMap<>();
                    postData.put("HeaddressId", "" + Requestor.getHeaddressId());
                    postData.put("Mobile", Requestor.getMobile());
                    postData.put("BarberId", "" + barberId);
                    postData.put("Date", strTarikh);
                    postData.put("Duration", "" + moddat);
                    postData.put("Pass", Requestor.getPass());
                    postData.put("StartTime", strAzSaat);
                    postData.put("EndTime", strTaSaat);
                    // Uses its own listener, so add failures only show toasts and leave the list's
                    // error view and spinner alone. The last argument is true here, unlike the
                    // false passed for the list fetch.
                    new TaskDone(ActivityExeption.this, new ITaskDoneListener() {
                        @Override
                        public void onTaskDone(JSONObject response) {
                            L.m("Add exeption successfully!");
                            L.t(ActivityExeption.this, getString(R.string.add_exeption_successfully));
                            // After a successful add, the list is fetched again so it includes the
                            // new entry, with the spinner on while it loads.
                            setRefreshing(true);
                            startTask(barberId);
                        }

                        @Override
                        public void onExeption(IOException ex) {
                            L.m("IOException");
                            L.t(ActivityExeption.this, getString(R.string.error_connect_server));
                        }

                        @Override
                        public void onExeption(JSONException ex) {
                            L.m("JSONException");
                            L.t(ActivityExeption.this, getString(R.string.error_json_exception));
                        }

                        @Override
                        public void onExeption(ResponseIsWarningException ex, JSONObject response) {
                            L.m("ResponseIsWarningException");
                            String text;
                            try {
                                text = response.getString("Warning");
                            } catch (JSONException e) {
                                text = getString(R.string.error_json_exception);
                            }

                            L.t(ActivityExeption.this, text);
                        }
                    }, Requestor.URL_ADD_EXEPTION, postData, true);
                    // The dialog closes as soon as the request starts, before any result arrives;
                    // if the add fails, reopening it shows the previous values.
                    dialog.cancel();

                }


            }
        });

        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        return dialog;
    }

    /**
     * Posting defers the change to the view's queue, so a call made from onCreate takes effect
     * after layout; a null refreshList makes the call do nothing.
     */
    private void setRefreshing(final boolean value) {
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
        // errorView visibility is stored as its raw int and decoded again in onCreate.
        outState.putParcelableArrayList(STATE_EXEPTIONS, listExeptions);
        outState.putInt(STATE_ERROR_VISIBILITY, errorView.getVisibility());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home item is handled, and every item returns true.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onTaskDone(JSONObject response) {
        L.m("onExeptionsLoaded");
        // The spinner stops first so it also stops when parsing fails.
        setRefreshing(false);
        try {
            listExeptions = Parser.parseGetExeptionsResponse(response);
            adapter.setListExeptions(barberId, listExeptions);
            // An empty parse result shows the nothing-found message, which becomes the full error
            // view because the adapter is then empty.
            if (listExeptions.size() > 0) {
                errorView.setVisibility(View.GONE);
            } else {
                showError(getString(R.string.not_found_enything));
            }
            // The response is cached only after parsing and the adapter update succeed. Any
            // exception in this block, the insert included, shows only the JSON error toast.
            DBExeptions db=new DBExeptions(this);
            db.insert(response);
        } catch (Exception e) {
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
        setRefreshing(false);
        String text;
        try {
            text = response.getString("Warning");
        } catch (JSONException e) {
            text = getString(R.string.error_json_exception);
        }
        showError(text);

        DBExeptions db=new DBExeptions(this);
        db.deleteContent();
    }

    private void showError(String text) {
        // With items on screen the list stays visible and the message becomes a toast; only an
        // empty list swaps in the animated error view with the text.
        if (adapter.getItemCount() > 0) {
            errorView.setVisibility(View.GONE);
            L.t(MyApplication.getAppContext(), text);
        } else {
            errorView.setVisibility(View.VISIBLE);
            AnimationUtils.animateZoomInView(errorView);
            txtError.setText(text);
        }
    }

}
