/*
 * Customer search screen: the user types a query, search() posts it with the stored credentials
 * through TaskDone, and the reply comes back to this activity's onTaskDone or onExeption
 * callbacks. A successful reply replaces listCustomers, feeds the adapter and swaps the search
 * form for the results list. searchView and recyclerView alternate as the visible panel, and the
 * fab is shown only while results are showing. The fab opens a sort dialog, built once, whose rows
 * call sort methods on the adapter. A MOBILE extra in the launching intent pre-fills the query and
 * searches at once.
 */
package ir.pelnolia.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import ir.pelnolia.adapter.AdapterCustomerSearch;
import ir.pelnolia.anim.AnimationUtils;
import ir.pelnolia.callbacks.ITaskDoneListener;
import ir.pelnolia.json.Parser;
import ir.pelnolia.json.Requestor;
import ir.pelnolia.logging.L;
import ir.pelnolia.objects.CustomerSearch;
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

public class ActivitySearchCustomer extends AppCompatActivity implements ITaskDoneListener, View.OnClickListener {
    /**
     * Intent extra key; a non-empty value is put in the search box and searched during onCreate.
     */
    public static final String MOBILE = "search_mobile";
    /**
     * Preferences file that remembers whether the help dialog may still be shown.
     */
    private final String PREFS_NAME = "ActivitySearchCustomer";
    /**
     * Preference key for the help dialog; a missing key reads as true, so help shows until the
     * user opts out.
     */
    private final String SHOW_HELP = "show_help";
    /**
     * Latest parsed results, replaced on every reply; it starts empty, so the search action cannot
     * reveal a results list before any search succeeds.
     */
    private ArrayList<CustomerSearch> listCustomers = new ArrayList<>();
    private AdapterCustomerSearch adapterCustomer;
    private View searchView;
    private View btnSearch;
    private XEditText txtSearch;
    private RecyclerView recyclerView;
    private FloatingActionButton fab;
    /**
     * Sort dialog created once in onCreate and reused on every fab tap.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_customer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The dialog is built before adapterCustomer is assigned, which works because its click
        // handlers read the field only when a row is tapped, after onCreate has finished.
        dialog = getSortDialog();

        searchView = findViewById(R.id.searchView);
        btnSearch = findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);
        txtSearch = (XEditText) findViewById(R.id.txtSearch);

        recyclerView = (RecyclerView) findViewById(R.id.listCustomers);
        // recyclerView must be assigned first, because setLayoutManager writes into it.
        setLayoutManager(getResources().getConfiguration());
        adapterCustomer = new AdapterCustomerSearch(this);
        recyclerView.setAdapter(adapterCustomer);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(this);
        // No results exist yet, so the sort fab starts hidden.
        fabVisible(false);

        AnimationUtils.animateZoomInView(searchView);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // A missing extra gives null, which is turned into "" so the length check below cannot
            // fail.
            String s = b.getString(MOBILE) == null ? "" : b.getString(MOBILE);
            if (s.length() > 0) {
                txtSearch.setText(s);
                // The adapter and views are already set up at this point, so the reply can be
                // shown when it arrives.
                search();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The column count is chosen again for the new orientation.
        setLayoutManager(newConfig);
    }

    /**
     * Two columns in landscape and one in any other orientation; each call installs a new layout
     * manager.
     */
    private void setLayoutManager(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        } else {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_customer, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first returns from the results list to the search form, and leaves the activity
        // only when the form is already showing.
        if (searchView.getVisibility() == View.GONE) {
            searchView.setVisibility(View.VISIBLE);
            AnimationUtils.animateZoomInView(searchView);
            recyclerView.setVisibility(View.GONE);
            fabVisible(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_search:
                // Toggles the panels: results are shown only when they are hidden and at least one
                // customer is held; in every other case the form is shown, so before any
                // successful search this always shows the form.
                if (recyclerView.getVisibility() == View.GONE && listCustomers.size() > 0) {
                    searchView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    AnimationUtils.animateZoomInView(recyclerView);
                    fabVisible(true);
                } else {
                    searchView.setVisibility(View.VISIBLE);
                    AnimationUtils.animateZoomInView(searchView);
                    recyclerView.setVisibility(View.GONE);
                    fabVisible(false);
                }
                break;
            case android.R.id.home:
                // The up arrow reuses the back logic, so it also steps from the results back to
                // the form first.
                onBackPressed();
                break;
        }
        // Returns true for every item, so unknown ids are consumed as well.
        return true;
    }

    /**
     * The cast assumes the fab sits in a CoordinatorLayout; auto-hide is turned on after showing
     * and off before hiding, and a null behavior just skips that step.
     */
    private void fabVisible(boolean value) {
        if (value) {
            fab.show();
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
            FloatingActionButton.Behavior behavior = (FloatingActionButton.Behavior) params.getBehavior();
            if (behavior != null) {
                behavior.setAutoHideEnabled(true);
            }
        } else {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
            FloatingActionButton.Behavior behavior = (FloatingActionButton.Behavior) params.getBehavior();
            if (behavior != null) {
                behavior.setAutoHideEnabled(false);
            }
            fab.hide();
        }
    }

    /**
     * Runs after each non-empty result and shows nothing once the stored flag is false.
     */
    private void showDialogHelp() {
        final SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sharedPreferences.getBoolean(SHOW_HELP, true)) {
            final Dialog finalDialog = new Dialog(this);
            finalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            finalDialog.setContentView(R.layout.dialog_help_search_customer);
            View btnKhob = finalDialog.findViewById(R.id.btnKhob);
            btnKhob.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppCompatCheckBox chkNotShow = (AppCompatCheckBox) finalDialog.findViewById(R.id.chkNotShow);
                    if (chkNotShow.isChecked()) {
                        // The flag is cleared only when the box is ticked; closing the dialog
                        // without ticking keeps it appearing on later searches.
                        sharedPreferences.edit().putBoolean(SHOW_HELP, false).commit();
                    }
                    finalDialog.cancel();
                }
            });
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            // The width is 6/7 of the screen, multiplied before dividing so integer division loses
            // little, e.g. 1080 px gives 6480 / 7 = 925.
            finalDialog.getWindow().setLayout(6 * width / 7, WindowManager.LayoutParams.WRAP_CONTENT);
            finalDialog.show();
        }
    }

    /**
     * The query is sent exactly as typed, even when empty, together with the credentials held by
     * Requestor.
     */
    private void search() {
        String strSearch = txtSearch.getText().toString();
        Map<String, String> postData = new HashMap<>();
        // Prefixing with "" turns the numeric id into a string for the form map.
        postData.put("HeaddressId", "" + Requestor.getHeaddressId());
        postData.put("Mobile", Requestor.getMobile());
        postData.put("Pass", Requestor.getPass());
        postData.put("Search", strSearch);
        new TaskDone(this, this, Requestor.URL_GET_SEARCH_CUSTOMERS, postData, true);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden after the request is issued so the results area is not covered.
        imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnSearch:
                search();
                break;
            case R.id.fab:
                // Guarded so a tap does nothing if no sort dialog was built.
                if (dialog != null) {
                    dialog.show();
                }
                break;
        }
    }

    /**
     * Each row applies one adapter sort and then closes the dialog; the same dialog object is
     * returned and kept in the field.
     */
    private Dialog getSortDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sort_customer);
        dialog.findViewById(R.id.llName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterCustomer.sortByName();
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.llReserveCount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterCustomer.sortByReserveCount();
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.llVisitedCount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterCustomer.sortByVisitedCount();
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.llNotVisiteCount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterCustomer.sortByNotVisitedCount();
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.llMaxReserveCount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterCustomer.sortByMaxReserveCount();
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.llMaxReserveDays).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterCustomer.sortByMaxReserveDays();
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.llLastReserveDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterCustomer.sortByLastReserveDate();
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.llSignupDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterCustomer.sortBySignupDate();
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.llLock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterCustomer.sortByLock();
                dialog.cancel();
            }
        });
        return dialog;
    }


    /**
     * A non-empty list switches to the results view, shows the fab and possibly the help dialog,
     * and toasts the count, e.g. 12 results give "12 " followed by the found-message string. An
     * empty list keeps the form and shows the not-found toast, although the adapter still receives
     * the empty list. Any exception while parsing or updating the views shows the JSON error toast
     * instead.
     */
    @Override
    public void onTaskDone(JSONObject response) {
        L.m("onCustomersLoaded");
        try {
            listCustomers = Parser.parseGetSearchCustomersResponse(response);
            adapterCustomer.setListCustomers(listCustomers);
            if (listCustomers.size() > 0) {
                searchView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                AnimationUtils.animateZoomInView(recyclerView);
                fabVisible(true);
                showDialogHelp();
                L.t(this, listCustomers.size() + " " + getString(R.string.mored_yaft_shod));
            } else {
                L.t(this, getString(R.string.not_found_enything));
            }
        } catch (Exception e) {
            L.t(this, getString(R.string.error_json_exception));
        }
    }

    @Override
    public void onExeption(IOException ex) {
        // A connection failure only shows a toast; the current panels and list stay unchanged.
        L.t(this, getString(R.string.error_connect_server));
    }

    @Override
    public void onExeption(JSONException ex) {
        // A response that cannot be read as JSON only shows the parse error toast.
        L.t(this, getString(R.string.error_json_exception));
    }

    @Override
    public void onExeption(ResponseIsWarningException ex, JSONObject response) {
        String text;
        try {
            // The server's own "Warning" text is shown; if that key is missing, the generic parse
            // error text is used.
            text = response.getString("Warning");
        } catch (JSONException e) {
            text = getString(R.string.error_json_exception);
        }
        L.t(this, text);
    }
}
