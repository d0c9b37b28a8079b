/*
 * Shows a list of customer reservations in a RecyclerView and lets each row change its reservation
 * on a server. The adapter owns the customer list, and onBindViewHolder copies a customer's ids
 * and states into its ViewHolderCustomer and fills the row views. Taps on a row's icons either
 * start a call or SMS, or build a parameter map and hand it, with a Requestor URL, to TaskDone,
 * whose listener receives the response. On success the listener writes the returned lock state,
 * visit state and counts back into the Customer objects, or removes the cancelled one. It then
 * notifies the adapter so the rows are rebound from the updated list.
 */
package ir.pelnolia.adapter;

import android.Manifest;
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
import ir.pelnolia.json.Requestor;
import ir.pelnolia.json.Util;
import ir.pelnolia.logging.L;
import ir.pelnolia.objects.Customer;
import ir.pelnolia.rokh2.R;
import ir.pelnolia.rokh2.ResponseIsWarningException;
import ir.pelnolia.task.TaskDone;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The holder's click handlers and the response listeners all read and change listCustomers
 * directly, so every change to a row goes through this field and is followed by a notify call.
 */
public class AdapterCustomer extends RecyclerView.Adapter<AdapterCustomer.ViewHolderCustomer> {

    /**
     * Never null: it is set to an empty list here and in setListCustomers, so getItemCount and the
     * lookups by position need no null check.
     */
    private ArrayList<Customer> listCustomers;
    private LayoutInflater layoutInflater;
    /**
     * Kept so each ViewHolderCustomer can start calls, dialogs and requests with the same Context
     * the adapter was built with.
     */
    private Context context;

    public AdapterCustomer(Context context) {
        listCustomers = new ArrayList<>();
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Stores the caller's list itself rather than a copy, so changes the caller later makes to it
     * show up here, and removals done by a cancel reach the caller's list too. A null argument
     * becomes an empty list so the adapter stays usable.
     */
    public void setListCustomers(ArrayList<Customer> listCustomers) {
        if (listCustomers == null) {
            this.listCustomers = new ArrayList<>();
        } else {
            this.listCustomers = listCustomers;
        }
        // notifyDataSetChanged also covers a change in the number of rows, which the range call
        // over the new size does not describe.
        notifyItemRangeChanged(0, this.listCustomers.size());
        notifyDataSetChanged();
    }

    /**
     * Sets the lock flag on every row whose customer id matches, so a customer listed in several
     * rows shows the same lock in all of them. Example: rows with ids 5, 7, 5 and customerId 5
     * change rows 0 and 2.
     */
    private void setLock(long customerId, boolean newStateLock) {
        if (listCustomers == null || listCustomers.size() == 0) {
            return;
        }
        for (int i = 0; i < listCustomers.size(); i++) {
            Customer altCustomer = listCustomers.get(i);
            if (altCustomer.getId() == customerId) {
                altCustomer.setStateLock(newStateLock);
            }
        }

        // Rebinding all rows reruns onBindViewHolder, which redraws the lock icon and copies the
        // new stateLock into each holder, so the next tap sends the opposite value.
        notifyItemRangeChanged(0, listCustomers.size());
    }
    //+++Start Override Methods+++++++++++++++++++++++++++++++++++++++++++++++++++++

    //...................................... onCreateViewHolder ...............................................
    @Override
    public ViewHolderCustomer onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        ViewHolderCustomer viewHolder;

        // attachToRoot is false because RecyclerView adds the row view to the parent itself; the
        // parent is still passed so the row's layout params come from it.
        view = layoutInflater.inflate(R.layout.row_customer, parent, false);
        viewHolder = new ViewHolderCustomer(context, view);

        return viewHolder;
    }

