/*
 * Shows the user's own reservations, one row each, and lets any of them be cancelled through a
 * confirm dialog. Tapping a row's cancel icon opens the dialog. Yes checks the phone-state
 * permission, posts the login fields and the row's id to the cancel URL through TaskDone, and
 * closes the dialog. On success the listener drops the reservation from the list, clears its alarm
 * in DBAlarm, and tells the AdapterReserve held by MyApplication to remove the matching
 * own-reservation slot. Long-pressing the icon shows its content description.
 */
package ir.pelnolia.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import ir.pelnolia.anim.AnimationUtils;
import ir.pelnolia.callbacks.ITaskDoneListener;
import ir.pelnolia.database.DBAlarm;
import ir.pelnolia.json.Requestor;
import ir.pelnolia.json.Util;
import ir.pelnolia.logging.L;
import ir.pelnolia.objects.MyReserve;
import ir.pelnolia.rokh2.MyApplication;
import ir.pelnolia.rokh2.R;
import ir.pelnolia.rokh2.ResponseIsWarningException;
import ir.pelnolia.task.TaskDone;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterMyReserves extends RecyclerView.Adapter<AdapterMyReserves.ViewHolderMyReserve> {

    /**
     * The rows shown, in display order. setListMyReserves keeps the caller's list object rather
     * than a copy, so the removal in the cancel callback also changes that caller's list.
     */
    private ArrayList<MyReserve> listMyReserves = new ArrayList<>();
    private Context context;
    private LayoutInflater layoutInflater;

    public AdapterMyReserves(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * A null argument becomes an empty list, so getItemCount and onBindViewHolder never see null.
     * notifyDataSetChanged redraws every row, including rows past the new size that the range call
     * before it does not cover.
     */
    public void setListMyReserves(ArrayList<MyReserve> listMyReserves) {

        if (listMyReserves == null) {
            this.listMyReserves = new ArrayList<>();
        } else {
            this.listMyReserves = listMyReserves;
        }

        notifyItemRangeChanged(0, this.listMyReserves.size());
        notifyDataSetChanged();

    }

    @Override
    public ViewHolderMyReserve onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = layoutInflater.inflate(R.layout.row_my_reserve, parent, false);
        // The holder gets the adapter's context because it builds dialogs and toasts from it.
        ViewHolderMyReserve viewHolder = new ViewHolderMyReserve(context, view);

        return viewHolder;

    }

    @Override
    public void onBindViewHolder(ViewHolderMyReserve holder, int position) {

        MyReserve current = listMyReserves.get(position);

        // The holder keeps the server id of the reservation it currently shows. Rebinding
        // overwrites it, and the cancel request sends it as "Id".
        holder.id = current.getId();
        holder.txtDate.setText(current.getDate());
        holder.txtWeekday.setText(current.getWeekdayName());
        holder.txtTime.setText(current.getTime());
        // The amount is shown with a fixed currency word appended, so an amount of 25000 appears
        // as that number followed by a space and the word.
        holder.txtMablagh.setText(current.getMablagh() + " تومان");
        holder.txtTozihat.setText(current.getTozihat());
        holder.txtBarberName.setText(current.getBarberName());

        AnimationUtils.scaleX(holder);

    }

    @Override
    public int getItemCount() {
        return listMyReserves.size();
    }

    /**
     * This is an inner, non-static class so the click handlers can read listMyReserves and call
     * the adapter's notify methods.
     */
    class ViewHolderMyReserve extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {

        private Context context;
        private TextView txtDate, txtWeekday, txtTime, txtMablagh, txtTozihat, txtBarberName;
        private ImageView imgCancel;
        private long id;

        public ViewHolderMyReserve(Context context, View itemView) {
            super(itemView);

            this.context = context;

            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
            txtWeekday = (TextView) itemView.findViewById(R.id.txtWeekday);
            txtTime = (TextView) itemView.findViewById(R.id.txtTime);
            txtMablagh = (TextView) itemView.findViewById(R.id.txtMablagh);
            txtTozihat = (TextView) itemView.findViewById(R.id.txtTozihat);
            txtBarberName = (TextView) itemView.findViewById(R.id.txtBarberName);

            imgCancel = (ImageView) itemView.findViewById(R.id.imgCancel);

            // Only the cancel icon is wired, and both click and long click on it go to this
            // holder.
            imgCancel.setOnClickListener(this);
            imgCancel.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.imgCancel:

                    // A new dialog is built on each tap. Both of its buttons close it with
                    // cancel().
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_cancel_reserve);

                    View btnYes = dialog.findViewById(R.id.btnYes);
                    View btnNo = dialog.findViewById(R.id.btnNo);

                    btnYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Without READ_PHONE_STATE only a toast appears, no request is sent,
                            // and the dialog stays open because dialog.cancel() is only reached in
                            // the else branch.
                            int permissionPhoneState = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE);
                            if (permissionPhoneState != PackageManager.PERMISSION_GRANTED) {
                                L.t(context, context.getString(R.string.PermissionReadPhoneState));
                            } else {

                                Map<String, String> postData = new HashMap<>();
                                // The reservation is taken from the holder's current adapter
                                // position when yes is tapped, and the success callback later
                                // removes that same object.
                                final MyReserve reserve = listMyReserves.get(getAdapterPosition());

                                // Numeric values are turned into strings by concatenation. Every
                                // field except Id comes from the logged-in state held by Requestor
                                // and Util.
                                postData.put("HeaddressId", Requestor.getHeaddressId() + "");
                                postData.put("Mobile", Requestor.getMobile());
                                postData.put("Admin", Requestor.getIsModir() + "");
                                // The id comes from the holder field, not from reserve.getId().
                                // onBindViewHolder sets the field from the same object, so the two
                                // match.
                                postData.put("Id", id + "");
                                postData.put("Pass", Requestor.getPass());
                                postData.put("IMEI", Util.getIMEI(context));

                                new TaskDone(AdapterMyReserves.this.context, new ITaskDoneListener() {

                                    @Override
                                    public void onTaskDone(JSONObject response) {

                                        // The row is removed only after the server confirms. It
                                        // is the reservation the holder showed when yes was
                                        // tapped, wherever it stands now.
                                        listMyReserves.remove(reserve);
                                        notifyItemRangeChanged(0, listMyReserves.size());
                                        notifyDataSetChanged();

                                        // Date and time are those the row showed. They must keep
                                        // the exact text format: AdapterReserve matches the date
                                        // with equals() and the time through Util.TimeToInt.
                                        DBAlarm db = new DBAlarm(context);
                                        String date = reserve.getDate();
                                        String time = reserve.getTime();
                                        // The alarm is found by headdress id together with the
                                        // row's date and time text.
                                        db.cancelAlarm(Requestor.getHeaddressId(), date, time);

                                        // MyApplication holds the last AdapterReserve that
                                        // registered itself, in its constructor or in
                                        // getFreeTimes. The value is null if none exists, and then
                                        // only the local row and the alarm change.
                                        AdapterReserve adapterReserve = MyApplication.getAdapterReserve();
                                        if (adapterReserve != null) {
                                            adapterReserve.setCancelMyReserve(date, time);
                                        }

                                        L.t(context, context.getString(R.string.cancel_shod));

                                    }

                                    @Override
                                    public void onExeption(IOException ex) {
                                        // In this and the other two failure callbacks the row and
                                        // the alarm are left untouched. The callback only logs the
                                        // exception kind and shows a toast.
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
                                            text = response.getString("Warning");
                                        } catch (JSONException e) {
                                            text = context.getString(R.string.error_json_exception);
                                        }
                                        L.t(context, text);
                                    }

                                }, Requestor.URL_CANCEL_RESERVED, postData, true);

                                // The dialog closes as soon as the request is started, before any
                                // response arrives. The outcome is reported only through the
                                // listener's toasts.
                                dialog.cancel();

                            }

                        }
                    });

                    btnNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.cancel();

                        }
                    });

                    dialog.show();

                    break;

            }

        }

        @Override
        public boolean onLongClick(View v) {

            // Returning true consumes the long press, so a normal click does not also fire and
            // open the dialog.
            L.t(context, v.getContentDescription().toString());

            return true;
        }
    }

}
