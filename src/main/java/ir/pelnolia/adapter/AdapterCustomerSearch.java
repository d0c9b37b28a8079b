/*
 * Shows customer records as rows in a RecyclerView, lets the caller reorder them by one of several
 * fields, and gives each row buttons that act on its customer. setListCustomers sets the backing
 * list, each sortBy method sorts it in place and redraws, and onBindViewHolder copies one record
 * into a row and caches its id and lock flag on the holder. Row buttons dial or text the shown
 * mobile number, or post the holder's id with Requestor's account values through TaskDone to
 * remove the customer, flip its lock or change its two reserve limits. A successful reply changes
 * the matching list entry and triggers a redraw, while failures only show a toast.
 */
package ir.pelnolia.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import ir.pelnolia.anim.AnimationUtils;
import ir.pelnolia.callbacks.ITaskDoneListener;
import ir.pelnolia.json.Requestor;
import ir.pelnolia.json.Util;
import ir.pelnolia.logging.L;
import ir.pelnolia.objects.CustomerSearch;
import ir.pelnolia.rokh2.R;
import ir.pelnolia.rokh2.ResponseIsWarningException;
import ir.pelnolia.task.TaskDone;
import ir.pelnolia.view.XEditText;
import ir.pelnolia.view.XTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterCustomerSearch extends RecyclerView.Adapter<AdapterCustomerSearch.ViewHolderCustomer> {
    /**
     * Backing list shared by binding, sorting and every row action. It is never null, because
     * setListCustomers swaps null for an empty list. Row callbacks remove or change its entries
     * directly.
     */
    private ArrayList<CustomerSearch> listCustomers = new ArrayList<CustomerSearch>();
    private LayoutInflater layoutInflater;
    /**
     * Kept for the holders, which use it for dialogs, toasts, system services and the server
     * requests they start.
     */
    private Context context;

    public AdapterCustomerSearch(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * The given list is stored by reference rather than copied, so later sorts, removals and edits
     * also change the caller's list. Null gives an empty list and getItemCount then returns 0.
     */
    public void setListCustomers(ArrayList<CustomerSearch> listCustomers) {
        if (listCustomers == null)
            this.listCustomers = new ArrayList<CustomerSearch>();
        else
            this.listCustomers = listCustomers;
        notifyItemRangeChanged(0, this.listCustomers.size());
        // Makes every visible row rebind, which also refreshes the id and lock flag cached on each
        // holder.
        notifyDataSetChanged();
    }

    /**
     * Ascending by String.compareTo, which orders by UTF-16 char values and not by locale rules,
     * so "Z" sorts before "a". Collections.sort is stable, so customers with equal names keep
     * their previous relative order.
     */
    public void sortByName() {
        Collections.sort(this.listCustomers, new Comparator<CustomerSearch>() {
            @Override
            public int compare(CustomerSearch lhs, CustomerSearch rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Descending by reserve count: the comparator returns -1 when lhs is larger, so counts 5, 2, 9
     * end up as 9, 5, 2. Comparing instead of subtracting keeps the result right for any int
     * values.
     */
    public void sortByReserveCount() {
        Collections.sort(this.listCustomers, new Comparator<CustomerSearch>() {
            @Override
            public int compare(CustomerSearch lhs, CustomerSearch rhs) {
                int l = lhs.getReserveCount();
                int r = rhs.getReserveCount();
                return l > r ? -1 : (l < r ? 1 : 0);
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Descending by visited count, with the same comparison pattern as sortByReserveCount, so the
     * largest count comes first.
     */
    public void sortByVisitedCount() {
        Collections.sort(this.listCustomers, new Comparator<CustomerSearch>() {
            @Override
            public int compare(CustomerSearch lhs, CustomerSearch rhs) {
                int l = lhs.getVisitedCount();
                int r = rhs.getVisitedCount();
                return l > r ? -1 : (l < r ? 1 : 0);
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Descending by not-visited count, so the customers with the most missed visits are listed
     * first.
     */
    public void sortByNotVisitedCount() {
        Collections.sort(this.listCustomers, new Comparator<CustomerSearch>() {
            @Override
            public int compare(CustomerSearch lhs, CustomerSearch rhs) {
                int l = lhs.getNotVisitedCount();
                int r = rhs.getNotVisitedCount();
                return l > r ? -1 : (l < r ? 1 : 0);
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Descending by the per-customer maximum reserve count, the value the edit dialog changes.
     */
    public void sortByMaxReserveCount() {
        Collections.sort(this.listCustomers, new Comparator<CustomerSearch>() {
            @Override
            public int compare(CustomerSearch lhs, CustomerSearch rhs) {
                int l = lhs.getMaxReserveCount();
                int r = rhs.getMaxReserveCount();
                return l > r ? -1 : (l < r ? 1 : 0);
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Descending by the per-customer maximum reserve days, the other value the edit dialog
     * changes.
     */
    public void sortByMaxReserveDays() {
        Collections.sort(this.listCustomers, new Comparator<CustomerSearch>() {
            @Override
            public int compare(CustomerSearch lhs, CustomerSearch rhs) {
                int l = lhs.getMaxReserveDays();
                int r = rhs.getMaxReserveDays();
                return l > r ? -1 : (l < r ? 1 : 0);
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Sorts the date strings by reverse text order. This is newest first only when every date is
     * written year first with zero-padded parts, so that text order matches time order.
     */
    public void sortByLastReserveDate() {
        Collections.sort(this.listCustomers, new Comparator<CustomerSearch>() {
            @Override
            public int compare(CustomerSearch lhs, CustomerSearch rhs) {
                int ret = lhs.getLastReserveDate().compareTo(rhs.getLastReserveDate());
                // Flips the sign of compareTo (negative to 1, positive to -1) so that larger
                // strings come first.
                return ret < 0 ? 1 : (ret == 0 ? 0 : -1);
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Same reverse text order as sortByLastReserveDate, applied to the signup date string.
     */
    public void sortBySignupDate() {
        Collections.sort(this.listCustomers, new Comparator<CustomerSearch>() {
            @Override
            public int compare(CustomerSearch lhs, CustomerSearch rhs) {
                int ret = lhs.getSignupDate().compareTo(rhs.getSignupDate());
                return ret < 0 ? 1 : (ret == 0 ? 0 : -1);
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Locked customers come first. Ties return 0 and the sort is stable, so calling sortByName and
     * then sortByLock leaves each group ordered by name.
     */
    public void sortByLock() {
        Collections.sort(this.listCustomers, new Comparator<CustomerSearch>() {
            @Override
            public int compare(CustomerSearch lhs, CustomerSearch rhs) {
                boolean l = lhs.getStateLock();
                boolean r = rhs.getStateLock();
                return l && !r ? -1 : (!l && r ? 1 : 0);
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public AdapterCustomerSearch.ViewHolderCustomer onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attach false gives the row its layout params, while RecyclerView
        // adds the view to the parent itself.
        View view = this.layoutInflater.inflate(R.layout.row_search_customer, parent, false);
        ViewHolderCustomer viewHolder = new AdapterCustomerSearch.ViewHolderCustomer(this.context, view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AdapterCustomerSearch.ViewHolderCustomer holder, int position) {
        // The id and lock flag are cached on the holder because the click handlers read them
        // instead of the list.
        final CustomerSearch currentCustomer = this.listCustomers.get(position);
        holder.id = currentCustomer.getId();
        holder.stateLock = currentCustomer.getStateLock();
        holder.txtName.setText(currentCustomer.getName());
        holder.txtMobile.setText(currentCustomer.getMobile());
        // Appending "" turns the int into text. A bare int would be taken by setText as a string
        // resource id.
        holder.txtTedadeReserve.setText(currentCustomer.getReserveCount() + "");
        holder.txtTedadeMorajea.setText(currentCustomer.getVisitedCount() + "");
        holder.txtTedadeAdamMorajea.setText(currentCustomer.getNotVisitedCount() + "");
        holder.txtMaxReserveCount.setText(currentCustomer.getMaxReserveCount() + "");
        holder.txtMaxReserveDays.setText(currentCustomer.getMaxReserveDays() + "");
        holder.txtLastReserveDate.setText(currentCustomer.getLastReserveDate());
        holder.txtSignupDate.setText(currentCustomer.getSignupDate());
        // The icon shows the current lock flag. After a lock reply, the rebind here updates it.
        holder.imgLock.setImageResource(currentCustomer.getStateLock() ? R.drawable.ic_lock : R.drawable.ic_lock_open);

        AnimationUtils.scaleX(holder);
    }

    @Override
    public int getItemCount() {
        return this.listCustomers.size();
    }

    /**
     * One holder serves as the click and long-click listener for all five row buttons and branches
     * on the clicked view's id.
     */
    class ViewHolderCustomer extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {
        /**
         * Id and lock flag of the customer bound last. They are valid only as of the most recent
         * onBindViewHolder.
         */
        private long id;
        private boolean stateLock;
        private Context context;
        private TextView txtName, txtMobile, txtTedadeReserve, txtTedadeMorajea, txtTedadeAdamMorajea, txtMaxReserveCount, txtMaxReserveDays, txtLastReserveDate, txtSignupDate;
        private ImageView imgLock, imgMessage, imgCall, imgDelete, imgEdit;

        public ViewHolderCustomer(Context context, View itemView) {
            super(itemView);
            this.context = context;

            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtMobile = (TextView) itemView.findViewById(R.id.txtMobile);
            txtTedadeReserve = (TextView) itemView.findViewById(R.id.txtTedadeReserve);
            txtTedadeMorajea = (TextView) itemView.findViewById(R.id.txtTedadeMorajea);
            txtTedadeAdamMorajea = (TextView) itemView.findViewById(R.id.txtTedadeAdamMorajea);
            txtMaxReserveCount = (TextView) itemView.findViewById(R.id.txtMaxReserveCount);
            txtMaxReserveDays = (TextView) itemView.findViewById(R.id.txtMaxReserveDays);
            txtLastReserveDate = (TextView) itemView.findViewById(R.id.txtLastReserveDate);
            txtSignupDate = (TextView) itemView.findViewById(R.id.txtSignupDate);

            imgLock = (ImageView)itemView.findViewById(R.id.imgLock);
            imgMessage = (ImageView)itemView.findViewById(R.id.imgMessage);
            imgCall = (ImageView)itemView.findViewById(R.id.imgCall);
            imgDelete = (ImageView)itemView.findViewById(R.id.imgDelete);
            imgEdit = (ImageView)itemView.findViewById(R.id.imgEdit);

            imgCall.setOnClickListener(this);
            imgMessage.setOnClickListener(this);
            imgLock.setOnClickListener(this);
            imgDelete.setOnClickListener(this);
            imgEdit.setOnClickListener(this);

            imgLock.setOnLongClickListener(this);
            imgMessage.setOnLongClickListener(this);
            imgCall.setOnLongClickListener(this);
            imgDelete.setOnLongClickListener(this);
            imgEdit.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            // A long press shows the button's content description as a hint. Returning true
            // consumes the press, so onClick does not also run.
            L.t(context, v.getContentDescription().toString());
            return true;
        }

        @Override
        public void onClick(View v) {
            ITaskDoneListener listener;
            HashMap<String, String> postData;
            switch (v.getId()){
                case R.id.imgDelete:
                    // Removal first asks for confirmation in a dialog without a title. Nothing is
                    // sent unless Remove is pressed.
                    final Dialog dialog = new Dialog(this.context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_remove_customer);
                    View btnRemove = dialog.findViewById(R.id.btnRemove);
                    View btnCancel = dialog.findViewById(R.id.btnCancel);
                    btnRemove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, String> postData = new HashMap<String, String>();
                            // The customer is looked up at the holder's adapter position when
                            // Remove is pressed, and that object is what the reply callback
                            // removes.
                            final CustomerSearch customer = listCustomers.get(getAdapterPosition());
                            // The request carries Requestor's headdress id, mobile and pass, plus
                            // the cached customer id under the key "UserId".
                            postData.put("HeaddressId", "" + Requestor.getHeaddressId());
                            postData.put("Mobile", Requestor.getMobile());
                            postData.put("UserId", "" + id);
                            postData.put("Pass", Requestor.getPass());
                            new TaskDone(AdapterCustomerSearch.this.context, new ITaskDoneListener() {
                                @Override
                                public void onTaskDone(JSONObject json) {
                                    // Name and mobile are taken from the reply only for the toast.
                                    // Missing keys leave empty strings, and a parse error blanks
                                    // the name.
                                    String name = "", mobile = "";
                                    try {
                                        if (Util.Contains(json, "Name"))
                                            name = json.getString("Name");
                                        if (Util.Contains(json, "Mobile"))
                                            mobile = json.getString("Mobile");
                                    }catch (Exception ex){name = "";}
                                    // The row is removed locally only after the server reports
                                    // success. It is the customer the holder showed when the
                                    // button was pressed, wherever it stands now.
                                    listCustomers.remove(customer);
                                    // After the entry is removed, both notifications rebind all
                                    // rows so that positions and cached ids match the shorter
                                    // list.
                                    notifyItemRangeChanged(0, listCustomers.size());
                                    notifyDataSetChanged();
                                    L.t(context, name + " (" + mobile + ")\n" + context.getString(R.string.hazf_shod));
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
                                public void onExeption(ResponseIsWarningException ex, JSONObject json) {
                                    L.m("ResponseIsWarningException");
                                    String text;
                                    try {
                                        text = json.getString("Warning");
                                    } catch (JSONException e) {
                                        text = context.getString(R.string.error_json_exception);
                                    }
                                    L.t(context, text);
                                }
                            }, Requestor.URL_REMOVE_CUSTOMER, postData, true);

                            // The dialog closes as soon as the request is started, without waiting
                            // for the reply. The outcome arrives later as a toast.
                            dialog.cancel();
                        }
                    });
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                    break;
                case R.id.imgCall:
                    // Dials the number shown in the row, which onBindViewHolder set from the
                    // record's mobile.
                    Util.call(this.context, this.txtMobile.getText().toString());
                    break;
                case R.id.imgMessage:
                    // Opens a message to the same displayed mobile number.
                    Util.sendSms(context, this.txtMobile.getText().toString());
                    break;
                case R.id.imgLock:
                    // The request asks for the opposite of the cached lock flag: a cached false
                    // sends "1" and a cached true sends "0".
                    postData = new HashMap<String, String>();
                    // Captured now so the reply updates this customer object even if the list is
                    // reordered before the reply arrives.
                    final CustomerSearch toggledCustomer = listCustomers.get(getAdapterPosition());
                    postData.put("HeaddressId", "" + Requestor.getHeaddressId());
                    postData.put("Mobile", Requestor.getMobile());
                    postData.put("CustomerId", "" + id);
                    postData.put("StateLock", !this.stateLock ? "1" : "0");
                    postData.put("Pass", Requestor.getPass());
                    listener = new ITaskDoneListener() {
                        @Override
                        public void onTaskDone(JSONObject json) {
                            // The server's StateLock decides the new state, not the requested one.
                            // A missing key or a parse error leaves 0, which means unlocked.
                            int StateLock = 0;
                            try {
                                if (Util.Contains(json, "StateLock"))
                                    StateLock = json.getInt("StateLock");
                            } catch (Exception ex) {
                                StateLock = 0;
                            }
                            CustomerSearch customer = toggledCustomer;
                            // Changes the record and rebinds the rows, which redraws the icon and
                            // refreshes holder.stateLock for the next tap.
                            customer.setStateLock(StateLock == 1);
                            notifyItemRangeChanged(0, listCustomers.size());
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
                        public void onExeption(ResponseIsWarningException ex, JSONObject json) {
                            L.m("ResponseIsWarningException");
                            String text;
                            try {
                                text = json.getString("Warning");
                            } catch (JSONException e) {
                                text = context.getString(R.string.error_json_exception);
                            }
                            L.t(context, text);
                        }
                    };
                    new TaskDone(context, listener, Requestor.URL_SET_LOCK, postData, true);
                    break;
                case R.id.imgEdit:
                    // The edit dialog is filled from the row's current text. Only the two limit
                    // fields are editable, while name and mobile are shown as plain text.
                    final Dialog dialogEdit = new Dialog(this.context);
                    dialogEdit.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogEdit.setContentView(R.layout.dialog_edit_customer);
                    XTextView altName = (XTextView) dialogEdit.findViewById(R.id.txtName);
                    XTextView altMobile = (XTextView) dialogEdit.findViewById(R.id.txtMobile);
                    final XEditText altMaxReserveCount = (XEditText) dialogEdit.findViewById(R.id.txtMaxReserveCount);
                    final XEditText altMaxReserveDays = (XEditText) dialogEdit.findViewById(R.id.txtMaxReserveDays);
                    altName.setText(txtName.getText());
                    altMobile.setText(txtMobile.getText());
                    altMaxReserveCount.setText(txtMaxReserveCount.getText());
                    altMaxReserveDays.setText(txtMaxReserveDays.getText());
                    View btnSabt = dialogEdit.findViewById(R.id.btnSabt);
                    View btnCancelEdit = dialogEdit.findViewById(R.id.btnCancel);
                    btnSabt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Text that cannot be parsed leaves 0, which the checks below reject.
                            // For example "abc", "" and "-3" all get an error, while "7" passes.
                            int maxReserveCount = 0, maxReserveDays = 0;
                            boolean haveError = false;
                            // Old errors are cleared first, so a field that has been corrected
                            // loses its message.
                            altMaxReserveCount.setError(null);
                            altMaxReserveDays.setError(null);
                            try {
                                maxReserveCount = Integer.parseInt(altMaxReserveCount.getText().toString());
                            } catch (Exception ex) {
                            }
                            try {
                                maxReserveDays = Integer.parseInt(altMaxReserveDays.getText().toString());
                            } catch (Exception ex) {
                            }
                            if (maxReserveCount <= 0) {
                                altMaxReserveCount.setError(context.getString(R.string.value_should_be_great_than_zero));
                                haveError = true;
                            }
                            if (maxReserveDays <= 0) {
                                altMaxReserveDays.setError(context.getString(R.string.value_should_be_great_than_zero));
                                haveError = true;
                            }
                            // The request is sent only when both limits are positive. The soft
                            // keyboard is hidden for both fields before the dialog closes.
                            if(!haveError) {
                                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(altMaxReserveCount.getWindowToken(), 0);
                                imm.hideSoftInputFromWindow(altMaxReserveDays.getWindowToken(), 0);
                                Map<String, String> postData = new HashMap<String, String>();
                                // Captured at submit time, so the reply updates this object
                                // wherever it has moved in the list.
                                final CustomerSearch editedCustomer = listCustomers.get(getAdapterPosition());
                                postData.put("HeaddressId", "" + Requestor.getHeaddressId());
                                postData.put("Mobile", Requestor.getMobile());
                                // Sends the cached customer id with both validated limits and the
                                // same account values the other requests use.
                                postData.put("CustomerId", "" + id);
                                postData.put("MaxReserveCount", "" + maxReserveCount);
                                postData.put("MaxReserveDays", "" + maxReserveDays);
                                postData.put("Pass", Requestor.getPass());
                                new TaskDone(AdapterCustomerSearch.this.context, new ITaskDoneListener() {
                                    @Override
                                    public void onTaskDone(JSONObject json) {
                                        // The values returned by the server are applied, and a
                                        // missing key gives 0. An exception resets only the count
                                        // and leaves the days at whatever was read before it.
                                        int maxReserveCount = 0, maxReserveDays = 0;
                                        try {
                                            if (Util.Contains(json, "MaxReserveCount"))
                                                maxReserveCount = json.getInt("MaxReserveCount");
                                            if (Util.Contains(json, "MaxReserveDays"))
                                                maxReserveDays = json.getInt("MaxReserveDays");
                                        } catch (Exception ex) {
                                            maxReserveCount = 0;
                                        }
                                        CustomerSearch altCustomer = editedCustomer;
                                        altCustomer.setMaxReserveCount(maxReserveCount);
                                        altCustomer.setMaxReserveDays(maxReserveDays);
                                        // Rebinding redraws the limits in every row. The toast
                                        // reads name and mobile from the record itself, not from
                                        // the reply.
                                        notifyItemRangeChanged(0, listCustomers.size());
                                        notifyDataSetChanged();
                                        L.t(context, altCustomer.getName() + " (" + altCustomer.getMobile() + ")\n" + context.getString(R.string.edit_shod));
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
                                    public void onExeption(ResponseIsWarningException ex, JSONObject json) {
                                        L.m("ResponseIsWarningException");
                                        String text;
                                        try {
                                            text = json.getString("Warning");
                                        } catch (JSONException e) {
                                            text = context.getString(R.string.error_json_exception);
                                        }
                                        L.t(context, text);
                                    }
                                }, Requestor.URL_EDIT_CUSTOMER, postData, true);

                                // Closes right after the request starts, so any error reply is
                                // shown only as a toast.
                                dialogEdit.cancel();
                            }
                        }
                    });
                    btnCancelEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogEdit.cancel();
                        }
                    });
                    dialogEdit.show();
                    break;
            }
        }
    }
}
