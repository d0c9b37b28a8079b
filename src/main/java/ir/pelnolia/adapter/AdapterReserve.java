/*
 * Lists reservation days, one row each, drawing every day's TimeReserve slots through
 * ShowReserveView. It also edits those slots in place when other screens report a booking or a
 * cancellation. The constructor registers the adapter in MyApplication, which is how
 * AdapterMyReserves reaches it. The set*Reserve methods find a day by exact date text and add or
 * remove one slot whose int value comes from Util.TimeToInt, and each change ends with a full
 * redraw. Tapping a day opens ActivityGetTime with that day's free times and filter data, or, for
 * admins tapping the card, ActivityCustomer with the day's queue.
 */
package ir.pelnolia.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.pelnolia.activity.ActivityCustomer;
import ir.pelnolia.activity.ActivityGetTime;
import ir.pelnolia.anim.AnimationUtils;
import ir.pelnolia.database.DBConfig;
import ir.pelnolia.json.Requestor;
import ir.pelnolia.json.Util;
import ir.pelnolia.logging.L;
import ir.pelnolia.objects.DayReserve;
import ir.pelnolia.objects.FilterBarber;
import ir.pelnolia.objects.TimeReserve;
import ir.pelnolia.rokh2.MyApplication;
import ir.pelnolia.rokh2.R;
import ir.pelnolia.view.ShowReserveView;

import java.util.ArrayList;

public class AdapterReserve extends RecyclerView.Adapter<AdapterReserve.ViewHolderReserve> {

    private ArrayList<DayReserve> listReserves = new ArrayList<>();
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * This starts as a placeholder with id 0 and empty strings until setFilterBarber supplies a
     * real filter. Its id is what showQueue sends.
     */
    private FilterBarber filterBarber;
    private int countOfBarbers;
    /**
     * An empty value means booking is open. Any non-empty text stops getFreeTimes from opening
     * ActivityGetTime and is shown as a toast instead.
     */
    private String errorLock;

    public AdapterReserve(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.filterBarber = new FilterBarber(0, "", "");
        this.countOfBarbers = 0;
        this.errorLock = "";
        // Registering here lets other screens push slot changes into this adapter without holding
        // a reference to it.
        MyApplication.setAdapterReserve(this);
    }

    public void setErrorLock(String errorLock) {
        this.errorLock = errorLock;
    }

    /**
     * position is the day's index in listReserves, the same value getFreeTimes passes as
     * "adapte_reserve_position". The new slot is appended to the end of that day's times with no
     * duplicate check, and a position outside the list throws.
     */
    public void setNewMyReserve(int position, int timeValue) {
        TimeReserve newTime = new TimeReserve(timeValue, false, false, true, false);
        listReserves.get(position).getTimes().add(newTime);
        notifyItemRangeChanged(0, listReserves.size());
        notifyDataSetChanged();
    }

    /**
     * The date must equal the day's getDate() text exactly. If no day matches, nothing is added,
     * but the list is still redrawn. The new slot goes at the end of the day's times, not in time
     * order.
     */
    public void setNormalReserve(String date, String time) {

        TimeReserve newTime = new TimeReserve(Util.TimeToInt(time), true, false, false, false);
        int i;

        for (i = 0; i < listReserves.size(); i++) {

            DayReserve altDay = listReserves.get(i);

            if (altDay.getDate().equals(date)) {
                altDay.getTimes().add(newTime);
                break;
            }
        }

        notifyItemRangeChanged(0, listReserves.size());
        notifyDataSetChanged();

    }

    /**
     * Only the first day whose date matches is searched, and the loop stops there. Within that day
     * only the first slot that has the converted value and is flagged normal is removed. For
     * "10:30", other slots at 10:30 that carry different flags stay.
     */
    public void setCancelNormalReserve(String date, String time) {

        int i, j, intTime;

        for (i = 0; i < listReserves.size(); i++) {

            DayReserve altDay = listReserves.get(i);

            if (altDay.getDate().equals(date)) {

                ArrayList<TimeReserve> altTimes = altDay.getTimes();
                intTime = Util.TimeToInt(time);

                for (j = 0; j < altTimes.size(); j++) {

                    if (altTimes.get(j).getValue() == intTime && altTimes.get(j).getIsNormal()) {
                        altTimes.remove(j);
                        break;
                    }

                }
                break;
            }

        }

        notifyItemRangeChanged(0, listReserves.size());
        notifyDataSetChanged();

    }

    /**
     * This follows the same search as setCancelNormalReserve but matches slots flagged as the
     * user's own. AdapterMyReserves calls it after the server confirms a cancellation.
     */
    public void setCancelMyReserve(String date, String time) {

        int i, j, intTime;

        for (i = 0; i < listReserves.size(); i++) {

            DayReserve altDay = listReserves.get(i);

            if (altDay.getDate().equals(date)) {

                ArrayList<TimeReserve> altTimes = altDay.getTimes();
                intTime = Util.TimeToInt(time);

                for (j = 0; j < altTimes.size(); j++) {

                    if (altTimes.get(j).getValue() == intTime && altTimes.get(j).getIsMyReserve()) {
                        altTimes.remove(j);
                        break;
                    }

                }

                break;
            }

        }

        notifyItemRangeChanged(0, listReserves.size());
        notifyDataSetChanged();

    }

    /**
     * This follows the same search but removes only the first slot flagged as full at that time on
     * that day.
     */
    public void setRemoveFullReserve(String date, String time) {

        int i, j, intTime;

        for (i = 0; i < listReserves.size(); i++) {

            DayReserve altDay = listReserves.get(i);

            if (altDay.getDate().equals(date)) {

                ArrayList<TimeReserve> altTimes = altDay.getTimes();
                intTime = Util.TimeToInt(time);

                for (j = 0; j < altTimes.size(); j++) {

                    if (altTimes.get(j).getValue() == intTime && altTimes.get(j).getIsFulled()) {
                        altTimes.remove(j);
                        break;
                    }

                }
                break;
            }

        }

        notifyItemRangeChanged(0, listReserves.size());
        notifyDataSetChanged();

    }

