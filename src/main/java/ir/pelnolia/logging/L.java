/*
 * Logging and toast helpers: m logs at debug level tagged with APP_NAME, and t shows a short toast
 * set in a font loaded from assets.
 */
package ir.pelnolia.logging;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import ir.pelnolia.json.Requestor;
import ir.pelnolia.rokh2.R;

public class L {

    public static void m(String msg) {
        Log.d(Requestor.APP_NAME, msg);
    }

    public static void t(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // Relies on the toast's default view being a ViewGroup whose first child is the message
        // TextView, otherwise these casts fail.
        ViewGroup group = (ViewGroup) toast.getView();
        TextView toastTV = (TextView) group.getChildAt(0);
        Typeface face = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_vazir));
        toastTV.setTypeface(face);
        toast.show();
    }
}
