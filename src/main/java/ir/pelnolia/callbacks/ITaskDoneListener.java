/*
 * Callback for a finished task's JSON response, with one overload per failure: I/O error, JSON
 * error, or a warning exception plus response.
 */
package ir.pelnolia.callbacks;

import ir.pelnolia.rokh2.ResponseIsWarningException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public interface ITaskDoneListener {

    public void onTaskDone(JSONObject response);

    public void onExeption(IOException e);

    public void onExeption(JSONException e);

    public void onExeption(ResponseIsWarningException e, JSONObject response);
}
