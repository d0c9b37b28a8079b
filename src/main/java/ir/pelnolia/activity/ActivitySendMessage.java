/*
 * Sent-messages screen: it lists messages stored locally by DBSendMessages and lets the user
 * compose a new one. The fab builds a fresh compose dialog on each tap. Send checks the trimmed
 * title and then the text, posts both with the stored credentials through TaskDone, and closes the
 * dialog at once. On a successful reply the listener saves the message with the current Shamsi
 * date and time, rebuilds the list, shows a success dialog and plays a sound. Failures only show a
 * toast, and nothing is saved.
 */
package ir.pelnolia.activity;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import ir.pelnolia.adapter.AdapterMessage;
import ir.pelnolia.callbacks.ITaskDoneListener;
import ir.pelnolia.database.DBSendMessages;
import ir.pelnolia.json.Requestor;
import ir.pelnolia.json.Util;
import ir.pelnolia.logging.L;
import ir.pelnolia.objects.GCMMessage;
import ir.pelnolia.rokh2.R;
import ir.pelnolia.rokh2.ResponseIsWarningException;
import ir.pelnolia.task.TaskDone;
import ir.pelnolia.view.XEditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySendMessage extends AppCompatActivity {
    /**
     * Reassigned on every refreshList call.
     */
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs before the fab is wired; it looks up the views itself and sets the layout manager.
        refreshList();
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog on each tap means the fields always start empty.
                Dialog addDialog = getSendDialog();
                if (addDialog != null) {
                    addDialog.show();
                }
            }
        });
    }

    /**
     * The empty placeholder is chosen only when getAll returns null; any non-null list, even an
     * empty one, goes to the recycler. A new adapter is created on every call.
     */
    private void refreshList() {
        View txtEmpty = findViewById(R.id.txtEmpty);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        setLayoutManager(getResources().getConfiguration());
        DBSendMessages db = new DBSendMessages(this);
        ArrayList<GCMMessage> messages = db.getAll();
        if (messages != null) {
            txtEmpty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            AdapterMessage adapter = new AdapterMessage(this, true);
            adapter.setList(messages);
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

    private void setLayoutManager(Configuration newConfig) {
        // Two columns in landscape and one otherwise; onConfigurationChanged calls this again with
        // the new configuration.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        } else {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        }
    }

    private Dialog getSendDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_send_message);
        final XEditText txtTitle = (XEditText) dialog.findViewById(R.id.txtTitle);
        final XEditText txtText = (XEditText) dialog.findViewById(R.id.txtText);
        dialog.findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden for both fields before validation, so toasts are not
                // covered.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtTitle.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(txtText.getWindowToken(), 0);
                final String title = txtTitle.getText().toString().trim();
                // The title is checked first; whitespace-only input counts as empty after trim,
                // and focus moves to the field that failed.
                if (title.length() == 0) {
                    L.t(ActivitySendMessage.this, getString(R.string.warning_title));
                    txtTitle.requestFocus();
                } else {
                    final String text = txtText.getText().toString().trim();
                    if (text.length() == 0) {
                        L.t(ActivitySendMessage.this, getString(R.string.warning_text));
                        txtText.requestFocus();
                    } else {
                        Map<String, String> postData = new HashMap<>();
                        postData.put("HeaddressId", "" + Requestor.getHeaddressId());
                        postData.put("Mobile", Requestor.getMobile());
                        postData.put("Pass", Requestor.getPass());
                        postData.put("Title", title);
                        postData.put("Text", text);
                        // title and text are final so the listener saves exactly what was sent.
                        new TaskDone(ActivitySendMessage.this, new ITaskDoneListener() {
                            @Override
                            public void onTaskDone(JSONObject response) {
                                L.m("Send message successfully!");
                                int[] arrShamsi = Util.getCurrentDateToShamsi();
                                // The three parts from Util are joined with "/" and are not
                                // zero-padded.
                                String date = arrShamsi[0] + "/" + arrShamsi[1] + "/" + arrShamsi[2];
                                Calendar cal = Calendar.getInstance();
                                // Hour and minute are not padded either, so five past nine is
                                // stored as "9:5".
                                String time = cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE);
                                DBSendMessages db = new DBSendMessages(ActivitySendMessage.this);
                                // The stored timestamp has the form date, comma and space, then
                                // time.
                                db.insert(title, text, date + ", " + time);
                                // Rebuilding the list makes the new row appear immediately.
                                refreshList();

                                final Dialog successDialog = new Dialog(ActivitySendMessage.this);
                                successDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                successDialog.setContentView(R.layout.dialog_success_send_message);
                                LinearLayout btnKhob = (LinearLayout) successDialog.findViewById(R.id.btnKhob);
                                btnKhob.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        successDialog.cancel();
                                    }
                                });
                                DisplayMetrics metrics = getResources().getDisplayMetrics();
                                int width = metrics.widthPixels;
                                // Same sizing as the other dialogs: 6/7 of the screen width, e.g.
                                // 1080 px gives 925.
                                successDialog.getWindow().setLayout(6 * width / 7, WindowManager.LayoutParams.WRAP_CONTENT);
                                try {
                                    // If showing the dialog throws, a success toast is shown
                                    // instead, so the user still gets confirmation.
                                    successDialog.show();
                                } catch (Exception e) {
                                    L.t(ActivitySendMessage.this, getString(R.string.send_message_successfully));
                                }
                                // The sound plays whether the dialog or the toast was shown.
                                Util.playSound(ActivitySendMessage.this, R.raw.send_message_successfully, null);
                            }

                            @Override
                            public void onExeption(IOException ex) {
                                L.m("IOException");
                                L.t(ActivitySendMessage.this, getString(R.string.error_connect_server));
                            }

                            @Override
                            public void onExeption(JSONException ex) {
                                L.m("JSONException");
                                L.t(ActivitySendMessage.this, getString(R.string.error_json_exception));
                            }

                            @Override
                            public void onExeption(ResponseIsWarningException ex, JSONObject response) {
                                L.m("ResponseIsWarningException");
                                String text;
                                try {
                                    // The server's "Warning" text is shown; if that key is
                                    // missing, the generic parse error text is used.
                                    text = response.getString("Warning");
                                } catch (JSONException e) {
                                    text = getString(R.string.error_json_exception);
                                }
                                L.t(ActivitySendMessage.this, text);
                            }
                        }, Requestor.URL_SEND_MESSAGE, postData, true);
                        // The compose dialog closes as soon as the request is issued, before any
                        // reply, so on failure the typed text is not kept.
                        dialog.cancel();
                    }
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled, and it acts like back; true is returned for every item.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }
}