    //...................................... onBindViewHolder ...............................................
    @Override
    public void onBindViewHolder(ViewHolderCustomer holder, int position) {
        int resIdStateVisite;

        Customer currentCustomer = listCustomers.get(position);

        // These copies are what the click handlers send to the server. They stay as bound until
        // the row is bound again, which is why each model update is followed by a notify call.
        holder.id = currentCustomer.getId();
        holder.reserveId = currentCustomer.getReserveId();
        holder.stateLock = currentCustomer.getStateLock();
        holder.stateVisite = currentCustomer.getStateVisite();

        holder.txtName.setText(currentCustomer.getName());
        holder.txtMobile.setText(currentCustomer.getMobile());
        holder.txtTime.setText(currentCustomer.getTime());
        // The counts are ints turned into text by concatenating with an empty string; setText with
        // a bare int would be read as a string resource id.
        holder.txtTedadeReserve.setText(currentCustomer.getReserveCount() + "");
        holder.txtTedadeMorajea.setText(currentCustomer.getVisitedCount() + "");
        holder.txtTedadeAdamMorajea.setText(currentCustomer.getNotVisitedCount() + "");
        holder.txtTozihat.setText(currentCustomer.getTozihat());
        holder.txtBarberName.setText(currentCustomer.getBarberName());
        // stateLock true (locked) shows ic_lock and false shows ic_lock_open.
        holder.imgLock.setImageResource(currentCustomer.getStateLock() ? R.drawable.ic_lock : R.drawable.ic_lock_open);
        // The amount is shown with a fixed unit suffix after a space.
        holder.txtMablagh.setText(currentCustomer.getMablagh() + " تومان");

        // Visit state 1 shows the marked icon and 2 the close icon; 0 or any other value shows the
        // blank circle.
        resIdStateVisite = R.drawable.ic_checkbox_blank_circle;
        if (currentCustomer.getStateVisite() == 1) {
            resIdStateVisite = R.drawable.ic_checkbox_marked_circle;
        } else if (currentCustomer.getStateVisite() == 2) {
            resIdStateVisite = R.drawable.ic_close_circle;
        }
        holder.imgStateVisite.setImageResource(resIdStateVisite);

        // Runs on every bind, including the rebinds caused by the notify calls after each server
        // response.
        AnimationUtils.scaleX(holder);
    }

    //...................................... getItemCount ...............................................
    @Override
    public int getItemCount() {
        return listCustomers.size();
    }
    //-----End Override Methods-----------------------------------------------------

////+++Start ViewHolder+++++++++++++++++++++++++++++++++++++++++++++++++++++
    class ViewHolderCustomer extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {

        //+++Start Variable+++++++++++++++++++++++++++++++++++++++++++++++++++++
        private long id,reserveId;
        /**
         * Snapshot of the bound customer's visit state, used to pick the toggled value on a tap.
         */
        private int stateVisite;
        private boolean stateLock;
        private Context context;


        private TextView txtName;
        private TextView txtMobile;
        private TextView txtTime;
        private TextView txtTedadeReserve;
        private TextView txtTedadeMorajea;
        private TextView txtTedadeAdamMorajea;
        private TextView txtTozihat;
        private TextView txtBarberName;
        private TextView txtMablagh;

        /**
         * imgVisite and imgNotVisite only take taps; the visit state itself is drawn in
         * imgStateVisite.
         */
        private ImageView imgVisite;
        private ImageView imgNotVisite;
        private ImageView imgLock;
        private ImageView imgMessage;
        private ImageView imgCall;
        private ImageView imgCancel;
        private ImageView imgStateVisite;

        //-----End Variable-----------------------------------------------------

        public ViewHolderCustomer(Context context, View itemView) {
            super(itemView);

            this.context = context;

            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtMobile = (TextView) itemView.findViewById(R.id.txtMobile);
            txtTime = (TextView) itemView.findViewById(R.id.txtTime);
            txtTedadeReserve = (TextView) itemView.findViewById(R.id.txtTedadeReserve);
            txtTedadeMorajea = (TextView) itemView.findViewById(R.id.txtTedadeMorajea);
            txtTedadeAdamMorajea = (TextView) itemView.findViewById(R.id.txtTedadeAdamMorajea);
            txtTozihat = (TextView) itemView.findViewById(R.id.txtTozihat);
            txtBarberName = (TextView) itemView.findViewById(R.id.txtBarberName);
            txtMablagh = (TextView) itemView.findViewById(R.id.txtMablagh);

            imgVisite = (ImageView) itemView.findViewById(R.id.imgVisite);
            // The not-visited icon has the id imgNotVisit, which is the id onClick matches in its
            // switch.
            imgNotVisite = (ImageView) itemView.findViewById(R.id.imgNotVisit);
            imgLock = (ImageView) itemView.findViewById(R.id.imgLock);
            imgMessage = (ImageView) itemView.findViewById(R.id.imgMessage);
            imgCall = (ImageView) itemView.findViewById(R.id.imgCall);
            imgCancel = (ImageView) itemView.findViewById(R.id.imgCancel);
            imgStateVisite = (ImageView) itemView.findViewById(R.id.imgStateVisite);


////+++Start Bind Click Listener+++++++++++++++++++++++++++++++++++++++++++++++++++++
            imgCall.setOnClickListener(this);
            imgMessage.setOnClickListener(this);
            imgLock.setOnClickListener(this);
            imgVisite.setOnClickListener(this);
            imgNotVisite.setOnClickListener(this);
            imgCancel.setOnClickListener(this);
//-----End Bind Click Listener-----------------------------------------------------

////+++Start Bind Long Click Listener+++++++++++++++++++++++++++++++++++++++++++++++++++++
            imgVisite.setOnLongClickListener(this);
            imgNotVisite.setOnLongClickListener(this);
            imgLock.setOnLongClickListener(this);
            imgMessage.setOnLongClickListener(this);
            imgCall.setOnLongClickListener(this);
            imgCancel.setOnLongClickListener(this);
//-----End Bind Long Click Listener-----------------------------------------------------

        }

