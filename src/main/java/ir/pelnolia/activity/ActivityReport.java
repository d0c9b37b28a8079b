/*
 * Builds a report request from two sets of date pickers and shows the counts that come back. The
 * search and result panels share this activity. A successful response fills the result TextViews
 * and swaps searchView for resultView, and back, from the hardware key or the home arrow, swaps
 * them again before the activity closes. Dates are sent as year/month/day strings with the
 * credentials through TaskDone. Failures and warnings only pass a message to L.t and leave the
 * search panel in place.
 */
package ir.pelnolia.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import ir.pelnolia.anim.AnimationUtils;
import ir.pelnolia.callbacks.ITaskDoneListener;
import ir.pelnolia.json.Requestor;
import ir.pelnolia.json.Util;
import ir.pelnolia.logging.L;
import ir.pelnolia.rokh2.R;
import ir.pelnolia.rokh2.ResponseIsWarningException;
import ir.pelnolia.task.TaskDone;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityReport extends AppCompatActivity implements ITaskDoneListener, View.OnClickListener
{

    /**
     * In onClick the npAz pickers become StartDate and the npTa pickers become EndDate.
     */
    private NumberPicker npAzYear, npAzMay, npAzDay;
    private NumberPicker npTaYear, npTaMay, npTaDay;
    /**
     * Exactly one of these two panels is visible at a time; onTaskDone and onBackPressed switch
     * between them.
     */
    private View searchView, resultView;
    private View btnSearch;
    private TextView txtStartDate, txtEndDate, txtReserveCount, txtVisitedCount, txtNotVisitedCount, txtUnknownCount, txtCancelCount, txtSignupCount, txtLockCount, txtSendGcmCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report);


        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        searchView = findViewById(R.id.searchView);
        resultView = findViewById(R.id.resultView);

        btnSearch = findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);


        npAzYear = (NumberPicker)findViewById(R.id.npAzYear);
        npAzMay = (NumberPicker)findViewById(R.id.npAzMay);
        npAzDay = (NumberPicker)findViewById(R.id.npAzDay);
        npTaYear = (NumberPicker)findViewById(R.id.npTaYear);
        npTaMay = (NumberPicker)findViewById(R.id.npTaMay);
        npTaDay = (NumberPicker)findViewById(R.id.npTaDay);

        // Both date pickers cover the current and the previous Shamsi year
        int []arrToday = Util.getCurrentDateToShamsi();
        // Element 0 is the year, 1 the month and 2 the day. With year 1402 the year pickers run
        // from 1401 to 1402 and start on 1402.
        npAzYear.setMinValue(arrToday[0]-1);
        npAzYear.setMaxValue(arrToday[0]);
        npAzYear.setValue(arrToday[0]);
        npAzMay.setMinValue(1);
        npAzMay.setMaxValue(12);
        npAzMay.setValue(arrToday[1]);
        // The day range is 1 to 31 for every month.
        npAzDay.setMinValue(1);
        npAzDay.setMaxValue(31);
        npAzDay.setValue(arrToday[2]);
        npTaYear.setMinValue(arrToday[0]-1);
        npTaYear.setMaxValue(arrToday[0]);
        npTaYear.setValue(arrToday[0]);
        npTaMay.setMinValue(1);
        npTaMay.setMaxValue(12);
        npTaMay.setValue(arrToday[1]);
        npTaDay.setMinValue(1);
        npTaDay.setMaxValue(31);
        npTaDay.setValue(arrToday[2]);


        txtStartDate = (TextView)findViewById(R.id.txtStartDate);
        txtEndDate = (TextView)findViewById(R.id.txtEndDate);
        txtReserveCount = (TextView)findViewById(R.id.txtReserveCount);
        txtVisitedCount = (TextView)findViewById(R.id.txtVisitedCount);
        txtNotVisitedCount = (TextView)findViewById(R.id.txtNotVisitedCount);
        txtUnknownCount = (TextView)findViewById(R.id.txtUnknownCount);
        txtCancelCount = (TextView)findViewById(R.id.txtCancelCount);
        txtSignupCount = (TextView)findViewById(R.id.txtSignupCount);
        txtLockCount = (TextView)findViewById(R.id.txtLockCount);
        txtSendGcmCount = (TextView)findViewById(R.id.txtSendGcmCount);
    }


    @Override
    public void onBackPressed() {
        // A gone searchView means the results are showing, so back returns to the search panel
        // instead of leaving.
        if(searchView.getVisibility() == View.GONE)
        {
            searchView.setVisibility(View.VISIBLE);
            AnimationUtils.animateZoomInView(searchView);
            resultView.setVisibility(View.GONE);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id)
        {
            case R.id.btnSearch:
                // Values are joined without zero padding, so year 1402, month 3 and day 5 become
                // "1402/3/5".
                String strAzTarikh = npAzYear.getValue() + "/" + npAzMay.getValue() + "/" + npAzDay.getValue();
                String strTaTarikh = npTaYear.getValue() + "/" + npTaMay.getValue() + "/" + npTaDay.getValue();

                Map<String, String> postData = new HashMap<>();
                postData.put("HeaddressId", "" + Requestor.getHeaddressId());
                postData.put("Mobile", Requestor.getMobile());
                postData.put("Pass", Requestor.getPass());
                postData.put("StartDate", strAzTarikh);
                postData.put("EndDate", strTaTarikh);

                // Start and end dates go to the server exactly as picked, with no ordering check
                // on this side.
                new TaskDone(this, this, Requestor.URL_REPORT, postData, true);
                break;
        }
    }


    @Override
    public void onTaskDone(JSONObject response) {
        L.m("onTaskDone report");

        try
        {
            // The reserve count shown is the sum of two server counts, so 40 reserves plus 5
            // cancelled by reserve date displays 45. The cancel field below uses the separate
            // count by cancel date.
            int reserveCount = response.getInt("ReserveCount") + response.getInt("CancelCountByReserveDate");
            txtStartDate.setText(response.getString("StartDate"));
            txtEndDate.setText(response.getString("EndDate"));
            txtReserveCount.setText("" + reserveCount);
            txtVisitedCount.setText("" + response.getInt("VisitedCount"));
            txtNotVisitedCount.setText("" + response.getInt("NotVisitedCount"));
            txtUnknownCount.setText("" + response.getInt("UnknownCount"));
            txtCancelCount.setText("" + response.getInt("CancelCountByCancelDate"));
            txtSignupCount.setText("" + response.getInt("SignupCount"));
            txtLockCount.setText("" + response.getInt("LockCount"));
            txtSendGcmCount.setText("" + response.getInt("SendGCMCount"));

            // The panels swap only after every field is read. A missing key jumps to the catch and
            // keeps the search panel, although fields set before it keep their new text.
            resultView.setVisibility(View.VISIBLE);
            AnimationUtils.animateZoomInView(resultView);
            searchView.setVisibility(View.GONE);
        }
        catch(JSONException ex)
        {
            L.t(this, getString(R.string.error_json_exception));
        }
    }

    @Override
    public void onExeption(IOException ex) {
        L.m("IOException");
        L.t(this, getString(R.string.error_connect_server));
    }

    @Override
    public void onExeption(JSONException ex) {
        L.m("JSONException");
        L.t(this, getString(R.string.error_json_exception));
    }

    @Override
    public void onExeption(ResponseIsWarningException ex, JSONObject response) {
        L.m("ResponseIsWarningException");

        // The server's "Warning" text is used when present, and otherwise the generic JSON error;
        // nothing on screen changes besides the message.
        String text;
        try {
            text = response.getString("Warning");
        } catch (JSONException e) {
            text = getString(R.string.error_json_exception);
        }
        L.t(this, text);
    }

}
