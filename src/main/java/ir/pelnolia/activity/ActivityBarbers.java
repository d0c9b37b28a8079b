/*
 * Shows the user's barbers in a list and lets them add a new barber through a form dialog that
 * sends the data to a server. The list is read from DBSettings content by refreshList, which also
 * decides between the list and an empty-state view. The floating button opens a new form from
 * getAddDialog. The form checks its input locally, then posts it with TaskDone to
 * Requestor.URL_ADD_BARBER. On success the response is stored in DBSettings and refreshList runs
 * again, so the screen always reflects the local database, not the form.
 */
package ir.pelnolia.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import ir.pelnolia.adapter.AdapterBarber;
import ir.pelnolia.callbacks.ITaskDoneListener;
import ir.pelnolia.database.DBSettings;
import ir.pelnolia.json.Requestor;
import ir.pelnolia.json.Util;
import ir.pelnolia.logging.L;
import ir.pelnolia.objects.Barber;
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

/**
 * The barbers field is shared between the list and the add dialog's link spinner, so spinner
 * positions map onto the same list that is on screen.
 */
public class ActivityBarbers extends AppCompatActivity {

    /**
     * Assigned in refreshList; setLayoutManager and onConfigurationChanged depend on it being set
     * first.
     */
    private RecyclerView recyclerView;
    /**
     * Last list read from DBSettings; the dialog uses it both for spinner labels and to turn a
     * spinner position into a barber id.
     */
    private ArrayList<Barber> barbers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barbers);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before any configuration callback, because it is what assigns recyclerView.
        refreshList();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a fresh dialog, so the form always opens with default values
                // rather than the last entries.
                Dialog addDialog = getAddDialog();
                if (addDialog != null)
                    addDialog.show();
            }
        });
    }

    /**
     * Re-reads the barbers from the database and rebuilds the adapter from scratch; it is called
     * at startup and again after a successful add.
     */
    private void refreshList() {
        View txtEmpty = findViewById(R.id.txtEmpty);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        // The layout manager is set from the current orientation so a list rebuilt in landscape
        // still gets two columns.
        setLayoutManager(getResources().getConfiguration());
        DBSettings db = new DBSettings(this);

        barbers = db.getContent().getBarbers();

        // With zero barbers the RecyclerView is hidden and keeps its previous adapter, so only
        // txtEmpty is visible.
        if (barbers.size() > 0) {
            txtEmpty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            AdapterBarber adapter = new AdapterBarber(this);
            adapter.setList(barbers);
            recyclerView.setAdapter(adapter);
        } else {
            txtEmpty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayoutManager(newConfig);
    }

    /**
     * Landscape gives a two-column vertical staggered grid; portrait and any other orientation
     * value give a single column.
     */
    private void setLayoutManager(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recyclerView.setLayoutManager(
                    new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        } else {
            recyclerView.setLayoutManager(
                    new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return true;
    }

    /**
     * Builds a new untitled dialog, wires its listeners and defaults, and returns it without
     * showing it. Validation and submission happen in the btnSabt listener below.
     */
    private Dialog getAddDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_add_barber);

        final XEditText txtName = (XEditText) dialog.findViewById(R.id.txtName);
        final AppCompatCheckBox chkIsAm = (AppCompatCheckBox) dialog.findViewById(R.id.chkAm);
        final AppCompatCheckBox chkIsPm = (AppCompatCheckBox) dialog.findViewById(R.id.chkPm);
        final NumberPicker npAzSaatHourAm = (NumberPicker) dialog.findViewById(R.id.npAzSaatHourAm);
        final NumberPicker npAzSaatMinuteAm = (NumberPicker) dialog.findViewById(R.id.npAzSaatMinuteAm);
        final NumberPicker npTaSaatHourAm = (NumberPicker) dialog.findViewById(R.id.npTaSaatHourAm);
        final NumberPicker npTaSaatMinuteAm = (NumberPicker) dialog.findViewById(R.id.npTaSaatMinuteAm);
        final NumberPicker npAzSaatHourPm = (NumberPicker) dialog.findViewById(R.id.npAzSaatHourPm);
        final NumberPicker npAzSaatMinutePm = (NumberPicker) dialog.findViewById(R.id.npAzSaatMinutePm);
        final NumberPicker npTaSaatHourPm = (NumberPicker) dialog.findViewById(R.id.npTaSaatHourPm);
        final NumberPicker npTaSaatMinutePm = (NumberPicker) dialog.findViewById(R.id.npTaSaatMinutePm);
        final View rowAzSaatAm = dialog.findViewById(R.id.rowAzSaatAm);
        final View rowTaSaatAm = dialog.findViewById(R.id.rowTaSaatAm);
        final View rowAzSaatPm = dialog.findViewById(R.id.rowAzSaatPm);
        final View rowTaSaatPm = dialog.findViewById(R.id.rowTaSaatPm);
        final XEditText txtPriod = (XEditText) dialog.findViewById(R.id.txtPriod);
        final XEditText txtLockCancel = (XEditText) dialog.findViewById(R.id.txtLockCancel);
        final XEditText txtLockHours = (XEditText) dialog.findViewById(R.id.txtLockHours);
        final XEditText txtMaxShowDays = (XEditText) dialog.findViewById(R.id.txtMaxShowDays);
        final AppCompatCheckBox chkSa = (AppCompatCheckBox) dialog.findViewById(R.id.chkSa);
        final AppCompatCheckBox chkSu = (AppCompatCheckBox) dialog.findViewById(R.id.chkSu);
        final AppCompatCheckBox chkMo = (AppCompatCheckBox) dialog.findViewById(R.id.chkMo);
        final AppCompatCheckBox chkTu = (AppCompatCheckBox) dialog.findViewById(R.id.chkTu);
        final AppCompatCheckBox chkWe = (AppCompatCheckBox) dialog.findViewById(R.id.chkWe);
        final AppCompatCheckBox chkTh = (AppCompatCheckBox) dialog.findViewById(R.id.chkTh);
        final AppCompatCheckBox chkFr = (AppCompatCheckBox) dialog.findViewById(R.id.chkFr);
        final AppCompatCheckBox chkActivePay = (AppCompatCheckBox) dialog.findViewById(R.id.chkActivePay);
        final XEditText txtMablagh = (XEditText) dialog.findViewById(R.id.txtMablagh);
        final View rowMablagh = dialog.findViewById(R.id.rowMablagh);
        final Spinner cboLink = (Spinner) dialog.findViewById(R.id.cboLink);

        // The morning and afternoon checkboxes only show or hide their time rows. The picker
        // values are read regardless, and the checkbox state alone decides whether they are used.
        chkIsAm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((AppCompatCheckBox) v).isChecked()) {
                    rowAzSaatAm.setVisibility(View.VISIBLE);
                    rowTaSaatAm.setVisibility(View.VISIBLE);
                } else {
                    rowAzSaatAm.setVisibility(View.GONE);
                    rowTaSaatAm.setVisibility(View.GONE);
                }
            }
        });
        chkIsPm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((AppCompatCheckBox) v).isChecked()) {
                    rowAzSaatPm.setVisibility(View.VISIBLE);
                    rowTaSaatPm.setVisibility(View.VISIBLE);
                } else {
                    rowAzSaatPm.setVisibility(View.GONE);
                    rowTaSaatPm.setVisibility(View.GONE);
                }
            }
        });
        // The amount row is shown only while payment is active, but the amount field is still
        // parsed and sent on submit either way.
        chkActivePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((AppCompatCheckBox) v).isChecked()) {
                    rowMablagh.setVisibility(View.VISIBLE);
                } else {
                    rowMablagh.setVisibility(View.GONE);
                }
            }
        });
        //region Timepicker
        final String[] strHours = Util.GetHours();
        // The pickers work by index: getValue returns a position in these arrays, and submit turns
        // it back into text with strHours[...] or strMinutes[...].
        final String[] strMinutes = Util.GetMinutes();
        npAzSaatHourAm.setDisplayedValues(strHours);
        npTaSaatHourAm.setDisplayedValues(strHours);
        npAzSaatHourAm.setMinValue(0);
        // The max is length - 1 because picker values here are 0-based indexes into the displayed
        // array.
        npAzSaatHourAm.setMaxValue(strHours.length - 1);
        npTaSaatHourAm.setMinValue(0);
        npTaSaatHourAm.setMaxValue(strHours.length - 1);

        npAzSaatMinuteAm.setDisplayedValues(strMinutes);
        npTaSaatMinuteAm.setDisplayedValues(strMinutes);
        npAzSaatMinuteAm.setMinValue(0);
        npAzSaatMinuteAm.setMaxValue(strMinutes.length - 1);
        npTaSaatMinuteAm.setMinValue(0);
        npTaSaatMinuteAm.setMaxValue(strMinutes.length - 1);

        npAzSaatHourPm.setDisplayedValues(strHours);
        npTaSaatHourPm.setDisplayedValues(strHours);
        npAzSaatHourPm.setMinValue(0);
        npAzSaatHourPm.setMaxValue(strHours.length - 1);
        npTaSaatHourPm.setMinValue(0);
        npTaSaatHourPm.setMaxValue(strHours.length - 1);

        npAzSaatMinutePm.setDisplayedValues(strMinutes);
        npTaSaatMinutePm.setDisplayedValues(strMinutes);
        npAzSaatMinutePm.setMinValue(0);
        npAzSaatMinutePm.setMaxValue(strMinutes.length - 1);
        npTaSaatMinutePm.setMinValue(0);
        npTaSaatMinutePm.setMaxValue(strMinutes.length - 1);
        //endregion

        txtName.setText("");
        // Defaults: no shifts, all days off, payment off, 30 in the period field and 7 in max show
        // days. Both of these pass the later checks that require a value above zero.
        chkIsAm.setChecked(false);
        chkIsPm.setChecked(false);
        rowAzSaatAm.setVisibility(View.GONE);
        rowTaSaatAm.setVisibility(View.GONE);
        rowAzSaatPm.setVisibility(View.GONE);
        rowTaSaatPm.setVisibility(View.GONE);
        txtPriod.setText("30");
        txtLockCancel.setText("0");
        txtLockHours.setText("0");
        txtMaxShowDays.setText("7");
        chkSa.setChecked(false);
        chkSu.setChecked(false);
        chkMo.setChecked(false);
        chkTu.setChecked(false);
        chkWe.setChecked(false);
        chkTh.setChecked(false);
        chkFr.setChecked(false);
        chkActivePay.setChecked(false);
        rowMablagh.setVisibility(View.GONE);

        // Position 0 is the "not linked" entry, so spinner position p stands for barbers.get(p -
        // 1). For example, position 2 is the second barber in the list.
        ArrayList<String> arrResultForCbo = new ArrayList<>();
        arrResultForCbo.add(getString(R.string.not_link));
        if (barbers != null) {
            for (int i = 0; i < barbers.size(); i++) {
                arrResultForCbo.add(barbers.get(i).getName());
            }
        }
        // Both the closed spinner and its dropdown rows use the font asset named by
        // R.string.font_vazir. The Typeface is loaded from assets again on each getView and
        // getDropDownView call.
        ArrayAdapter<String> adp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, arrResultForCbo) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                Typeface externalFont = Typeface.createFromAsset(ActivityBarbers.this.getAssets(), getContext().getString(R.string.font_vazir));
                ((TextView) v).setTypeface(externalFont);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                Typeface externalFont = Typeface.createFromAsset(ActivityBarbers.this.getAssets(), getContext().getString(R.string.font_vazir));
                ((TextView) v).setTypeface(externalFont);
                return v;
            }

        };
        cboLink.setAdapter(adp);

        // Runs the checks in order and returns at the first failure with a toast, leaving the
        // dialog open. Only a request that passes every check reaches TaskDone and closes the
        // dialog.
        dialog.findViewById(R.id.btnSabt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard for each text field before any toast, so messages are
                // not covered.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtName.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(txtPriod.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(txtLockCancel.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(txtLockHours.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(txtMaxShowDays.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(txtMablagh.getWindowToken(), 0);

                // The name is trimmed, so a name made only of spaces counts as empty and is
                // rejected.
                String name = txtName.getText().toString().trim();

                if (name.length() == 0) {
                    L.t(ActivityBarbers.this, getString(R.string.warning_name));
                    txtName.requestFocus();
                    return;
                }

                // These "hour:minute" strings are what get sent, built from the displayed texts
                // rather than the picker indexes.
                String strStartTimeAm = strHours[npAzSaatHourAm.getValue()] + ":" + strMinutes[npAzSaatMinuteAm.getValue()];
                String strEndTimeAm = strHours[npTaSaatHourAm.getValue()] + ":" + strMinutes[npTaSaatMinuteAm.getValue()];
                String strStartTimePm = strHours[npAzSaatHourPm.getValue()] + ":" + strMinutes[npAzSaatMinutePm.getValue()];
                String strEndTimePm = strHours[npTaSaatHourPm.getValue()] + ":" + strMinutes[npTaSaatMinutePm.getValue()];

                // Converts each picked time to minutes since midnight so times can be compared as
                // numbers. For example, hour text "9" and minute text "15" give 9*60+15 = 555.
                // Integer.parseInt throws if a displayed value is not numeric, and nothing here
                // catches it.
                int intStartTimeAm = (Integer.parseInt(strHours[npAzSaatHourAm.getValue()]) * 60) +
                        Integer.parseInt(strMinutes[npAzSaatMinuteAm.getValue()]);
                int intEndTimeAm = (Integer.parseInt(strHours[npTaSaatHourAm.getValue()]) * 60) +
                        Integer.parseInt(strMinutes[npTaSaatMinuteAm.getValue()]);
                int intStartTimePm = (Integer.parseInt(strHours[npAzSaatHourPm.getValue()]) * 60) +
                        Integer.parseInt(strMinutes[npAzSaatMinutePm.getValue()]);
                int intEndTimePm = (Integer.parseInt(strHours[npTaSaatHourPm.getValue()]) * 60) +
                        Integer.parseInt(strMinutes[npTaSaatMinutePm.getValue()]);

                // The end must be strictly later than the start. For example, 555 to 555 (same
                // time) is rejected, while 555 to 556 passes.
                if (chkIsAm.isChecked() && intEndTimeAm <= intStartTimeAm) {
                    L.t(ActivityBarbers.this, getString(R.string.warning_saat));
                    return;
                }

                // When a shift is off, its times are sent as "0" instead of the picker text.
                if (!chkIsAm.isChecked()) {
                    strStartTimeAm = "0";
                    strEndTimeAm = "0";
                }

                if (chkIsPm.isChecked() && intEndTimePm <= intStartTimePm) {
                    L.t(ActivityBarbers.this, getString(R.string.warning_saat));
                    return;
                }

                if (!chkIsPm.isChecked()) {
                    strStartTimePm = "0";
                    strEndTimePm = "0";
                }

                // When both shifts are on, the afternoon must start strictly after the morning
                // ends. A morning ending at 12:00 (720) and an afternoon starting at 12:00 (720)
                // is rejected.
                if (chkIsAm.isChecked() && chkIsPm.isChecked() && intStartTimePm <= intEndTimeAm) {
                    L.t(ActivityBarbers.this, getString(R.string.warning_pm_bozogtar_az_am));
                    return;
                }

                // Empty or non-numeric input leaves 0, which the next check rejects along with
                // negative numbers.
                int priod = 0;
                try {
                    priod = Integer.parseInt(txtPriod.getText().toString());
                } catch (Exception e) {
                }
                if (priod <= 0) {
                    L.t(ActivityBarbers.this, getString(R.string.warning_priod));
                    txtPriod.requestFocus();
                    return;
                }

                // Unlike the period, an empty or invalid value here silently becomes 0 and
                // negative values pass through unchecked.
                int lockCancel = 0;
                try {
                    lockCancel = Integer.parseInt(txtLockCancel.getText().toString());
                } catch (Exception e) {
                }

                // Same fallback as lockCancel: an unparsable value becomes 0 and no range is
                // enforced.
                int lockHours = 0;
                try {
                    lockHours = Integer.parseInt(txtLockHours.getText().toString());
                } catch (Exception e) {
                }

                // Like the period, anything that is not a positive integer is rejected, including
                // a value that fails to parse and stays at 0.
                int maxShowDays = 0;
                try {
                    maxShowDays = Integer.parseInt(txtMaxShowDays.getText().toString());
                } catch (Exception e) {
                }
                if (maxShowDays <= 0) {
                    L.t(ActivityBarbers.this, getString(R.string.warning_max_show_days));
                    txtMaxShowDays.requestFocus();
                    return;
                }

                // Each weekday is sent as "1" or "0". No check requires at least one day to be
                // chosen.
                int sa = chkSa.isChecked() ? 1 : 0;
                int su = chkSu.isChecked() ? 1 : 0;
                int mo = chkMo.isChecked() ? 1 : 0;
                int tu = chkTu.isChecked() ? 1 : 0;
                int we = chkWe.isChecked() ? 1 : 0;
                int th = chkTh.isChecked() ? 1 : 0;
                int fr = chkFr.isChecked() ? 1 : 0;

                int mablagh = 0;
                try {
                    mablagh = Integer.parseInt(txtMablagh.getText().toString());
                } catch (Exception e) {
                }
                // The minimum of 1000 applies only when payment is active. With payment off, any
                // parsed value, or 0 on failure, is still sent as Mablagh.
                if (chkActivePay.isChecked() && mablagh < 1000) {
                    L.t(ActivityBarbers.this, getString(R.string.warning_mablagh));
                    return;
                }
                final int isActivePay = chkActivePay.isChecked() ? 1 : 0;

                final int link;
                // Uses the barbers list captured when the dialog was built; the list is only
                // reassigned by refreshList, which runs after a successful add.
                if (cboLink.getSelectedItemPosition() > 0)
                    link = barbers.get(cboLink.getSelectedItemPosition() - 1).getId();
                else link = 0;

                // All values are sent as strings. The credentials come from Requestor alongside
                // the form fields.
                Map<String, String> postData = new HashMap<>();
                postData.put("HeaddressId", "" + Requestor.getHeaddressId());
                postData.put("Mobile", Requestor.getMobile());
                postData.put("Pass", Requestor.getPass());
                postData.put("Name", name);
                postData.put("StartAm", strStartTimeAm);
                postData.put("EndAm", strEndTimeAm);
                postData.put("StartPm", strStartTimePm);
                postData.put("EndPm", strEndTimePm);
                postData.put("Priod", "" + priod);
                postData.put("LockCancel", "" + lockCancel);
                postData.put("LockHours", "" + lockHours);
                postData.put("MaxShowDays", "" + maxShowDays);
                postData.put("SA", "" + sa);
                postData.put("SU", "" + su);
                postData.put("MO", "" + mo);
                postData.put("TU", "" + tu);
                postData.put("WE", "" + we);
                postData.put("TH", "" + th);
                postData.put("FR", "" + fr);
                postData.put("Link", "" + link);
                postData.put("IsActivePay", "" + isActivePay);
                postData.put("Mablagh", "" + mablagh);

                // The listener decides the outcome: success stores the server response locally and
                // reloads the list. Network and JSON failures show generic error toasts.
                new TaskDone(ActivityBarbers.this, new ITaskDoneListener() {
                    @Override
                    public void onTaskDone(JSONObject response) {
                        L.m("Add barber successfully!");
                        DBSettings db = new DBSettings(ActivityBarbers.this);
                        // The list is rebuilt from the database after this insert, so the new
                        // barber appears only if DBSettings.insert stores it from this response.
                        db.insert(response);
                        refreshList();
                        L.t(ActivityBarbers.this, getString(R.string.set_succsessfully));
                    }

                    @Override
                    public void onExeption(IOException ex) {
                        L.m("IOException");
                        L.t(ActivityBarbers.this, getString(R.string.error_connect_server));
                    }

                    @Override
                    public void onExeption(JSONException ex) {
                        L.m("JSONException");
                        L.t(ActivityBarbers.this, getString(R.string.error_json_exception));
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
                        L.t(ActivityBarbers.this, text);
                    }
                }, Requestor.URL_ADD_BARBER, postData, true);

                // The dialog closes as soon as the request has been handed to TaskDone, before any
                // callback runs, so server errors are shown after the form has already closed.
                dialog.cancel();
            }
        });

        // Closes the dialog without saving; the next click on the floating button builds a new
        // dialog with defaults.
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        return dialog;
    }
}