    /**
     * The list is stored by reference, not copied. The deposit is read from the first day's
     * headdress info and set only when the list is non-empty, so a null or empty list leaves
     * CUSTOMER_DEPOSIT unchanged.
     */
    public void setListReserves(ArrayList<DayReserve> listReserves) {

        if (listReserves == null) {
            this.listReserves = new ArrayList<>();
        } else {
            this.listReserves = listReserves;
        }

        if (this.listReserves.size() > 0) {
            Requestor.CUSTOMER_DEPOSIT = listReserves.get(0).getHeaddressInfo().getDeposit();
        }

        notifyItemRangeChanged(0, this.listReserves.size());
        notifyDataSetChanged();

    }

    /**
     * A null filter is ignored, so the previous filter, or the placeholder, stays in place.
     */
    public void setFilterBarber(FilterBarber filterBarber) {
        if (filterBarber != null) {
            this.filterBarber = filterBarber;
        }
    }

    public void setCountOfBarbers(int countOfBarbers) {
        this.countOfBarbers = countOfBarbers;
    }

    @Override
    public ViewHolderReserve onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = layoutInflater.inflate(R.layout.row_reserve, parent, false);
        ViewHolderReserve viewHolder = new ViewHolderReserve(context, view);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(ViewHolderReserve holder, int position) {

        DayReserve currentDay = listReserves.get(position);

        // The raw date is kept on the holder because getFreeTimes sends it as "state_date".
        holder.date = currentDay.getDate();
        holder.txtDate.setText(currentDay.getDate());
        holder.txtWeekday.setText(currentDay.getWeekdayName());
        // The date and headdress info are given to the view before its time slots.
        holder.showReserveView.setHeaddressInfoAndDate(currentDay.getDate(), currentDay.getHeaddressInfo());
        holder.showReserveView.setTimeReserve(currentDay.getTimes());

        AnimationUtils.scaleX(holder);

    }

    @Override
    public int getItemCount() {
        return listReserves.size();
    }

    /**
     * This is an inner class so the click handlers can read filterBarber, countOfBarbers and
     * errorLock from the adapter.
     */
    class ViewHolderReserve extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Context context;
        private TextView txtDate, txtWeekday;
        private ShowReserveView showReserveView;
        private View imgReserve, cvReserveItem, titrGetTime;
        private String date;

        public ViewHolderReserve(Context context, View itemView) {
            super(itemView);

            this.context = context;

            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
            txtWeekday = (TextView) itemView.findViewById(R.id.txtWeekday);
            showReserveView = (ShowReserveView) itemView.findViewById(R.id.showReserve);

            imgReserve = itemView.findViewById(R.id.imgReserve);
            imgReserve.setOnClickListener(this);

            cvReserveItem = itemView.findViewById(R.id.cvReserveItem);
            cvReserveItem.setOnClickListener(this);

            titrGetTime = itemView.findViewById(R.id.titrGetTime);

            // The admin flag is read once, when each holder is created, so a login change does not
            // update rows that already exist.
            DBConfig dbConfig = new DBConfig(this.context);
            if (dbConfig.getLogin().getIsModir() == 1) {
                titrGetTime.setVisibility(View.VISIBLE);
            } else {
                titrGetTime.setVisibility(View.GONE);
            }

        }

        @Override
        public void onClick(View v) {

            int id = v.getId();

            if (id == R.id.imgReserve) {

                getFreeTimes();

            } else if (id == R.id.cvReserveItem) {

                // Admins see the customer queue; others pick a free time
                DBConfig dbConfig = new DBConfig(context);
                if (dbConfig.getLogin().getIsModir() == 1) {
                    showQueue();
                } else {
                    getFreeTimes();
                }

            }

        }

        private void getFreeTimes() {

            // Free times are computed by the day's ShowReserveView from the slots last set on it.
            // When there are none, only a toast is shown.
            ArrayList<String> freeTimes = showReserveView.getFreeTimes();

            if (freeTimes.size() > 0) {

                if (errorLock.length() > 0) {
                    L.t(context, errorLock);
                } else {
                    Bundle b = new Bundle();
                    b.putString("state_date", date);
                    b.putString("state_weekday", txtWeekday.getText().toString());
                    b.putStringArrayList("state_times", freeTimes);
                    // The position sent here is the same index that setNewMyReserve takes.
                    b.putInt("adapte_reserve_position", getAdapterPosition());
                    b.putParcelable("filter_barber", filterBarber);
                    b.putInt("count_of_barbers", countOfBarbers);
                    // Registering again makes MyApplication point at this adapter even if another
                    // AdapterReserve registered after it.
                    MyApplication.setAdapterReserve(AdapterReserve.this);
                    Intent i = new Intent(context, ActivityGetTime.class);
                    i.putExtras(b);
                    context.startActivity(i);
                }

            } else {
                L.t(context, context.getString(R.string.dont_exist_free_time));
            }

        }

        private void showQueue() {

            Bundle b = new Bundle();
            // The barber id is 0 while no filter has been set. The date is read from the TextView,
            // which holds the same text as the date field.
            b.putInt("barber_id", filterBarber.getId());
            b.putString("date", txtDate.getText().toString());
            b.putString("weekday", txtWeekday.getText().toString());
            Intent
                    i = new Intent(context, ActivityCustomer.class);
            i.putExtras(b);
            context.startActivity(i);

        }

    }

}
