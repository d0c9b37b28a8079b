/*
 * Shows one record passed in by the previous screen (id, type, name, address, manager name and
 * mobile) and lets the user call or text that mobile number through Util. Two buttons open
 * ActivityLogin with the record's id and name, differing only in the admin flag they pass. A
 * broadcast receiver registered in onCreate for the "finish_alert" action closes the screen when
 * that broadcast arrives, and onDestroy unregisters it.
 */
package ir.pelnolia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import ir.pelnolia.json.Util;
import ir.pelnolia.rokh2.R;

public class ActivityChoiceModirCustomer extends AppCompatActivity {

    /**
     * Keys the sender must use for the extras; ActivityCode fills all six from the server
     * response.
     */
    public static final String H_ID = "H_ID";
    public static final String H_TYPE = "H_TYPE";
    public static final String H_NAME = "H_NAME";
    public static final String H_ADDRESS = "H_ADDRESS";
    public static final String H_MODIR_NAME = "H_MODIR_NAME";
    public static final String H_MOBILE = "H_MOBILE";

    private int hId;
    private String hName;
    private String hAddress;
    private String hModirName;
    private String hMobile;
    private String hType;

    /**
     * Lets another screen close this one by sending a "finish_alert" broadcast.
     */
    BroadcastReceiver finishAlert = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_modir_customer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Show the Up button in the action bar.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each key read below has its own default if absent: id 0, strings empty, type -1.
        Bundle b = getIntent().getExtras();

        hId = b.getInt(H_ID, 0);
        hName = b.getString(H_NAME, "");
        hAddress = b.getString(H_ADDRESS, "");
        hModirName = b.getString(H_MODIR_NAME, "");
        hMobile = b.getString(H_MOBILE, "");
        // A type of 0 selects the second label; any other value, including the -1 default for a
        // missing key, keeps the first.
        int t = b.getInt(H_TYPE, -1);
        hType = "زنانه";
        if (t == 0)
            hType = "مردانه";

        ((TextView)findViewById(R.id.txtName)).setText(hName);
        ((TextView)findViewById(R.id.txtModir)).setText(hModirName);
        ((TextView)findViewById(R.id.txtType)).setText(hType);
        ((TextView)findViewById(R.id.txtMobile)).setText(hMobile);
        ((TextView)findViewById(R.id.txtAddress)).setText(hAddress);

        // The call and SMS buttons both use the mobile number read once in onCreate.
        findViewById(R.id.imgCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.call(ActivityChoiceModirCustomer.this, hMobile);
            }
        });
        findViewById(R.id.imgMessage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.sendSms(ActivityChoiceModirCustomer.this, hMobile);
            }
        });

        // The customer button passes false and the manager button passes true as the admin flag.
        findViewById(R.id.btnChoiceMoshtari).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivityLogin(false);
            }
        });
        findViewById(R.id.btnChoiceModir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivityLogin(true);
            }
        });

        // Paired with unregisterReceiver in onDestroy; the receiver must stay registered only
        // while this activity exists.
        registerReceiver(finishAlert, new IntentFilter("finish_alert"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishAlert);
    }

    // This hook is called whenever an item in your options menu is selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // The Up button behaves like Back, returning to the screen below on the stack.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, so no selection falls through to the default menu handling.
        return true;
    }

    /**
     * Builds the extras for ActivityLogin: the admin flag plus this record's id and name, under
     * keys that ActivityLogin has to read with the same strings.
     */
    private void openActivityLogin(boolean isModir) {
        Bundle b = new Bundle();
        b.putBoolean("headdress_is_admin", isModir);
        b.putInt("headdress_id", hId);
        b.putString("headdress_name", hName);
        Intent i = new Intent(ActivityChoiceModirCustomer.this, ActivityLogin.class);
        i.putExtras(b);
        startActivity(i);
    }
}
