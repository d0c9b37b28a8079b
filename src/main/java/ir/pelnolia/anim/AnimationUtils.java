package ir.pelnolia.anim;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Short zoom-ins for views that have just been shown and for list rows as they are bound.
 */
public class AnimationUtils {

    public static void animateZoomInView(View v) {
        v.setScaleX(0.5f);
        v.setScaleY(0.5f);
        v.setAlpha(0f);
        v.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(300).start();
    }

    public static void scaleX(RecyclerView.ViewHolder holder) {
        holder.itemView.setScaleX(0.5f);
        holder.itemView.animate().scaleX(1f).setDuration(300).start();
    }
}
