/*
 * A TextView that uses the bundled font asset and keeps its text and visibility across state
 * saves. The parent's state, the text and the visibility are stored under fixed keys in one
 * Bundle. Restoring reads the text back as a CharSequence, applies the visibility and then returns
 * the inner state to the parent.
 */
package ir.pelnolia.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import ir.pelnolia.rokh2.R;

public class XTextView extends AppCompatTextView {

    /**
     * These keys are shared by save and restore.
     */
    private static final String SUPER_STATE = "super_state";
    private static final String TEXT = "text";
    private static final String VISIBILITY = "visibility";

    public XTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setTypeface(Typeface.createFromAsset(context.getAssets(), getContext().getString(R.string.font_vazir)));
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(SUPER_STATE, super.onSaveInstanceState());
        bundle.putCharSequence(TEXT, getText());
        bundle.putInt(VISIBILITY, this.getVisibility());
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            setText(bundle.getCharSequence(TEXT));
            // The current visibility is the fallback when the key is missing. Any value other than
            // the three constants is ignored.
            int visibility = bundle.getInt(VISIBILITY, getVisibility());
            if (visibility == View.VISIBLE) {
                this.setVisibility(View.VISIBLE);
            } else if (visibility == View.INVISIBLE) {
                this.setVisibility(View.INVISIBLE);
            } else if (visibility == View.GONE) {
                this.setVisibility(View.GONE);
            }
            // The parent's own state is restored last.
            Parcelable superState = bundle.getParcelable(SUPER_STATE);
            super.onRestoreInstanceState(superState);
        } else {
            // A state that is not a Bundle is passed straight to the parent.
            super.onRestoreInstanceState(state);
        }
    }
}
