/*
 * Lets the user send a free-text opinion with the stored credentials, or open a support address
 * held in a string resource. Send hides the keyboard and rejects text that is blank after
 * trimming. Otherwise it posts through TaskDone, whose outcome comes back through the
 * ITaskDoneListener methods. Success clears the field, shows a confirmation dialog and plays a
 * sound, while warnings and failures pass a message to L.t.
 */
package ir.pelnolia.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import ir.pelnolia.callbacks.ITaskDoneListener;
import ir.pelnolia.json.Requestor;
import ir.pelnolia.json.Util;
import ir.pelnolia.logging.L;
import ir.pelnolia.rokh2.R;
import ir.pelnolia.rokh2.ResponseIsWarningException;
import ir.pelnolia.task.TaskDone;
import ir.pelnolia.view.XEditText;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOpinion extends AppCompatActivity implements View.OnClickListener, ITaskDoneListener
{

    private XEditText txtDescription;
    private View btnSend, btnOpenSite;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opinion);


        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        txtDescription = (XEditText)findViewById(R.id.txtDescription);
        btnSend = findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);
        btnOpenSite = findViewById(R.id.btnOpenSite);
        btnOpenSite.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.btnOpenSite:
                // The address comes from the poshtibani string resource rather than from code.
                Util.openUrl(this, getString(R.string.poshtibani));
                break;

            case R.id.btnSend:

                // The keyboard is hidden before validation, so it closes whether or not the text
                // is accepted.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtDescription.getWindowToken(),0);

                // Trimming makes whitespace-only input count as empty: "   " becomes length 0, so
                // the warning appears and focus returns to the field.
                String text = txtDescription.getText().toString().trim();
                if(text.length() == 0)
                {
                    L.t(this, getString(R.string.warning_text));
                    txtDescription.requestFocus();
                }
                else
                {
                    // Same credential fields as the reserves request, plus the trimmed text as
                    // Description.
                    Map<String, String> postData = new HashMap<>();
                    postData.put("HeaddressId", "" + Requestor.getHeaddressId());
                    postData.put("Mobile", Requestor.getMobile());
                    postData.put("Pass", Requestor.getPass());
                    postData.put("Admin", "" + Requestor.getIsModir());
                    postData.put("Description", text);

                    new TaskDone(this, this, Requestor.URL_SEND_OPINION, postData, true);
                }
                break;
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
    public void onTaskDone(JSONObject response) {
        L.m("Send opinion successfully!");
        // The field is cleared only on success, so text from a failed send stays for another try.
        txtDescription.setText("");

        // A new title-less dialog is built for each success, and its button only cancels it.
        final Dialog successDialog = new Dialog(this);
        successDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        successDialog.setContentView(R.layout.dialog_success_send_message);
        final View btnKhob = successDialog.findViewById(R.id.btnKhob);
        btnKhob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                successDialog.cancel();
            }
        });

        DisplayMetrics display = getResources().getDisplayMetrics();
        int width = display.widthPixels;
        // Integer arithmetic gives six sevenths of the screen width: 1080 pixels × 6 / 7 = 6480 /
        // 7, which truncates to 925.
        successDialog.getWindow().setLayout(width * 6 / 7, ViewGroup.LayoutParams.WRAP_CONTENT);
        try
        {
            // If show throws, the success is still reported through L.t instead of the dialog.
            successDialog.show();
        }
        catch(Exception ex)
        {
            L.t(this, getString(R.string.send_message_successfully));
        }

        // The sound plays whether the dialog or the fallback message was used.
        Util.playSound(this, R.raw.send_message_successfully, null);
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

        // The server's "Warning" text is preferred, with the generic JSON error when that field is
        // absent.
        String text;
        try {
            text = response.getString("Warning");
        } catch (JSONException e) {
            text = getString(R.string.error_json_exception);
        }
        L.t(this, text);
    }

}
