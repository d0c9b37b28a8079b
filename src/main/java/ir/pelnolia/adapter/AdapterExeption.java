/*
 * Lists one barber's exception days as recycler rows, and lets the user delete a day on the
 * server. Each row shows a date, a weekday name and a ShowExeptionView filled with the day's
 * headdress info and times. setListExeptions stores the barber id and the list, then makes every
 * row rebind. A row's remove icon opens a confirmation dialog, and its yes button posts the
 * deletion through TaskDone. The shared list and the display change only inside the success
 * callback, and setListExeptions has to run before a removal because barberId goes into the
 * request.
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
import ir.pelnolia.callbacks.ITaskDoneListener;
import ir.pelnolia.json.Requestor;
import ir.pelnolia.logging.L;
import ir.pelnolia.objects.ExeptionDay;
import ir.pelnolia.rokh2.R;
import ir.pelnolia.rokh2.ResponseIsWarningException;
import ir.pelnolia.task.TaskDone;
import ir.pelnolia.view.ShowExeptionView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterExeption extends RecyclerView.Adapter<AdapterExeption.ViewHolderExeption> {

    /**
     * Context.
     */
    private Context context;
    /**
     * Layout Inflater to inflate views from xml file.
     */
    private LayoutInflater layoutInflater;
    /**
     * List of exeptions.
     */
    private ArrayList<ExeptionDay> listExeptions = new ArrayList<>();
    /**
     * Id of the barber whose exeptions are listed.
     */
    private int barberId;

    public AdapterExeption(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * A null list is replaced by an empty one, so getItemCount returns 0 instead of failing. A
     * non-null list is kept as the same object, not copied, so removals after a successful delete
     * also show in the caller's list.
     */
    public void setListExeptions(int barberId, ArrayList<ExeptionDay> listExeptions) {
        this.barberId = barberId;
        if (listExeptions == null)
            this.listExeptions = new ArrayList<>();
        else
            this.listExeptions = listExeptions;
        notifyItemRangeChanged(0, this.listExeptions.size());
        // notifyDataSetChanged makes every visible row rebind, which also covers a list of a
        // different length than the previous one.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolderExeption onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.row_exeption, parent, false);
        ViewHolderExeption viewHolder = new ViewHolderExeption(context, view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolderExeption holder, int position) {
        ExeptionDay currentDay = listExeptions.get(position);
        holder.txtDate.setText(currentDay.getDate());
        holder.txtWeekday.setText(currentDay.getWeekdayName());
        holder.showExeptionView.setHeaddressInfo(currentDay.getHeaddressInfo());
        holder.showExeptionView.setExeptionsList(currentDay.getTimes());

        // Runs on every bind, so a recycled row goes through it again each time it scrolls back
        // into view.
        AnimationUtils.scaleX(holder);
    }

    @Override
    public int getItemCount() {
        return listExeptions.size();
    }

    /**
     * Non-static inner class, so its handlers reach the adapter's listExeptions, barberId and
     * notify methods directly.
     */
    class ViewHolderExeption extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView txtDate;
        private TextView txtWeekday;
        private ImageView imgRemove;
        private ShowExeptionView showExeptionView;
        private Context context;

        public ViewHolderExeption(Context context, View itemView) {
            super(itemView);
            this.context = context;
            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
            txtWeekday = (TextView) itemView.findViewById(R.id.txtWeekday);
            showExeptionView = (ShowExeptionView) itemView.findViewById(R.id.showExeption);
            imgRemove = (ImageView) itemView.findViewById(R.id.imgRemove);
            imgRemove.setOnClickListener(this);
            // A long press shows the icon's content description as a toast. onLongClick returns
            // true, which consumes the press so onClick does not also fire.
            imgRemove.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgRemove) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_remove_exeption);
                View btnYes = dialog.findViewById(R.id.btnYes);
                View btnNo = dialog.findViewById(R.id.btnNo);

                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> postData = new HashMap<>();
                        // The position is read when yes is pressed. The ExeptionDay object itself
                        // is kept, so the later remove works on that object even if rows shift
                        // while the request runs.
                        final ExeptionDay day = listExeptions.get(getAdapterPosition());
                        postData.put("HeaddressId", "" + Requestor.getHeaddressId());
                        postData.put("Mobile", Requestor.getMobile());
                        postData.put("BarberId", "" + barberId);
                        // The date sent is the text shown in this row, which onBindViewHolder set
                        // from the same day's getDate.
                        postData.put("Date", txtDate.getText().toString());
                        postData.put("Pass", Requestor.getPass());
                        // TaskDone gets this adapter's context, the remove URL and postData, and
                        // its result arrives later in one of the callbacks below.
                        new TaskDone(AdapterExeption.this.context, new ITaskDoneListener() { //After Server request
                            @Override
                            public void onTaskDone(JSONObject response) {
                                // The day is the one shown when the button was pressed, wherever
                                // it stands when the response arrives. The list changes only on
                                // success, so after any error the row stays visible.
                                listExeptions.remove(day);
                                // Removing by object rather than by index means a day that has
                                // already left the list is simply not found. The refresh then
                                // rebinds every row.
                                notifyItemRangeChanged(0, listExeptions.size());
                                notifyDataSetChanged();

                                L.t(context, context.getString(R.string.hazf_shod));
                            }

                            @Override
                            public void onExeption(IOException ex) {
                                L.m("IOException");
                                L.t(context, context.getString(R.string.error_connect_server));
                            }

                            @Override
                            public void onExeption(JSONException ex) {
                                L.m("JSONException");
                                L.t(context, context.getString(R.string.error_json_exception));
                            }

                            @Override
                            public void onExeption(ResponseIsWarningException ex, JSONObject response) {
                                L.m("ResponseIsWarningException");
                                String text;
                                try {
                                    // The server's message comes from its "Warning" field. If
                                    // getString throws because that field is missing, the generic
                                    // JSON error text is shown instead.
                                    text = response.getString("Warning");
                                } catch (JSONException e) {
                                    text = context.getString(R.string.error_json_exception);
                                }
                                L.t(context, text);
                            }
                        }, Requestor.URL_REMOVE_EXEPTION, postData, true); // Make request at headdress server
                        // The dialog closes as soon as the request is handed off, without waiting
                        // for the response; the callbacks above run afterwards.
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

        @Override
        public boolean onLongClick(View v) {
            L.t(context, v.getContentDescription().toString());
            return true;
        }
    }
}
