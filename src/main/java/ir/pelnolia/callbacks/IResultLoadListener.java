/*
 * Callback for a load yielding a list and a file name, with one overload per failure: I/O error,
 * JSON error, or a warning exception paired with its JSON response.
 */
package ir.pelnolia.callbacks;

import ir.pelnolia.rokh2.ResponseIsWarningException;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public interface IResultLoadListener {

    public void onResultLoaded(ArrayList<?> result, String fileName);

    public void onExeption(IOException e);

    public void onExeption(JSONException e);

    public void onExeption(ResponseIsWarningException e, JSONObject response);
}
