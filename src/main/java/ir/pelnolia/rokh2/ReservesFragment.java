/*
 * Shows reservation days in a list filled by TaskLoadReserves, which reports back through this
 * fragment's listener callbacks: loaded reserves, I/O or JSON errors, server warnings, an app
 * update, an ad, the barber list and a gallery flag. When online it loads from the network using
 * the current barber filter; otherwise it loads locally with id 0 and shows a connection error.
 * After recreation, the list, filter and error visibility come back from the saved Bundle instead
 * of being reloaded. Choosing a barber in a dialog sets the filter and reloads the list. Local
 * broadcasts on the alert action patch single reserve slots in the adapter. newInstance must run
 * first, because it fills the static activity and preferences that later callbacks read.
 */
package ir.pelnolia.rokh2;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import ir.pelnolia.activity.ActivityGalleryFolders;
import ir.pelnolia.adapter.AdapterDialogBarber;
import ir.pelnolia.adapter.AdapterReserve;
import ir.pelnolia.anim.AnimationUtils;
import ir.pelnolia.callbacks.IAdsListener;
import ir.pelnolia.callbacks.IBarberClickListener;
import ir.pelnolia.callbacks.IBarberListener;
import ir.pelnolia.callbacks.IGalleryListener;
import ir.pelnolia.callbacks.IResultLoadListener;
import ir.pelnolia.callbacks.IUpdateListener;
import ir.pelnolia.database.DBConfig;
import ir.pelnolia.json.Requestor;
import ir.pelnolia.json.Util;
import ir.pelnolia.logging.L;
import ir.pelnolia.objects.Ads;
import ir.pelnolia.objects.Barber;
import ir.pelnolia.objects.DayReserve;
import ir.pelnolia.objects.FilterBarber;
import ir.pelnolia.objects.Update;
import ir.pelnolia.task.TaskLoadReserves;
import ir.pelnolia.view.XTextView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ReservesFragment extends Fragment
        implements View.OnClickListener, IResultLoadListener, IUpdateListener
        , IAdsListener, IBarberListener, SwipeRefreshLayout.OnRefreshListener, IBarberClickListener, IGalleryListener {

    /**
     * Keys of the extras that recieveAlert reads from each alert broadcast; RECIEVE_ALERT below is
     * the action that onCreate filters on.
     */
    public static final String IS_RESERVE_ALERT = "is_reserve_alert";

    public static final String DATE = "recieve_alert_date";

    public static final String TIME = "recieve_alert_time";

    public static final String RECIEVE_ALERT = "recieve_alert";

    public static final String BARBER_ID = "barber_id";

    private static final String ARG_PARAM1 = "param1";

    private static final String ARG_PARAM2 = "param2";

    /**
     * Preference flag that makes the barber dialog open by itself once. newInstance sets it to
     * true, and onGetBarber clears it after the first automatic show.
     */
    private static final String SHOW_BARBER_LIST = "showBarberList";

    private static final String PREFS_NAME = "ReservesFragmentFile";

    /**
     * Static fields are assigned only in newInstance and shared by every instance, so a fragment
     * the system recreates without newInstance sees the values from the last call.
     */
    private static SharedPreferences sharedPreferences;

    private static MainActivity Main_Activity;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreateView.
     */
    private static final String STATE_RESERVES = "state_reserves";
    private static final String STATE_ERROR_VISIBILITY = "state_error_visibility";
    private static final String STATE_FILTER_BARBER = "state_filter_barber";

    private String mParam1, mParam2;

    private RecyclerView recyclerView;

    private TextView txtError;

    private AdapterReserve adapterReserve;

    private SwipeRefreshLayout refreshGetReserves;

    /**
     * Replaced as a whole in onResultLoaded and in the restore branch, and saved as a parcelable
     * list so rotation does not trigger a reload.
     */
    private ArrayList<DayReserve> listDays = new ArrayList<>();

    private View errorView;

    private WebView imgAds;

    /**
     * Container around the ad WebView. It stays hidden until a page finishes loading and is hidden
     * again by any load error.
     */
    private View rplImgAds;

    private FloatingActionButton fabBarberFilter;

    private FloatingActionButton fabGallery;

    /**
     * Current barber filter, where id 0 means no barber is selected. Its id is sent with every
     * network load, and recieveAlert uses it to decide whether an alert matches.
     */
    private FilterBarber filterBarber;

    /**
     * Stays null while the barber list has at most one entry or until onGetBarber runs, and the
     * filter button ignores clicks in that case.
     */
    private Dialog dialogBarber;

    /**
     * Filter banner, visible only while a barber with a nonzero id is selected.
     */
    private View llFilter;

    private TextView txtBarberName;

    public ReservesFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the activity and opens the preference file before building the fragment, then resets
     * the show-once flag so each new instance may open the barber dialog again.
     */
    public static ReservesFragment newInstance(MainActivity mainActivity, String param1, String param2) {
        Main_Activity = mainActivity;
        sharedPreferences = mainActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag is already stored when the first onGetBarber
        // reads it.
        sharedPreferences.edit().putBoolean(SHOW_BARBER_LIST, true).commit();
        ReservesFragment fragment = new ReservesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Registered in onCreate and removed in onDestroy, which spans the view's lifetime, so the
        // receiver guards against a null adapter before touching it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(recieveAlert, new IntentFilter(RECIEVE_ALERT));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(recieveAlert);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses errorView and filterBarber, both created in onCreateView, so this relies on the
        // view having been built at least once.
        outState.putParcelableArrayList(STATE_RESERVES, listDays);
        outState.putInt(STATE_ERROR_VISIBILITY, errorView.getVisibility());
        outState.putParcelable(STATE_FILTER_BARBER, filterBarber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The floating buttons belong to the application object and may be null. Their click
        // listener is bound again on every view creation so it points at the current fragment.
        fabBarberFilter = MyApplication.getFabBarberFilter();
        if (fabBarberFilter != null) {
            fabBarberFilter.setOnClickListener(this);
        }
        fabGallery = MyApplication.getFabGallery();
        if (fabGallery != null) {
            fabGallery.setOnClickListener(this);
        }
        View view = inflater.inflate(R.layout.fragment_reserves, container, false);
        txtError = (TextView) view.findViewById(R.id.txtError);
        recyclerView = (RecyclerView) view.findViewById(R.id.listReserves);
        refreshGetReserves = (SwipeRefreshLayout) view.findViewById(R.id.refreshGetReserves);
        errorView = view.findViewById(R.id.errorView);
        imgAds = (WebView) view.findViewById(R.id.imgAds);
        rplImgAds = view.findViewById(R.id.rplImgAds);
        rplImgAds.setVisibility(View.GONE);
        // Default filter with id 0 and the R.string.baram_mohem_nist label. It is replaced by the
        // saved filter on restore or by the filter that onGetBarber delivers.
        filterBarber = new FilterBarber(0, getString(R.string.baram_mohem_nist), "");
        dialogBarber = null;
        llFilter = view.findViewById(R.id.llFilter);
        llFilter.setVisibility(View.GONE);
        txtBarberName = (TextView) view.findViewById(R.id.txtBarberName);
        // Picks the column count from the current orientation; later rotations arrive through
        // onConfigurationChanged.
        setLayoutManager(getResources().getConfiguration());
        refreshGetReserves.setOnRefreshListener(this);
        refreshGetReserves.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        );
        adapterReserve = new AdapterReserve(getActivity());
        recyclerView.setAdapter(adapterReserve);
        // Restore branch: the saved list and filter are reused and nothing is loaded. dialogBarber
        // stays null here, so the filter button does nothing until a refresh brings the barber
        // list again.
        if (savedInstanceState != null) {
            L.m("Read from savedInstanceState");
            listDays = savedInstanceState.getParcelableArrayList(STATE_RESERVES);
            filterBarber = savedInstanceState.getParcelable(STATE_FILTER_BARBER);
            adapterReserve.setListReserves(listDays);
            int visibility = savedInstanceState.getInt(STATE_ERROR_VISIBILITY);
            // Maps the saved int back onto the error view. Any other value leaves the visibility
            // it had when inflated.
            if (visibility == View.VISIBLE)
                errorView.setVisibility(View.VISIBLE);
            else if (visibility == View.INVISIBLE)
                errorView.setVisibility(View.INVISIBLE);
            else if (visibility == View.GONE)
                errorView.setVisibility(View.GONE);
        } else {
            // First creation: a network load with the spinner shown, or an offline load plus an
            // error message.
            if (Util.isNetworkConnected()) {
                setRefreshing(true);
                loadInformation();
            } else {
                readFromDatabase();
            }
        }
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayoutManager(newConfig);
    }

    /**
     * Landscape gives a two-column staggered grid, and any other orientation one column. A new
     * manager is created on each call.
     */
    private void setLayoutManager(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        } else {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener and are told apart by id. A filter click with no dialog
        // built is ignored.
        if (v.getId() == R.id.fabBarberFilter) {
            if (dialogBarber != null)
                dialogBarber.show();
        } else if (v.getId() == R.id.fabGallery) {
            getContext().startActivity(new Intent(getContext(), ActivityGalleryFolders.class));
        }
    }

    @Override
    public void onRefresh() {
        // The swipe gesture shows the spinner itself. In the offline branch it is stopped right
        // away, while the network branch leaves it to the result or error callbacks.
        if (Util.isNetworkConnected()) {
            L.m("onRefresh");
            loadInformation();
        } else {
            readFromDatabase();
            setRefreshing(false);
        }
    }

    /**
     * Network load that sends the current filter id, with this fragment passed as each of the five
     * listeners, so every result comes back through the callbacks below.
     */
    private void loadInformation() {
        new TaskLoadReserves(
                getContext(),
                filterBarber.getId(),
                this,
                this,
                this,
                this,
                this,
                false
        );
    }

    /**
     * Always asks for id 0 whatever the current filter is, and the trailing true is the only other
     * difference from loadInformation. It also reports the missing connection at once through
     * showError and a second notice.
     */
    private void readFromDatabase() {
        new TaskLoadReserves(
                getContext(),
                0,
                this,
                this,
                this,
                this,
                this,
                true
        );
        showError(getString(R.string.internet_connection_not_found));
        L.t(MyApplication.getAppContext(), getString(R.string.internet_connection_not_found));
    }

    /**
     * Posting defers the change to the view's message queue, the usual way to make
     * SwipeRefreshLayout show its spinner when it is set during onCreateView. A null layout means
     * no view yet, so the call is skipped.
     */
    private void setRefreshing(final boolean value) {
        if (refreshGetReserves != null)
            refreshGetReserves.post(new Runnable() {
                @Override
                public void run() {
                    refreshGetReserves.setRefreshing(value);
                }
            });
    }

    /**
     * Stops the spinner, hides any error, and gives the adapter the new list together with the
     * errorLock string.
     */
    @Override
    public void onResultLoaded(ArrayList<?> listDays, String errorLock) {
        L.m("OnReservesLoaded");
        setRefreshing(false);
        errorView.setVisibility(View.GONE);
        // Unchecked cast: the list is assumed to hold DayReserve items, and the field is then used
        // for saving state.
        this.listDays = (ArrayList<DayReserve>) listDays;
        adapterReserve.setListReserves((ArrayList) listDays);
        adapterReserve.setErrorLock(errorLock);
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

    /**
     * Reads the Warning text from the response. Text starting with PAY- opens a payment dialog and
     * anything else is shown as a message. For example, PAY-5000 splits into PAY and 5000, so the
     * dialog shows 5000 and Yes opens the deposit page with Mablagh=5000. A response without a
     * Warning key ends in the JSON error message.
     */
    @Override
    public void onExeption(ResponseIsWarningException ex, JSONObject response) {
        L.m("ResponseIsWarningException");
        setRefreshing(false);
        try {
            String text = response.getString("Warning");
            if (text.startsWith("PAY-")) {
                String[] splitText = text.split("-");
                final Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_pay);
                View btnYes = dialog.findViewById(R.id.btnYes);
                View btnNo = dialog.findViewById(R.id.btnNo);
                TextView txtBody = (TextView) dialog.findViewById(R.id.txtBody);
                txtBody.setText(getString(R.string.pay, splitText[1]));
                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uri.encode percent-encodes the mobile, pass and amount values so
                        // characters such as & or spaces cannot split the query string.
                        Util.openUrl(getContext(), Requestor.URL_DEPOSIT + "?HeaddressId=" + Requestor.getHeaddressId() + "&Mobile=" + Uri.encode(Requestor.getMobile()) + "&Pass=" + Uri.encode(Requestor.getPass()) + "&Mablagh=" + Uri.encode(splitText[1]));
                        dialog.cancel();
                    }
                });
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog.show();
            } else {
                L.t(getContext(), text);
            }
        } catch (JSONException e) {
            L.t(getContext(), getString(R.string.error_json_exception));
        }
    }

    @Override
    public void onUpdate(final Update update) {
        // A null update means there is nothing to offer, and no dialog is shown.
        if (update != null) {
            final Dialog dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_update);
            ((XTextView) dialog.findViewById(R.id.txtTozihat)).setText(update.getTozihat());
            dialog.findViewById(R.id.btnDownload).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Download goes through the static activity stored by newInstance.
                    Main_Activity.update(update.getUrl());
                    dialog.cancel();
                }
            });
            dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onGetShowGallery(boolean showGallery) {
        // The gallery button container lives in the application object and may be absent, in which
        // case the flag is ignored.
        if (MyApplication.getFabGalleryContainer() != null)
            if (showGallery)
                MyApplication.getFabGalleryContainer().setVisibility(View.VISIBLE);
            else
                MyApplication.getFabGalleryContainer().setVisibility(View.GONE);
    }

    @Override
    public void onGetAds(final Ads ads) {
        // The ad is shown only when the view exists, an ad came back and the network is up; in
        // every other case its container is hidden.
        if (imgAds != null && ads != null && Util.isNetworkConnected()) {
            // Overview mode with a wide viewport scales the ad page to fit the WebView width.
            imgAds.getSettings().setLoadWithOverviewMode(true);
            imgAds.getSettings().setUseWideViewPort(true);
            imgAds.loadUrl(ads.getPicUrl());
            imgAds.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The container appears only after the page finishes, and each error callback
                    // below hides it again.
                    rplImgAds.setVisibility(View.VISIBLE);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                    rplImgAds.setVisibility(View.GONE);
                }

                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    rplImgAds.setVisibility(View.GONE);
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    rplImgAds.setVisibility(View.GONE);
                }

                @SuppressWarnings("deprecation")
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    rplImgAds.setVisibility(View.GONE);
                }
            });
            try {
                // The ad's background string is parsed as a color. Any failure, such as a
                // malformed value, falls back to the blue-gray resource color.
                imgAds.setBackgroundColor(Color.parseColor(ads.getBackground()));
            } catch (Exception e) {
                imgAds.setBackgroundColor(getResources().getColor(R.color.xBlue_Gray_50));
            }
            AnimationUtils.animateZoomInView(imgAds);
            // Small state machine that tells a tap from a drag, so scrolling over the ad does not
            // trigger it. DOWN then UP fires the ad action. DOWN, MOVE, UP ends in DRAGGING and
            // only resets, because a single MOVE already counts as a drag. An UP in the undefined
            // state still fires, since the check is only against DRAGGING.
            imgAds.setOnTouchListener(new View.OnTouchListener() {

                public static final int FINGER_RELEASED = 0;
                public static final int FINGER_TOUCHED = 1;
                public static final int FINGER_DRAGGING = 2;
                public static final int FINGER_UNDEFINED = 3;
                private int fingerState = FINGER_RELEASED;

                @SuppressWarnings("deprecation")
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (fingerState == FINGER_RELEASED) fingerState = FINGER_TOUCHED;
                            else fingerState = FINGER_UNDEFINED;
                            break;
                        case MotionEvent.ACTION_UP:
                            if (fingerState != FINGER_DRAGGING) {
                                fingerState = FINGER_RELEASED;
                                // 1: web link, 2: phone call, 3: SMS
                                switch (ads.getEvent()) {
                                    case 1:
                                        Util.openUrl(getContext(), ads.getContent());
                                        break;
                                    case 2:
                                        Util.call(getContext(), ads.getContent());
                                        break;
                                    case 3:
                                        Util.sendSms(getContext(), ads.getContent());
                                        break;
                                }
                            } else if (fingerState == FINGER_DRAGGING)
                                fingerState = FINGER_RELEASED;
                            else fingerState = FINGER_UNDEFINED;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (fingerState == FINGER_TOUCHED || fingerState == FINGER_DRAGGING)
                                fingerState = FINGER_DRAGGING;
                            else fingerState = FINGER_UNDEFINED;
                            break;
                        default:
                            fingerState = FINGER_UNDEFINED;
                    }
                    // Returning false lets the WebView keep receiving the events for its own
                    // scrolling and clicks.
                    return false;
                }
            });
        } else {
            rplImgAds.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGetBarber(FilterBarber filterBarber, ArrayList<Barber> list) {
        // Stores the filter chosen by the loader and shows the banner only for a nonzero id.
        this.filterBarber = filterBarber;
        if (filterBarber.getId() == 0)
            llFilter.setVisibility(View.GONE);
        else {
            llFilter.setVisibility(View.VISIBLE);
            AnimationUtils.animateZoomInView(llFilter);
            txtBarberName.setText(filterBarber.getName());
        }
        // A dialog is built only for two or more entries. With fewer, both the dialog and its
        // button are removed.
        if (list.size() > 1) {
            dialogBarber = getDialogBarber(list);
            if (MyApplication.getFabBarberFilterContainer() != null)
                MyApplication.getFabBarberFilterContainer().setVisibility(View.VISIBLE);
            // Opens the dialog automatically once per newInstance call, then clears the flag so
            // later loads do not open it again.
            if (sharedPreferences.getBoolean(SHOW_BARBER_LIST, true)) {
                dialogBarber.show();
                sharedPreferences.edit().putBoolean(SHOW_BARBER_LIST, false).commit();
            }
        } else {
            dialogBarber = null;
            if (MyApplication.getFabBarberFilterContainer() != null)
                MyApplication.getFabBarberFilterContainer().setVisibility(View.GONE);
        }
        // The adapter gets one less than the list size; for example 3 entries give 2, and an empty
        // list gives -1.
        adapterReserve.setCountOfBarbers(list.size() - 1);
        adapterReserve.setFilterBarber(filterBarber);
    }

    /**
     * Builds the barber chooser dialog. Its adapter reports a tap back to onBarberClick through
     * this fragment as listener.
     */
    private Dialog getDialogBarber(ArrayList<Barber> list) {
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_barbers);
        AdapterDialogBarber adapter = new AdapterDialogBarber(getContext());
        adapter.setList(list);
        adapter.setListener(this);
        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.listBarbers);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        return dialog;
    }

    /**
     * Closes the chooser, stores the chosen filter, may show that barber's note, then reloads the
     * list with the new filter id.
     */
    @Override
    public void onBarberClick(FilterBarber filterBarber) {
        if (dialogBarber != null)
            dialogBarber.cancel();
        this.filterBarber = filterBarber;
        DBConfig dbConfig = new DBConfig(getContext());
        boolean isModir;
        // A login value of 1 sets isModir, and isModir suppresses the note dialog below.
        if (dbConfig.getLogin().getIsModir() == 1)
            isModir = true;
        else
            isModir = false;
        // The note dialog appears only when the chosen barber has a non-empty tozihat text and
        // isModir is false.
        if (filterBarber.getTozihat().length() > 0 && !isModir) {
            final Dialog dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_tozihat_barber);
            View btnOK = dialog.findViewById(R.id.btnOK);
            TextView txtText = (TextView) dialog.findViewById(R.id.txtText);
            txtText.setText("آرایشگاه " + filterBarber.getName() + " به آدرس زیر منتقل شده است :");
            TextView txtTozihat = (TextView) dialog.findViewById(R.id.txtTozihat);
            txtTozihat.setText(filterBarber.getTozihat());
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            dialog.show();
        }
        // Offline, the old list stays as it is and only the connection error is reported.
        if (Util.isNetworkConnected()) {
            setRefreshing(true);
            loadInformation();
        } else {
            showError(getString(R.string.internet_connection_not_found));
        }
    }

    /**
     * With rows already in the adapter, the message appears as a short notice and the list stays
     * visible. With an empty adapter, the full error view is shown with the text instead.
     */
    private void showError(String text) {
        if (adapterReserve.getItemCount() > 0) {
            errorView.setVisibility(View.GONE);
            L.t(MyApplication.getAppContext(), text);
        } else {
            errorView.setVisibility(View.VISIBLE);
            AnimationUtils.animateZoomInView(errorView);
            txtError.setText(text);
        }
    }

    /**
     * Updates one slot from an alert broadcast. A reserve alert marks the slot reserved only when
     * no barber is filtered (id 0) or the barber id string matches the filter, for example "7"
     * with filter 7. A cancel alert that matches clears the normal reservation, and one that does
     * not match removes the full mark instead.
     */
    BroadcastReceiver recieveAlert = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapterReserve != null) {
                Bundle b = intent.getExtras();
                String date = b.getString(DATE);
                String time = b.getString(TIME);
                String barberId = b.getString(BARBER_ID);
                boolean isReserveAlert = b.getBoolean(IS_RESERVE_ALERT);
                // The filter is read when the broadcast arrives, so alerts are matched against
                // whichever barber is selected at that moment.
                int filterBarberId = filterBarber.getId();
                if (isReserveAlert) {
                    if (filterBarberId == 0 || barberId.equals(String.valueOf(filterBarberId)))
                        adapterReserve.setNormalReserve(date, time);
                } else {
                    if (filterBarberId == 0 || barberId.equals(String.valueOf(filterBarberId)))
                        adapterReserve.setCancelNormalReserve(date, time);
                    else
                        adapterReserve.setRemoveFullReserve(date, time);
                }
            }
        }
    };
}