        //+++Start Click Listener+++++++++++++++++++++++++++++++++++++++++++++++++++++
        @Override
        public void onClick(View v) {
            // Each case matches an id bound in the constructor; a view with any other id matches
            // no case and nothing happens.
            switch (v.getId()) {
                case R.id.imgCall:
                    // The phone number is read back from the row's text view, so it is the number
                    // last bound to this row.
                    Util.call(context, txtMobile.getText().toString());
                    break;
                case R.id.imgMessage: {
                    Util.sendSms(context, txtMobile.getText().toString());
                }
                break;
                case R.id.imgLock: {
                    // Asks the server to flip the lock: stateLock false sends "1" and true sends
                    // "0". Pass, HeaddressId and Mobile from Requestor go with every request in
                    // this file.
                    Map<String, String> params;

                    params = new HashMap<>();
                    params.put("Pass", Requestor.getPass());
                    params.put("HeaddressId", "" + Requestor.getHeaddressId());
                    params.put("Mobile", Requestor.getMobile());
                    params.put("CustomerId", "" + id);
                    params.put("StateLock", !stateLock ? "1" : "0");
                    // TaskDone gets the context, this listener, the target URL, the parameters and
                    // a flag. The result comes back through onTaskDone or one of the three
                    // onExeption overloads.
                    new TaskDone(context, new ITaskDoneListener() {
                        @Override
                        public void onTaskDone(JSONObject response) {
                            // The lock state is taken from the response, not from the value sent.
                            // A missing StateLock field or a parse error leaves 0, which marks the
                            // customer unlocked.
                            int newStateLock = 0;
                            try {
                                if (Util.Contains(response, "StateLock")) newStateLock = response.getInt("StateLock");
                            } catch (Exception e) {
                            }
                            // setLock is a private method of the adapter, reached through
                            // AdapterCustomer.this because this code runs in an anonymous listener
                            // inside the holder.
                            AdapterCustomer.this.setLock(id, newStateLock == 1);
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
                            String warning;
                            // A warning response carries its text in the Warning field; if that
                            // field is missing, the generic JSON error text is shown instead.
                            try {
                                warning = response.getString("Warning");
                            } catch (JSONException e) {
                                warning = context.getString(R.string.error_json_exception);
                            }
                            L.t(context, warning);
                        }
                    }, Requestor.URL_SET_LOCK, params, true);
                }
                break;

                case R.id.imgVisite: {
                    // Toggles visited: state 1 sends 0 and any other state sends 1, so a row
                    // marked not visited (2) goes straight to visited.
                    callSetVisite(stateVisite == 1 ? 0 : 1);
                }
                break;

                case R.id.imgNotVisit: {
                    // Toggles not visited: state 2 sends 0 and any other state sends 2. Example:
                    // state 1 sends 2.
                    callSetVisite(stateVisite == 2 ? 0 : 2);
                }
                break;

                case R.id.imgCancel: {
                    // The cancel asks for confirmation in a dialog without a title; only the yes
                    // button sends the request.
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_cancel_reserve);

                    View btnYes = dialog.findViewById(R.id.btnYes);
                    View btnNo = dialog.findViewById(R.id.btnNo);

                    btnYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The request carries the device IMEI, so without the phone-state
                            // permission the cancel is refused with a message and the dialog is
                            // left open.
                            int permissionCheckPhoneState = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
                            if (permissionCheckPhoneState != PackageManager.PERMISSION_GRANTED) {
                                L.t(context, context.getString(R.string.PermissionReadPhoneState));
                                return;
                            }

                            Map<String, String> params = new HashMap<>();
                            // getAdapterPosition gives the row's current place in the list; the
                            // Customer is fetched once, here, and kept final for the listener.
                            final Customer customer = listCustomers.get(getAdapterPosition());
                            params.put("HeaddressId", "" + Requestor.getHeaddressId());
                            params.put("Mobile", Requestor.getMobile());
                            params.put("Admin", "" + Requestor.getIsModir());
                            params.put("Pass", Requestor.getPass());
                            // The cancel is identified by the reservation id, not the customer id,
                            // and the Admin flag from Requestor goes with it.
                            params.put("Id", "" + reserveId);
                            params.put("IMEI", Util.getIMEI(context));
                            new TaskDone(context, new ITaskDoneListener() {
                                @Override
                                public void onTaskDone(JSONObject response) {
                                    // The row removed is the customer this holder showed when yes
                                    // was tapped, wherever it stands when the response arrives.
                                    listCustomers.remove(customer);
                                    // ArrayList.remove(Object) drops the first element equal to
                                    // customer, and the full rebind then redraws the shorter list.
                                    notifyItemRangeChanged(0, listCustomers.size());
                                    notifyDataSetChanged();
                                    L.t(context, context.getString(R.string.cancel_shod_2));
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
                                    String warning;
                                    // Same Warning-field fallback as the lock request.
                                    try {
                                        warning = response.getString("Warning");
                                    } catch (JSONException e) {
                                        warning = context.getString(R.string.error_json_exception);
                                    }
                                    L.t(context, warning);
                                }
                            }, Requestor.URL_CANCEL_RESERVED, params, true);

                            // The dialog closes as soon as the request is handed to TaskDone,
                            // without waiting for a result; outcomes are reported only through the
                            // listener.
                            dialog.cancel();
                        }
                    });

