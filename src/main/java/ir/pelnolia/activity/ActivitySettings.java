/*
 * Shows a settings screen whose layout depends on whether the stored login's getIsModir() equals
 * 1. In that case it loads settings from the server through TaskDone, or reads the DBSettings
 * cache when offline, and saves each server reply with DBSettings.insert. It toggles a list view
 * against an error view, and swipe-to-refresh repeats the load. Tapping a card opens a dialog that
 * checks its input, posts it with the Requestor HeaddressId, Mobile and Pass, and stores the reply
 * locally. The account card is reached only through a password dialog, and the two views'
 * visibility is carried across recreation in the saved Bundle.
 */
package ir.pelnolia.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.pelnolia.anim.AnimationUtils;
import ir.pelnolia.callbacks.ITaskDoneListener;
import ir.pelnolia.database.DBConfig;
import ir.pelnolia.database.DBSettings;
import ir.pelnolia.json.Requestor;
import ir.pelnolia.json.Util;
import ir.pelnolia.logging.L;
import ir.pelnolia.objects.Login;
import ir.pelnolia.objects.Settings;
import ir.pelnolia.rokh2.R;
import ir.pelnolia.rokh2.ResponseIsWarningException;
import ir.pelnolia.task.TaskDone;
import ir.pelnolia.view.XEditText;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click handler for every settings card and as the listener for the settings load
 * started by getSetting. Each dialog request uses its own anonymous listener, so replies to dialog
 * posts never reach onTaskDone or onExeption here.
 */
