/*
 * Shows barbers in a RecyclerView inside a dialog, each with a name and morning and afternoon
 * checkboxes, and reports the tapped row to a listener. setList sets the backing list, and
 * onBindViewHolder caches each barber's id and description on the holder and shows the rest.
 * Tapping a row's card builds a FilterBarber from the cached id, the shown name and the
 * description, and passes it to the listener given to setListener.
 */
package ir.pelnolia.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.pelnolia.anim.AnimationUtils;
import ir.pelnolia.callbacks.IBarberClickListener;
import ir.pelnolia.objects.Barber;
import ir.pelnolia.objects.FilterBarber;
import ir.pelnolia.rokh2.R;

import java.util.ArrayList;

public class AdapterDialogBarber extends RecyclerView.Adapter<AdapterDialogBarber.XViewHolder> {
    private ArrayList<Barber> list = new ArrayList<Barber>();
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Null until setListener is called. Until then, taps on a row do nothing.
     */
    private IBarberClickListener listener;

    public AdapterDialogBarber(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = null;
    }

    /**
     * Null becomes an empty list. Otherwise the caller's list is kept by reference and not copied.
     */
    public void setList(ArrayList<Barber> list) {
        if (list == null)
            this.list = new ArrayList<Barber>();
        else
            this.list = list;
        notifyItemRangeChanged(0, this.list.size());
        notifyDataSetChanged();
    }

    public void setListener(IBarberClickListener listener) {
        this.listener = listener;
    }

    @Override
    public XViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.row_dialog_barber, parent, false);
        XViewHolder viewHolder = new AdapterDialogBarber.XViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(XViewHolder holder, int position) {
        final Barber current = list.get(position);
        holder.id = current.getId();
        holder.txtName.setText(current.getName());
        holder.chkAm.setChecked(current.getIsAm());
        holder.chkPm.setChecked(current.getIsPm());
        // The description is not displayed, but it is kept so the click can pass it on.
        holder.strTozihat = current.getTozihat();
        AnimationUtils.scaleX(holder);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class XViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private int id;
        private String strTozihat;
        private TextView txtName;
        private AppCompatCheckBox chkAm, chkPm;
        private View cvBarber;

        public XViewHolder(View itemView) {
            super(itemView);

            txtName = (TextView)itemView.findViewById(R.id.txtName);
            chkAm = (AppCompatCheckBox)itemView.findViewById(R.id.chkAm);
            chkPm = (AppCompatCheckBox)itemView.findViewById(R.id.chkPm);

            cvBarber = itemView.findViewById(R.id.cvBarber);
            // Only the card view listens for clicks. The checkboxes just reflect the barber's
            // flags when bound.
            cvBarber.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(listener != null) {
                // Uses the id and description cached at bind time and the name as currently
                // displayed.
                FilterBarber filterBarber = new FilterBarber(id, txtName.getText().toString(), strTozihat);
                listener.onBarberClick(filterBarber);
            }
        }
    }
}
