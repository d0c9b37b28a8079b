/*
 * Lists GCMMessage entries as recycler rows with date-time, title and text, and deletes a message
 * locally after confirmation. The isSend flag, fixed in the constructor, decides whether a
 * deletion goes to DBSendMessages or DBGcmMessages. The delete icon opens a dialog, and yes
 * deletes the row from its table by the id stored at bind time. It then removes the item at the
 * holder's current position from the shared list and rebinds all rows. No network call is made, so
 * the change shows at once.
 */
package ir.pelnolia.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import ir.pelnolia.anim.AnimationUtils;
import ir.pelnolia.database.DBGcmMessages;
import ir.pelnolia.database.DBSendMessages;
import ir.pelnolia.objects.GCMMessage;
import ir.pelnolia.rokh2.R;

import java.util.ArrayList;

/**
 * <h1>AdapterMessage</h1>
 * This adapter used a list of GCMMessage to Recyclerview.
 */
public class AdapterMessage extends RecyclerView.Adapter<AdapterMessage.XViewHolder> {

    /**
     * Loyout inflater to inflate view from xml file.
     */
    private LayoutInflater layoutInflater;
    /**
     * Context.
     */
    private Context context;
    /**
     * List of GCM messages.
     */
    private ArrayList<GCMMessage> list = new ArrayList<>();
    /**
     * indicate that list is sent messages list or received.
     */
    private boolean isSend;

    public AdapterMessage(Context context, boolean isSend) {
        this.context = context;
        this.isSend  = isSend;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Null becomes an empty list. Any other list is kept by reference, so deletions made through
     * this adapter also reach the caller's list.
     */
    public void setList(ArrayList<GCMMessage> list) {
        if (list == null)
            this.list = new ArrayList<>();
        else
            this.list = list;
        notifyItemRangeChanged(0, this.list.size());
        notifyDataSetChanged();
    }

    @Override
    public XViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.row_message, parent, false);
        XViewHolder viewHolder = new XViewHolder(context, view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(XViewHolder holder, int position) {
        GCMMessage current = list.get(position);
        // The id kept here is the key the delete handler passes to the database.
        holder.id = current.getId();
        holder.txtDateTime.setText(current.getDateTime());
        holder.txtTitle.setText(current.getTitle());
        holder.txtText.setText(current.getText());
        AnimationUtils.scaleX(holder);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Inner class, so the delete handler reaches isSend, list and the notify methods of the
     * adapter.
     */
    class XViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private int id;
        private Context context;
        private TextView txtDateTime;
        private TextView txtTitle;
        private TextView txtText;
        private ImageView imgDelete;

        public XViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            txtDateTime = (TextView) itemView.findViewById(R.id.txtDatetime);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtText = (TextView) itemView.findViewById(R.id.txtText);
            imgDelete = (ImageView) itemView.findViewById(R.id.imgDelete);
            imgDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgDelete) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_delete_message);
                View btnYes = dialog.findViewById(R.id.btnYes);
                View btnNo = dialog.findViewById(R.id.btnNo);

                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (isSend) { // Send message
                            DBSendMessages db = new DBSendMessages(context);
                            db.delete(id);
                        } else { // Received message
                            DBGcmMessages db = new DBGcmMessages(context);
                            db.delete(id);
                        }
                        // The list removal uses the holder's position read when yes is pressed,
                        // while the database delete used the bound id. Both refer to the same
                        // message as long as the row was bound from this list.
                        list.remove(getAdapterPosition()); // Remove item from list
                        notifyItemRangeChanged(0, list.size());
                        notifyDataSetChanged();

                        // The dialog closes only after the database and the list have been
                        // updated.
                        dialog.cancel();
                    }
                });

                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                dialog.show();
            }
        }
    }
}
