/*
 * Sends one POST request through the shared Volley queue as soon as the object is built,
 * optionally showing a progress dialog until an answer or error arrives. The body is parsed as a
 * JSON object and routed to one ITaskDoneListener callback. A parse failure or any network error
 * becomes an exception callback. An object for which Util.Contains(result, "Warning") is true goes
 * to the warning callback together with the object. Anything else goes to onTaskDone. A null
 * listener makes every outcome silent, though the dialog is still dismissed.
 */
package ir.pelnolia.task;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.pelnolia.callbacks.ITaskDoneListener;
import ir.pelnolia.json.Util;
import ir.pelnolia.json.VolleySingleton;
import ir.pelnolia.rokh2.R;
import ir.pelnolia.rokh2.ResponseIsWarningException;
import ir.pelnolia.view.XProgressDialog;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskDone {
    private Context context;
    private RequestQueue requestQueue;
    private ITaskDoneListener taskDoneListener;
    private String url;
    private Map postData;
    private XProgressDialog pDialog;
    private boolean showProgress;


    /**
     * Building the object fires the request at once through run(), so there is no separate start
     * call and the caller needs to keep no reference.
     */
    public TaskDone(Context context, ITaskDoneListener taskDoneListener, String url, Map postData, boolean showProgress) {
        this.context = context;
        requestQueue = VolleySingleton.getsInstance().getRequestQueue();
        this.taskDoneListener = taskDoneListener;
        this.url = url;
        this.postData = postData;
        this.showProgress = showProgress;
        run();
    }

    private void run() {
        // The dialog is created and shown before the request is queued. pDialog is nulled
        // otherwise so both response paths can test it before dismissing.
        if (showProgress) {
            pDialog = new XProgressDialog(context, R.string.please_wait);
            pDialog.show();
        } else {
            pDialog = null;
        }

        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissal comes first on both paths, so the dialog is gone before any
                        // listener code runs.
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                        JSONObject result = null;
                        try {
                            result = new JSONObject(response);
                        } catch (JSONException e) {
                            if (taskDoneListener != null) {
                                taskDoneListener.onExeption(new JSONException("Response is null."));
                            }
                            return;
                        }
                        if (response == null) {
                            if (taskDoneListener != null) {
                                taskDoneListener.onExeption(new JSONException("Response is null."));
                            }
                        }else if (Util.Contains(result, "Warning")) {
                            if (taskDoneListener != null) {
                                taskDoneListener.onExeption(new ResponseIsWarningException("Response is a warning message!"),result);
                            }
                        } else {
                            if (taskDoneListener != null) {
                                taskDoneListener.onTaskDone(result);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                        // Every Volley failure, such as a timeout, a connection error or an HTTP
                        // error status, is collapsed into one IOException, and the VolleyError's
                        // details are not passed on.
                        if (taskDoneListener != null) {
                            taskDoneListener.onExeption(new IOException("io exception"));
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return postData;
            }

        };
        // Initial timeout of 0 ms, one retry and the default backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);


    }
}
