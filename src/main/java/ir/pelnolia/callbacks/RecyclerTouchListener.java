/*
 * Runs touches reaching a RecyclerView through a GestureDetector and reports taps and long presses
 * on the row under the finger to an IClickListener, with that row's adapter position. Taps are
 * reported from onInterceptTouchEvent when the detector accepts the event; long presses come from
 * the detector's own callback. Neither path consumes the event, so the list still scrolls and its
 * rows still get their touches.
 */
package ir.pelnolia.callbacks;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on a RecyclerView's rows into IClickListener calls with the row's
 * adapter position.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
    private final GestureDetector gestureDetector;
    private final IClickListener listener;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final IClickListener listener) {
        this.listener = listener;
        // The detector sees events only through onInterceptTouchEvent; its onSingleTapUp answer
        // decides when a tap is reported.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes onTouchEvent return true on the up event of a tap, which is
                // what triggers onClick.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && listener != null) {
                    // The position is RecyclerView.NO_POSITION (-1) when the row has no current
                    // adapter position, such as during a removal.
                    listener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // The child and listener checks come first, so a touch outside every row never reaches the
        // detector.
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onClick(child, rv.getChildAdapterPosition(child));
        }
        // Returning false leaves the event with the RecyclerView, so this listener's onTouchEvent
        // is never called.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
