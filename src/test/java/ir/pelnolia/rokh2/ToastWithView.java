package ir.pelnolia.rokh2;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** Gives a text toast the view that Android gives an app targeting SDK 29 or lower (L.t reads it). */
@Implements(Toast.class)
public class ToastWithView extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context c, CharSequence text, int duration) {
        Toast t = ShadowToast.makeText(c, text, duration);
        LinearLayout l = new LinearLayout(c);
        TextView v = new TextView(c);
        v.setText(text);
        l.addView(v);
        t.setView(l);
        return t;
    }
}
