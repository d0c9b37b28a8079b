/*
 * Entry screen that looks up a record from a code the user types. If DBConfig already holds a
 * login it starts MainActivity and finishes this screen. Otherwise the search button posts the
 * code through TaskDone to the by-code URL, and the outcome comes back through this activity's
 * ITaskDoneListener methods. A successful response is copied into extras for
 * ActivityChoiceModirCustomer, and each failure becomes a toast. A receiver for FINISH_ALERT lets
 * other screens close this one.
 */
package ir.pelnolia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import ir.pelnolia.json.Requestor;
import ir.pelnolia.callbacks.ITaskDoneListener;
import ir.pelnolia.database.DBConfig;
import ir.pelnolia.json.Util;
import ir.pelnolia.logging.L;
import ir.pelnolia.rokh2.MainActivity;
import ir.pelnolia.rokh2.R;
import ir.pelnolia.rokh2.ResponseIsWarningException;
import ir.pelnolia.task.TaskDone;
import ir.pelnolia.view.XEditText;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCode extends AppCompatActivity implements ITaskDoneListener, View.OnClickListener {

    /**
     * The same action string that ActivityChoiceModirCustomer registers for, so one broadcast
     * closes both screens.
     */
    public static final String FINISH_ALERT = "finish_alert";

    private XEditText txtSearch;
    private View searchView;
    private View btnSearch;

    BroadcastReceiver finishAlert = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code);

        DBConfig db = new DBConfig(this);
        // A stored login skips this screen; finish() only marks the activity for closing, so the
        // rest of onCreate still runs.
        if (db.getLogin() != null) {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        searchView = findViewById(R.id.searchView);
        btnSearch = findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);
        txtSearch = (XEditText) findViewById(R.id.txtSearch);

        registerReceiver(finishAlert, new IntentFilter(FINISH_ALERT));

        ((TextView)findViewById(R.id.txtLnkGetCode)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishAlert);
    }

    private void search()
    {
        // The field's text is sent exactly as typed, including an empty string.
        String strSearch = txtSearch.getText().toString();

        Map<String, String> postData = new HashMap<String, String>();
        postData.put("Code", strSearch);
        // The result arrives later in onTaskDone or one of the onExeption overloads below.
        new TaskDone(this, this, Requestor.URL_GET_HEADDRESS_BY_CODE, postData, true);

        // hide keyboard
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard once the request is under way so the result screen is not covered.
        imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        // Only btnSearch registers this listener, so no other id reaches the switch.
        int id = v.getId();

        switch (id)
        {
            case R.id.btnSearch:
                search();
                break;
        }
    }

    @Override
    public void onTaskDone(JSONObject response) {
        L.m("onGetCode");
        Util.getGCMId(this);
        int _id = 0;
        int _type = 0;
        String _name = "";
        String _address = "";
        String _modir = "";
        String _mobile = "";
        // Each key is read only if present, so a missing key keeps its default; for example
        // {"Id":5,"Name":"A"} yields id 5, type 0, name "A" and empty address, mobile and manager
        // name.
        try
        {
            if (Util.Contains(response, "Id")) {
                _id = response.getInt("Id");
            }
            if (Util.Contains(response, "Type")) {
                _type = response.getInt("Type");
            }
            if (Util.Contains(response, "Name")) {
                _name = response.getString("Name");
            }
            if (Util.Contains(response, "Address")) {
                _address = response.getString("Address");
            }
            if (Util.Contains(response, "Mobile")) {
                _mobile = response.getString("Mobile");
            }
            if (Util.Contains(response, "Modir")) {
                _modir = response.getString("Modir");
            }
        }
        catch (Exception e)
        {
            // If a value has the wrong JSON type, id, type, name, address and mobile fall back to
            // their defaults.
            _id = 0;
            _type = 0;
            _name = "";
            _address = "";
            _mobile = "";
        }

        // Uses ActivityChoiceModirCustomer's key constants so sender and receiver read the same
        // names; a Type of 0 selects that screen's second label.
        Bundle b = new Bundle();
        b.putInt(ActivityChoiceModirCustomer.H_ID, _id);
        b.putInt(ActivityChoiceModirCustomer.H_TYPE, _type);
        b.putString(ActivityChoiceModirCustomer.H_NAME, _name);
        b.putString(ActivityChoiceModirCustomer.H_ADDRESS, _address);
        b.putString(ActivityChoiceModirCustomer.H_MODIR_NAME, _modir);
        b.putString(ActivityChoiceModirCustomer.H_MOBILE, _mobile);

        Intent i = new Intent(this, ActivityChoiceModirCustomer.class);
        i.putExtras(b);
        // This screen stays on the stack beneath the next one until a FINISH_ALERT broadcast
        // closes it.
        startActivity(i);
    }

    @Override
    public void onExeption(IOException ex) {
        // Connection failures only show a toast; the user can press search again.
        L.t(this, getString(R.string.error_connect_server));
    }

    @Override
    public void onExeption(JSONException ex) {
        L.t(this, getString(R.string.error_json_exception));
    }

    @Override
    public void onExeption(ResponseIsWarningException ex, JSONObject response) {
        // Shows the server's "Warning" text, or the generic JSON error message when that key is
        // absent.
        String warning;
        try {
            warning = response.getString("Warning");
        } catch (JSONException e) {
            warning = getString(R.string.error_json_exception);
        }
        L.t(this, warning);
    }
}
