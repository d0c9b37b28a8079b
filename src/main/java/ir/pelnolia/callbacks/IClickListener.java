/*
 * Callback for plain and long clicks on a view, each with a position.
 */
package ir.pelnolia.callbacks;

import android.view.View;

public interface IClickListener {

    public void onClick(View v, int index);

    public void onLongClick(View v, int position);
}