                    btnNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // No just closes the dialog; nothing is sent.
                            dialog.cancel();
                        }
                    });

                    dialog.show();
                }
                break;
            }//end switch (v.getId())
        }//end public void onClick(View v)
        //-----End Click Listener-----------------------------------------------------

        //+++Start LongClick Listener+++++++++++++++++++++++++++++++++++++++++++++++++++++
        @Override
        public boolean onLongClick(View v) {
            // Shows the tapped icon's content description as a hint. Returning true marks the long
            // press as handled, so no click follows it.
            L.t(context, v.getContentDescription().toString());
            return true;
        }
        //-----End LongClick Listener-----------------------------------------------------

        ////+++Start Method callSetVisite+++++++++++++++++++++++++++++++++++++++++++++++++
        private void callSetVisite(int stateVisite) {
            // The parameter stateVisite is the requested state and shadows the holder field of the
            // same name; the field keeps the bound value until the row is rebound.
            Map<String, String> params = new HashMap<>();
            // The Customer is looked up once, when the tap happens, and the listener updates that
            // same object.
            final Customer customer = listCustomers.get(getAdapterPosition());
            params.put("Pass", Requestor.getPass());
            params.put("HeaddressId", "" + Requestor.getHeaddressId());
            params.put("Mobile", Requestor.getMobile());
            params.put("ReserveId", "" + reserveId);
            params.put("StateVisite", "" + stateVisite);
            new TaskDone(context, new ITaskDoneListener() {
                @Override
                public void onTaskDone(JSONObject response) {
                    // Each value defaults to 0 when the response lacks its field, so the response,
                    // not the value sent, decides the new state and counts.
                    int newStateVisite = 0;
                    int reserveCount = 0;
                    int visitedCount = 0;
                    int notVisitedCount = 0;

                    try {
                        if (Util.Contains(response, "StateVisite")) {
                            newStateVisite = response.getInt("StateVisite");
                        }
                        if (Util.Contains(response, "ReserveCount")) {
                            reserveCount = response.getInt("ReserveCount");
                        }
                        if (Util.Contains(response, "VisitedCount")) {
                            visitedCount = response.getInt("VisitedCount");
                        }

                        if (Util.Contains(response, "NotVisitedCount")) {
                            notVisitedCount = response.getInt("NotVisitedCount");
                        }

                    } catch (Exception e) {
                        // A failure while reading resets the state, reserve count and visited
                        // count to 0; notVisitedCount keeps whatever value it had when the failure
                        // occurred.
                        newStateVisite = 0;
                        reserveCount = 0;
                        visitedCount = 0;
                    }

                    // Updates the customer this holder showed when the icon was tapped.
                    Customer tmpCustomer = customer;
                    tmpCustomer.setStateVisite(newStateVisite);
                    tmpCustomer.setReserveCount(reserveCount);
                    tmpCustomer.setVisitedCount(visitedCount);
                    tmpCustomer.setNotVisitedCount(notVisitedCount);
                    // The model was changed in place, so a range change over all rows is enough to
                    // rebind them with the new icon and counts.
                    notifyItemRangeChanged(0, listCustomers.size());
                }

                @Override
                public void onExeption(IOException ex) {
                    // Connection and JSON errors only report a message; the customer keeps its old
                    // state.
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
                    String warning;
                    // Same Warning-field fallback as the other two requests.
                    try {
                        warning = response.getString("Warning");
                    } catch (JSONException e) {
                        warning = context.getString(R.string.error_json_exception);
                    }
                    L.t(context, warning);
                }
            }, Requestor.URL_SET_VISITE, params, true);
        }
//-----End Method callSetVisite-----------------------------------------------------


    }
//-----End ViewHolder-----------------------------------------------------


}