public class ActivitySettings extends AppCompatActivity implements
        View.OnClickListener, ITaskDoneListener, SwipeRefreshLayout.OnRefreshListener {
    private Toolbar toolbar;
    private SwipeRefreshLayout refreshList;
    /**
     * The list and error views are kept mostly exclusive. Each load path shows one and hides the
     * other, and onRefresh hides both while a load runs.
     */
    private View listConfig;
    private View errorView;
    private TextView txtError;

    /**
     * Bundle keys under which onSaveInstanceState stores the raw View visibility ints of the list
     * and error views.
     */
    private static final String STATE_ERROR_VISIBILITY = "state_error_visibility";
    private static final String STATE_LIST_VISIBILITY = "state_list_visibility";

    /**
     * Builds the toolbar, the refresh layout and the card click handlers, then picks the screen's
     * content by role. Only the role-1 branch loads settings or restores saved visibility.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listConfig = findViewById(R.id.list);
        errorView = findViewById(R.id.errorView);
        errorView.setVisibility(View.GONE);
        txtError = findViewById(R.id.txtError);

        refreshList = findViewById(R.id.refreshList);
        refreshList.setOnRefreshListener(this);
        refreshList.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        );

        View cvBarbers = findViewById(R.id.cvBarbers);
        View cvDefaultSignup = findViewById(R.id.cvDefaultSignup);
        View cvAboutHeaddress = findViewById(R.id.cvAboutHeaddress);
        View cvMaxShowDays = findViewById(R.id.cvMaxShowDays);
        View cvAccount = findViewById(R.id.cvAccount);

        cvBarbers.setOnClickListener(this);
        cvDefaultSignup.setOnClickListener(this);
        cvAboutHeaddress.setOnClickListener(this);
        cvMaxShowDays.setOnClickListener(this);
        cvAccount.setOnClickListener(this);

        DBConfig dbConfig = new DBConfig(this);

        // For role 1 the list stays hidden until a load or a restore decides what to show. The
        // max-show-days row is hidden, so getMaxShowDaysDialog can't be reached in this role.
        if (dbConfig.getLogin().getIsModir() == 1) {
            listConfig.setVisibility(View.GONE);
            findViewById(R.id.rlMaxShowDays).setVisibility(View.GONE);

            // On recreation the saved visibilities are reapplied instead of fetching again.
            // Bundle.getInt returns 0 for a missing key, and 0 equals View.VISIBLE, so a missing
            // entry makes that view visible.
            if (savedInstanceState != null) {
                L.m("Read from savedInstanceState");

                int list_visibility = savedInstanceState.getInt(STATE_LIST_VISIBILITY);
                if (list_visibility == View.VISIBLE) {
                    listConfig.setVisibility(View.VISIBLE);
                } else if (list_visibility == View.INVISIBLE) {
                    listConfig.setVisibility(View.INVISIBLE);
                } else if (list_visibility == View.GONE) {
                    listConfig.setVisibility(View.GONE);
                }

                int error_visibility = savedInstanceState.getInt(STATE_ERROR_VISIBILITY);
                if (error_visibility == View.VISIBLE) {
                    errorView.setVisibility(View.VISIBLE);
                } else if (error_visibility == View.INVISIBLE) {
                    errorView.setVisibility(View.INVISIBLE);
                } else if (error_visibility == View.GONE) {
                    errorView.setVisibility(View.GONE);
                }
            } else {
                // On a fresh start it fetches when a connection is reported. Otherwise
                // readFromDatabase decides between the cached list and the error view.
                if (Util.isNetworkConnected()) {
                    // The spinner is started before the request. onTaskDone or one of the
                    // onExeption methods stops it when the reply arrives.
                    setRefreshing(true);
                    getSetting();
                } else {
                    readFromDatabase();
                }
            }
        } else {
            // For other roles, refresh is disabled and the list is shown at once with no load. The
            // barbers, default-signup and about rows are hidden, which leaves max-show-days among
            // the rows still shown.
            refreshList.setRefreshing(false);
            refreshList.setEnabled(false);
            listConfig.setVisibility(View.VISIBLE);

            findViewById(R.id.rlBarbers).setVisibility(View.GONE);
            findViewById(R.id.rlDefaultSignup).setVisibility(View.GONE);
            findViewById(R.id.rlAboutHeaddress).setVisibility(View.GONE);
        }
    }

    /**
     * Posts the stored credentials to the settings URL with this activity as listener. The reply
     * therefore lands in onTaskDone or in one of the three onExeption overloads below.
     */
    private void getSetting() {
        Map<String, String> postData = new HashMap<>();
        postData.put("HeaddressId", "" + Requestor.getHeaddressId());
        postData.put("Mobile", Requestor.getMobile());
        postData.put("Pass", Requestor.getPass());

        new TaskDone(this, this,
                Requestor.URL_GET_SETTINGS,
                postData, false);
    }

    /**
     * Builds, but does not show, a dialog for the default reservation values. Its fields are
     * prefilled from the cached Settings, or left empty when nothing is cached.
     */
    private Dialog getDefaultSignupDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_default_signup);

        final XEditText txtReserveCount =
                (XEditText) dialog.findViewById(R.id.txtReserveCount);
        final XEditText txtMaxReserveDays = (XEditText) dialog.findViewById(R.id.txtMaxReserveDays);
        final XEditText txtMaxShowDays = (XEditText) dialog.findViewById(R.id.txtMaxShowDays);
        final AppCompatCheckBox chkLock =
                (AppCompatCheckBox) dialog.findViewById(R.id.chkLock);

        DBSettings db = new DBSettings(this);
        Settings settings = db.getContent();

        if (settings != null) {
            txtReserveCount.setText("" + settings.getDefReserveCount());
            txtMaxReserveDays.setText("" + settings.getDefMaxReserveDays());
            txtMaxShowDays.setText("" + settings.getDefMaxShowDays());
            chkLock.setChecked(settings.getDefLock() == 1);
        } else {
            txtReserveCount.setText("");
            txtMaxReserveDays.setText("");
            txtMaxShowDays.setText("");
            chkLock.setChecked(false);
        }

        dialog.findViewById(R.id.btnSabt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard for each field before the input is checked, so any
                // message that follows isn't covered by it.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtReserveCount.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(txtMaxReserveDays.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(txtMaxShowDays.getWindowToken(), 0);

                // The values start at 0 and a parse failure stops the try block early. For
                // example, "5", "x", "10" gives reserveCount 5 but leaves both later values at 0,
                // so the check below rejects the input.
                int reserveCount = 0;
                int maxReserveDays = 0;
                int maxShowDays = 0;

                try {
                    reserveCount = Integer.parseInt(txtReserveCount.getText().toString());
                    maxReserveDays = Integer.parseInt(txtMaxReserveDays.getText().toString());
                    maxShowDays = Integer.parseInt(txtMaxShowDays.getText().toString());
                } catch (Exception e) {
                }

                // All three numbers must be strictly positive. Empty, zero, negative or unparsable
                // entries all fail, and the dialog stays open.
                if (reserveCount > 0 && maxReserveDays > 0 && maxShowDays > 0) {
                    Map<String, String> postData = new HashMap<>();
                    postData.put("HeaddressId", "" + Requestor.getHeaddressId());
                    postData.put("Mobile", Requestor.getMobile());
                    postData.put("ReserveCount", "" + reserveCount);
                    postData.put("MaxReserveDays", "" + maxReserveDays);
                    postData.put("MaxShowDays", "" + maxShowDays);
                    // The checkbox is sent as the string "1" or "0".
                    postData.put("Lock", chkLock.isChecked() ? "1" : "0");
                    postData.put("Pass", Requestor.getPass());

                    // On success the server's reply, not the typed values, is written to the
                    // DBSettings cache. Later dialogs therefore prefill from what the server
                    // returned.
                    new TaskDone(ActivitySettings.this, new ITaskDoneListener() {
                        @Override
                        public void onTaskDone(JSONObject response) {
                            L.m("Set default signup successfully!");

                            DBSettings db = new DBSettings(ActivitySettings.this);
                            db.insert(response);

                            L.t(ActivitySettings.this, getString(R.string.set_succsessfully));
                        }

                        @Override
                        public void onExeption(IOException ex) {
                            L.m("IOException");
                            L.t(ActivitySettings.this, getString(R.string.error_connect_server));
                        }

                        @Override
                        public void onExeption(JSONException ex) {
                            L.m("JSONException");
                            L.t(ActivitySettings.this, getString(R.string.error_json_exception));
                        }

                        // A warning reply shows its "Warning" text. If that key is absent, the
                        // generic JSON error string is shown instead.
                        @Override
                        public void onExeption(ResponseIsWarningException ex, JSONObject response) {
                            L.m("ResponseIsWarningException");

                            String text;
                            try {
                                text = response.getString("Warning");
                            } catch (JSONException e) {
                                text = getString(R.string.error_json_exception);
                            }

                            L.t(ActivitySettings.this, text);
                        }
                    }, Requestor.URL_SET_DEFAULT_SIGNUP, postData, true);
                    // The dialog closes as soon as the request is started, without waiting for the
                    // reply. Results are then reported from the activity, not the dialog.
                    dialog.cancel();
                } else {
                    L.t(ActivitySettings.this, getString(R.string.warning_default_signup));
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
     * Builds a dialog for phone, address and description. The fields are prefilled from the cached
     * Settings, where the description comes from getTozihat.
     */
    private Dialog getAboutHeaddressDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_about_headdress);

        final XEditText txtTel = (XEditText) dialog.findViewById(R.id.txtTel);
        final XEditText txtAddress = (XEditText) dialog.findViewById(R.id.txtAddress);
        final XEditText txtAbout = (XEditText) dialog.findViewById(R.id.txtAboutHeaddress);

        DBSettings db = new DBSettings(this);
        Settings s = db.getContent();
        if (s != null) {
            txtTel.setText(s.getTel());
            txtAddress.setText(s.getAddress());
            txtAbout.setText(s.getTozihat());
        } else {
            txtTel.setText("");
            txtAddress.setText("");
            txtAbout.setText("");
        }

        dialog.findViewById(R.id.btnSabt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtTel.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(txtAddress.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(txtAbout.getWindowToken(), 0);

                // The phone must be empty or 4 to 11 characters long. "123" is rejected,
                // "02112345678" (11 characters) passes, and a 12-character value is rejected.
                // Address and description are not checked.
                if (txtTel.getText().length() == 0 ||
                        (txtTel.getText().length() > 3 && txtTel.getText().length() <= 11)) {

                    Map<String, String> postData = new HashMap<>();
                    postData.put("HeaddressId", "" + Requestor.getHeaddressId());
                    postData.put("Mobile", Requestor.getMobile());
                    postData.put("Tel", txtTel.getText().toString());
                    postData.put("Pass", Requestor.getPass());
                    postData.put("About", txtAbout.getText().toString());
                    postData.put("Address", txtAddress.getText().toString());

                    // Success caches the reply in DBSettings exactly as the default-signup dialog
                    // does, and warnings show the server's "Warning" text.
                    new TaskDone(ActivitySettings.this, new ITaskDoneListener() {
                        @Override
                        public void onTaskDone(JSONObject response) {
                            L.m("Set about successfully!");

                            DBSettings db = new DBSettings(ActivitySettings.this);
                            db.insert(response);

                            L.t(ActivitySettings.this, getString(R.string.set_succsessfully));
                        }

                        @Override
                        public void onExeption(IOException ex) {
                            L.m("IOException");
                            L.t(ActivitySettings.this, getString(R.string.error_connect_server));
                        }

                        @Override
                        public void onExeption(JSONException ex) {
                            L.m("JSONException");
                            L.t(ActivitySettings.this, getString(R.string.error_json_exception));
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

                            L.t(ActivitySettings.this, text);
                        }
                    }, Requestor.URL_SET_ABOUT_HEADDRESS, postData, true);
                    // The dialog closes only on valid input. An invalid phone keeps it open and
                    // moves focus to the phone field.
                    dialog.cancel();
                } else {
                    L.t(ActivitySettings.this, getString(R.string.warning_tel));
                    txtTel.requestFocus();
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
     * Builds the account editing dialog, which is opened only from getPasswordDialog after the
     * password matches. The name's source depends on the role.
     */
    private Dialog getAccountDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_account);

        final XEditText txtName = (XEditText) dialog.findViewById(R.id.txtName);
        final XEditText txtMobile = (XEditText) dialog.findViewById(R.id.txtMobile);
        final XEditText txtPass = (XEditText) dialog.findViewById(R.id.txtPass);
        final XEditText txtPass2 = (XEditText) dialog.findViewById(R.id.txtPass2);

        DBConfig dbConfig = new DBConfig(this);
        Login login = dbConfig.getLogin();

        // Role 1 takes the displayed name from the cached Settings. Other roles take it from the
        // stored Login.
        if (login.getIsModir() == 1) {
            DBSettings db = new DBSettings(this);
            Settings settings = db.getContent();

            if (settings != null) {
                txtName.setText("" + settings.getName());
            } else {
                txtName.setText("");
            }
        } else {
            txtName.setText(login.getName());
        }
        txtMobile.setText(login.getMobile());
        txtPass.setText(login.getPass());
        // Both password fields are prefilled with the stored password, so the repeat check passes
        // unless one of them is edited.
        txtPass2.setText(login.getPass());

        dialog.findViewById(R.id.btnSabt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtName.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(txtMobile.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(txtPass.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(txtPass2.getWindowToken(), 0);

                // The checks run in order: name, mobile, password length, password repeat. The
                // first failure focuses its field and returns with the dialog still open.
                if (txtName.getText().length() == 0) {
                    L.t(ActivitySettings.this, getString(R.string.warning_name));
                    txtName.requestFocus();

                    return;
                } else {
                    try {
                        // The mobile number must be exactly 11 characters starting with "09", so
                        // "09123456789" passes and "9123456789" fails on length. The length test
                        // runs first, which keeps the charAt calls in range. Any exception thrown
                        // here is also treated as an invalid number.
                        if (txtMobile.getText().length() != 11 ||
                                txtMobile.getText().charAt(0) != '0' ||
                                txtMobile.getText().charAt(1) != '9') {
                            L.t(ActivitySettings.this, getString(R.string.warning_mobile));
                            txtMobile.requestFocus();

                            return;
                        }
                    } catch (Exception e) {
                        L.t(ActivitySettings.this, getString(R.string.warning_mobile));
                        txtMobile.requestFocus();

                        return;
                    }

                    // The password must have at least 3 characters, so "ab" is rejected. The
                    // repeat field must then match it exactly.
                    if (txtPass.getText().length() < 3) {
                        L.t(ActivitySettings.this, getString(R.string.warning_length_pass));
                        txtPass.requestFocus();

                        return;
                    } else if (!txtPass2.getText().toString().equals(txtPass.getText().toString())) {
                        L.t(ActivitySettings.this, getString(R.string.warning_repeat_pass));
                        txtPass2.requestFocus();

                        return;
                    }

                    // The current Requestor Mobile and Pass identify the account. The edited
                    // values go out as NewMobile, NewName and NewPass, along with the Admin flag.
                    Map<String, String> postData = new HashMap<>();
                    postData.put("HeaddressId", "" + Requestor.getHeaddressId());
                    postData.put("Mobile", Requestor.getMobile());
                    postData.put("Admin", "" + Requestor.getIsModir());
                    postData.put("NewMobile", txtMobile.getText().toString());
                    postData.put("Pass", Requestor.getPass());
                    postData.put("NewName", txtName.getText().toString());
                    postData.put("NewPass", txtPass.getText().toString());

                    new TaskDone(ActivitySettings.this, new ITaskDoneListener() {
                        // The role is read again from DBConfig when the reply arrives. The branch
                        // taken depends on the stored login at that moment, not at the time the
                        // dialog was opened.
                        @Override
                        public void onTaskDone(JSONObject response) {
                            DBConfig dbConfig = new DBConfig(ActivitySettings.this);

                            // For role 1 the reply is cached as settings, and the Login is
                            // rewritten with the mobile and password from the dialog fields. Every
                            // other Login field, including the name, is copied from the old
                            // record.
                            if (dbConfig.getLogin().getIsModir() == 1) {
                                DBSettings db = new DBSettings(ActivitySettings.this);
                                db.insert(response);

                                Login oldLogin = dbConfig.getLogin();
                                Login newLogin = new Login(
                                        oldLogin.getHeaddressId(),
                                        oldLogin.getHeaddressName(),
                                        oldLogin.getIsModir(),
                                        oldLogin.getName(),
                                        txtMobile.getText().toString(),
                                        txtPass.getText().toString(),
                                        oldLogin.getMaxShowDays()
                                );

                                dbConfig.insertLogin(newLogin);
                            } else {
                                // For other roles the name, mobile and password come from the
                                // reply. Values read before a missing key are kept and the rest
                                // stay "". For example, with no "Mobile" key the name is set while
                                // mobile and password remain empty, and updateLogin still runs.
                                String name = "";
                                String mobile = "";
                                String pass = "";
                                try {
                                    name = response.getString("Name");
                                    mobile = response.getString("Mobile");
                                    pass = response.getString("Pass");
                                } catch (Exception e) {
                                }

                                DBConfig db = new DBConfig(ActivitySettings.this);
                                db.updateLogin(name, mobile, pass);
                            }

                            L.m("Set account successfully!");

                            L.t(ActivitySettings.this, getString(R.string.set_succsessfully));
                        }

                        @Override
                        public void onExeption(IOException ex) {
                            L.m("IOException");
                            L.t(ActivitySettings.this, getString(R.string.error_connect_server));
                        }

                        @Override
                        public void onExeption(JSONException ex) {
                            L.m("JSONException");
                            L.t(ActivitySettings.this, getString(R.string.error_json_exception));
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

                            L.t(ActivitySettings.this, text);
                        }
                    }, Requestor.URL_SET_ACCOUNT, postData, true);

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
     * Builds the password gate for the account dialog. It compares the typed text with the stored
     * Login password; on a match it opens the account dialog and closes itself, otherwise the
     * dialog stays open.
     */
    private Dialog getPasswordDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_password);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;

        // The dialog is sized to six sevenths of the screen width using integer math. On a
        // 1080-pixel-wide screen, 6 * 1080 / 7 gives 925.
        dialog.getWindow().setLayout(6 * width / 7, RelativeLayout.LayoutParams.WRAP_CONTENT);
        final XEditText txtPass = (XEditText) dialog.findViewById(R.id.txtPass);
        DBConfig db = new DBConfig(this);
        final Login login = db.getLogin();

        dialog.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtPass.getWindowToken(), 0);

                String insertedPass = txtPass.getText().toString();

                if (login == null) {
                    L.t(ActivitySettings.this, getString(R.string.warning_pass_incorrect));
                }

                // The comparison is an exact String.equals, so case and whitespace must match the
                // stored password.
                if (insertedPass.equals(login.getPass())) {
                    getAccountDialog().show();
                    dialog.cancel();
                } else {
                    L.t(ActivitySettings.this, getString(R.string.warning_pass_incorrect));
                }
            }
        });

        return dialog;
    }

    /**
     * Builds the dialog for the number of days shown. It is prefilled from the stored Login and
     * posts a strictly positive value together with the Admin flag.
     */
    private Dialog getMaxShowDaysDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_max_show_days);

        final XEditText txtMaxShowDays = (XEditText) dialog.findViewById(R.id.txtMaxShowDays);
        DBConfig db = new DBConfig(this);
        Login login = db.getLogin();

        if (login != null) {
            txtMaxShowDays.setText("" + login.getMaxShowDays());
        } else {
            txtMaxShowDays.setText("");
        }

        dialog.findViewById(R.id.btnSabt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtMaxShowDays.getWindowToken(), 0);

                int maxShowDays = 0;

                try {
                    // Empty or non-numeric text leaves maxShowDays at 0, which is then rejected
                    // with a message and focus on the field.
                    maxShowDays = Integer.parseInt(txtMaxShowDays.getText().toString());
                } catch (Exception e) {
                }

                if (maxShowDays > 0) {
                    Map<String, String> postData = new HashMap<>();
                    postData.put("HeaddressId", "" + Requestor.getHeaddressId());
                    postData.put("Mobile", Requestor.getMobile());
                    postData.put("Admin", "" + Requestor.getIsModir());
                    postData.put("MaxShowDays", "" + maxShowDays);
                    postData.put("Pass", Requestor.getPass());

                    new TaskDone(ActivitySettings.this, new ITaskDoneListener() {
                        @Override
                        public void onTaskDone(JSONObject response) {
                            // The stored value comes from the reply's MaxShowDays field, not from
                            // the typed number. If the field is missing, 0 is stored.
                            int maxShowDays = 0;
                            try {
                                maxShowDays = response.getInt("MaxShowDays");
                            } catch (Exception e) {
                            }

                            DBConfig db = new DBConfig(ActivitySettings.this);
                            db.updateMaxShowDays(maxShowDays);

                            L.m("Set max show days successfully!");

                            L.t(ActivitySettings.this, getString(R.string.set_succsessfully));
                        }

                        @Override
                        public void onExeption(IOException ex) {
                            L.m("IOException");
                            L.t(ActivitySettings.this, getString(R.string.error_connect_server));
                        }

                        @Override
                        public void onExeption(JSONException ex) {
                            L.m("JSONException");
                            L.t(ActivitySettings.this, getString(R.string.error_json_exception));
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

                            L.t(ActivitySettings.this, text);
                        }
                    }, Requestor.URL_SET_MAX_SHOW_DAYS, postData, true);
                    dialog.cancel();
                } else {
                    L.t(ActivitySettings.this, getString(R.string.warning_max_show_days));
                    txtMaxShowDays.requestFocus();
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
     * Routes card taps by view id. Barbers opens ActivityBarbers, and each of the other four cards
     * builds a new dialog on every tap, which reloads its prefill from the local databases.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cvBarbers:
                Intent i = new Intent(this, ActivityBarbers.class);
                startActivity(i);
                break;

            case R.id.cvDefaultSignup:
                getDefaultSignupDialog().show();

                break;

            case R.id.cvAboutHeaddress:
                getAboutHeaddressDialog().show();

                break;

            case R.id.cvMaxShowDays:
                getMaxShowDaysDialog().show();

                break;

            case R.id.cvAccount:
                // The account card goes through the password dialog first, so getAccountDialog is
                // never shown directly from here.
                getPasswordDialog().show();

                break;

            default:
                break;
        }
    }

    /**
     * The toolbar home arrow behaves like the back button. The method returns true for every item,
     * so any menu item counts as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();

                return true;

            default:
                break;
        }

        return true;
    }

    /**
     * Both views are hidden while loading. Online, the spinner started by the swipe keeps running
     * until a callback stops it. Offline, the cache is read and the spinner stops at once.
     */
    @Override
    public void onRefresh() {
        listConfig.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        if (Util.isNetworkConnected()) {
            L.m("onRefresh");
            getSetting();
        } else {
            readFromDatabase();
            setRefreshing(false);
        }
    }

    /**
     * Called only when no connection is reported. Cached settings show the list and no cache shows
     * the error view. The no-connection text then goes through showError, which picks where it
     * appears based on the list's visibility.
     */
    private void readFromDatabase() {
        DBSettings db = new DBSettings(this);
        Settings settings = db.getContent();

        if (settings != null) {
            listConfig.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        } else {
            listConfig.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }

        showError(getString(R.string.internet_connection_not_found));
    }

    /**
     * The change is posted to the view's message queue instead of being applied directly. A call
     * made from onCreate therefore runs once the layout is attached.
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

    /**
     * Stores both visibilities as ints. onCreate reads them back only in the role-1 branch.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_LIST_VISIBILITY, listConfig.getVisibility());
        outState.putInt(STATE_ERROR_VISIBILITY, errorView.getVisibility());
    }

    /**
     * Handles a successful getSetting reply: the reply is cached, the spinner is stopped, and the
     * list replaces any error view.
     */
    @Override
    public void onTaskDone(JSONObject response) {
        L.m("onTaskDone settings");

        DBSettings db = new DBSettings(this);
        db.insert(response);

        setRefreshing(false);
        listConfig.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);

        L.t(this, getString(R.string.setting_loaded));
    }

    /**
     * The list is hidden whenever a load is in flight, so showError here always displays the error
     * view with the message.
     */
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
     * A warning reply deletes the cached settings. A later offline readFromDatabase therefore
     * finds nothing and shows the error view instead of stale data.
     */
    @Override
    public void onExeption(ResponseIsWarningException ex, JSONObject response) {
        L.m("ResponseIsWarningException");

        DBSettings db = new DBSettings(this);
        db.deleteContent();

        setRefreshing(false);

        String text;
        try {
            text = response.getString("Warning");
        } catch (JSONException e) {
            text = getString(R.string.error_json_exception);
        }

        showError(text);
    }

    /**
     * When the list is visible the message goes through L.t and the error view stays hidden.
     * Otherwise the error view is shown with a zoom-in animation and takes the text.
     */
    private void showError(String text) {
        if (listConfig.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);

            L.t(this, text);
        } else {
            errorView.setVisibility(View.VISIBLE);
            AnimationUtils.animateZoomInView(errorView);
            txtError.setText(text);
        }
    }
}
