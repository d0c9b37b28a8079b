/*
 * Shows a list of time strings, one per row. setListTimes replaces the whole list, removeTime
 * drops one entry by value, and getTime returns the string at a position so a caller can turn a
 * tapped row back into its time.
 */
package ir.pelnolia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.pelnolia.anim.AnimationUtils;
import ir.pelnolia.rokh2.R;

import java.util.ArrayList;

public class AdapterTime extends RecyclerView.Adapter<AdapterTime.ViewHolderTime> {

    private ArrayList<String> listTimes = new ArrayList<>();
    private LayoutInflater layoutInflater;

    public AdapterTime(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * A null argument becomes an empty list. Otherwise the caller's list object is kept, so
     * removeTime also changes that list.
     */
    public void setListTimes(ArrayList<String> listTimes) {

        if (listTimes == null) {
            this.listTimes = new ArrayList<>();
        } else {
            this.listTimes = listTimes;
        }

        notifyItemRangeChanged(0, this.listTimes.size());
        notifyDataSetChanged();

    }

    /**
     * position must be a valid index into the current list, or get throws.
     */
    public String getTime(int position) {
        return listTimes.get(position);
    }

    /**
     * Only the first entry equal to the given text is removed. If there is no such entry, the list
     * is unchanged but still redrawn.
     */
    public void removeTime(String time) {
        if (listTimes != null) {
            listTimes.remove(time);
            notifyItemRangeChanged(0, listTimes.size());
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolderTime onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.row_get_time, parent, false);
        ViewHolderTime viewHolder = new ViewHolderTime(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolderTime holder, int position) {

        holder.txtTime.setText(listTimes.get(position));

        AnimationUtils.scaleX(holder);

    }

    @Override
    public int getItemCount() {
        return listTimes.size();
    }

    /**
     * The class is static because it needs nothing from the adapter.
     */
    static class ViewHolderTime extends RecyclerView.ViewHolder {

        private TextView txtTime;

        public ViewHolderTime(View itemView) {
            super(itemView);
            txtTime = (TextView) itemView.findViewById(R.id.txtTime);
        }

    }

}
