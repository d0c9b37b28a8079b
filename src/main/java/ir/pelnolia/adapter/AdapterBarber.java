/*
 * Shows a list of barbers in a RecyclerView, and lets each row open an exceptions screen for its
 * barber, delete the barber or edit it in a dialog. The adapter holds one list: setList replaces
 * it, onBindViewHolder reads it, and the delete callback removes from it. Each XViewHolder keeps
 * the bound barber's id, and all three row actions use that id. Delete and edit both post the
 * credentials from Requestor to the server through TaskDone, and on success pass the response to
 * DBSettings before the list is updated. The edit dialog is filled from DBSettings rather than
 * from the row, checks the entered values in a fixed order, and sends nothing unless every check
 * passes.
 */
package ir.pelnolia.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import ir.pelnolia.activity.ActivityExeption;
import ir.pelnolia.anim.AnimationUtils;
import ir.pelnolia.callbacks.ITaskDoneListener;
import ir.pelnolia.database.DBSettings;
import ir.pelnolia.json.Requestor;
import ir.pelnolia.json.Util;
import ir.pelnolia.logging.L;
import ir.pelnolia.objects.Barber;
import ir.pelnolia.rokh2.R;
import ir.pelnolia.rokh2.ResponseIsWarningException;
import ir.pelnolia.task.TaskDone;
import ir.pelnolia.view.XEditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter whose rows all come from row_barber; the constructor's context is handed on to every
 * holder, which uses it to build dialogs, read strings, open DBSettings and start the exceptions
 * activity.
 */
public class AdapterBarber extends RecyclerView.Adapter<AdapterBarber.XViewHolder> {

    private Context context;
    /**
     * Backing list used by getItemCount and onBindViewHolder and shrunk by the delete callback; it
     * starts empty, so the adapter can be attached before setList is first called.
     */
    private ArrayList<Barber> list = new ArrayList<>();
    /**
     * Built once from the constructor's context and reused for every row the RecyclerView asks
     * for.
     */
    private LayoutInflater layoutInflater;

    public AdapterBarber(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Stores the caller's own list object rather than a copy, so the adapter and the caller share
     * it afterwards. A null argument is replaced by a fresh empty list, so getItemCount and
     * binding never meet null. The two notify calls then make the RecyclerView rebind every
     * visible row from the new list.
     */
    public void setList(ArrayList<Barber> list) {

        if (list == null) {
            this.list = new ArrayList<>();
        } else {
            this.list = list;
        }

        notifyItemRangeChanged(0, this.list.size());
        notifyDataSetChanged();
    }

    /**
     * Every row uses the same layout; viewType is not consulted.
     */
    @Override
    public XViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView attaches the row itself; parent is still
        // passed so the row's layout params are resolved against it.
        View view = layoutInflater.inflate(R.layout.row_barber, parent, false);
        XViewHolder viewHolder = new XViewHolder(context, view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(XViewHolder holder, int position) {
        // The position indexes straight into the shared list, so the list may only change together
        // with a notify call, as setList and the delete callback do.
        Barber current = list.get(position);
        // The id stored on the holder is what its click handlers read later, so delete, edit and
        // the exceptions screen all act on the barber this row was last bound to.
        holder.id = current.getId();
        holder.link = current.getLink();
        holder.txtName.setText(current.getName());
        holder.chkAm.setChecked(current.getIsAm());
        holder.chkPm.setChecked(current.getIsPm());

        // Both ranges are built even when a shift is off; the edit dialog treats these stored ints
        // as minutes since midnight, so 510 there means hour 8, minute 30.
        String timeAm = Util.IntToTime(current.getStartTimeAm()) + " - " + Util.IntToTime(current.getEndTimeAm());
        String timePm = Util.IntToTime(current.getStartTimePm()) + " - " + Util.IntToTime(current.getEndTimePm());
        // A shift that is switched off shows empty text, so a time range only appears next to a
        // checked shift.
        holder.txtTimeAm.setText(current.getIsAm() ? timeAm : "");
        holder.txtTimePm.setText(current.getIsPm() ? timePm : "");
        // Numbers are turned into text by concatenating an empty string; passing the int to
        // setText directly would look it up as a string resource id instead.
        holder.txtPriod.setText(current.getPriod() + "");
        holder.txtLockCancel.setText(current.getLockCancel() + "");
        holder.txtLockHours.setText(current.getLockHours() + "");
        holder.txtMaxShowDays.setText(current.getMaxShowDays() + "");
        // The amount comes from getStrMablagh as ready-made text, unlike the numeric fields above,
        // which are converted here.
        holder.txtMablagh.setText(current.getStrMablagh());

        // The seven day checkboxes mirror the barber's seven day flags one to one.
        holder.chkSa.setChecked(current.isSa());
        holder.chkSu.setChecked(current.isSu());
        holder.chkMo.setChecked(current.isMo());
        holder.chkTu.setChecked(current.isTu());
        holder.chkWe.setChecked(current.isWe());
        holder.chkTh.setChecked(current.isTh());
        holder.chkFr.setChecked(current.isFr());
        // An empty link name is replaced by the not_link string; getLinkName must not return null,
        // since length() is called on it.
        holder.txtLinkName.setText(current.getLinkName().length() == 0?context.getString(R.string.not_link):current.getLinkName());

        // Called on every bind, so the animation also plays when recycled rows come back onto the
        // screen.
        AnimationUtils.scaleX(holder);
    }

    @Override
    public int getItemCount() {
        // Never meets a null list, because setList stores an empty list in place of null.
        return list.size();
    }

    /**
     * Row holder that looks up the row's views once and handles the three image buttons in one
     * onClick switch; the row's checkboxes have no listeners and are only set by binding.
     */
    class XViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * The adapter's context; all the click handlers below use it for dialogs, strings,
         * DBSettings, the input method service and the activity intent.
         */
        private Context context;

        private TextView txtName, txtTimeAm, txtTimePm, txtPriod,txtLockCancel,txtLockHours,txtMaxShowDays,txtLinkName,txtMablagh;
        private AppCompatCheckBox chkAm, chkPm, chkSa,chkSu,chkMo,chkTu,chkWe,chkTh,chkFr;
        private ImageView imgDelete,imgEdit,imgExeption;
        /**
         * Id of the barber last bound to this holder, written in onBindViewHolder and read by
         * every action, so actions target the barber the row currently shows.
         */
        private int id;
        private int link;

        public XViewHolder(final Context context, View itemView) {
            super(itemView);
            this.context = context;
            // Views are found once per holder rather than on every bind; each id must exist in
            // row_barber, or the cast or a later setText call fails.
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtTimeAm = (TextView) itemView.findViewById(R.id.txtTimeAm);
            txtTimePm = (TextView) itemView.findViewById(R.id.txtTimePm);
            txtPriod = (TextView) itemView.findViewById(R.id.txtPriod);
            txtLockCancel = (TextView) itemView.findViewById(R.id.txtLockCancel);
            txtLockHours= (TextView) itemView.findViewById(R.id.txtLockHours);
            txtMaxShowDays = (TextView) itemView.findViewById(R.id.txtMaxShowDays);
            txtLinkName = (TextView) itemView.findViewById(R.id.txtLinkName);
            txtMablagh = (TextView) itemView.findViewById(R.id.txtMablagh);

            chkAm = (AppCompatCheckBox) itemView.findViewById(R.id.chkAm);
            chkPm = (AppCompatCheckBox) itemView.findViewById(R.id.chkPm);
            chkSa = (AppCompatCheckBox) itemView.findViewById(R.id.chkSa);
            chkSu = (AppCompatCheckBox) itemView.findViewById(R.id.chkSu);
            chkMo= (AppCompatCheckBox) itemView.findViewById(R.id.chkMo);
            chkTu = (AppCompatCheckBox) itemView.findViewById(R.id.chkTu);
            chkWe = (AppCompatCheckBox) itemView.findViewById(R.id.chkWe);
            chkTh = (AppCompatCheckBox) itemView.findViewById(R.id.chkTh);
            chkFr = (AppCompatCheckBox) itemView.findViewById(R.id.chkFr);

            imgDelete = (ImageView) itemView.findViewById(R.id.imgDelete);
            // The holder itself is the listener for all three images; onClick tells them apart by
            // view id.
            imgDelete.setOnClickListener(this);

            imgEdit = (ImageView) itemView.findViewById(R.id.imgEdit);
            imgEdit.setOnClickListener(this);

            imgExeption = (ImageView)itemView.findViewById(R.id.imgExeption);
            imgExeption.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {

            // Dispatches on the clicked view's id; a click on any other view matches no case and
            // does nothing.
            switch (v.getId()){

                case R.id.imgExeption:

                    // The exceptions screen receives only the bound barber id, under the
                    // "barber_id" key.
                    Bundle bundle = new Bundle();
                    bundle.putInt("barber_id",id);
                    Intent intent = new Intent(context, ActivityExeption.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);

                    break;

                case R.id.imgDelete:

                    // Confirmation dialog without a title bar; requestWindowFeature has to be
                    // called before setContentView, as Android requires window features to be set
                    // before content is added.
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_delete_barber);

                    // Looked up on the dialog after setContentView, because the buttons only exist
                    // once the layout is set.
                    View btnYes = dialog.findViewById(R.id.btnYes);
                    View btnNo = dialog.findViewById(R.id.btnNo);

                    // All the delete work happens only when yes is tapped: the request is built
                    // and sent inside this listener.
                    btnYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Delete request body: the Requestor credentials plus the holder's
                            // bound barber id.
                            Map<String, String> postData = new HashMap<>();
                            // getAdapterPosition is read at the moment yes is tapped, so the
                            // captured object is the one the user confirmed.
                            final Barber barber = list.get(getAdapterPosition());

                            postData.put("HeaddressId", Requestor.getHeaddressId() + "");
                            postData.put("Mobile", Requestor.getMobile());
                            postData.put("Pass", Requestor.getPass());
                            postData.put("Id", id + "");

                            // TaskDone posts postData to the remove URL and reports back through
                            // the listener methods below; the trailing true is passed through
                            // unchanged.
                            new TaskDone(context,
                                    new ITaskDoneListener() {
                                        @Override
                                        public void onTaskDone(JSONObject response) {

                                            L.m("Remove barber successfully!");
                                            // The response goes to DBSettings.insert first; unlike
                                            // the edit path, the list is then changed in place
                                            // instead of being reloaded from the database.
                                            DBSettings db = new DBSettings(context);
                                            db.insert(response);
                                            // The row is the barber the holder showed when yes
                                            // was tapped, wherever it stands when the response
                                            // arrives.
                                            list.remove(barber);
                                            // After the removal shrinks the list, both
                                            // notifications rebind every row, so the following
                                            // rows' positions and bound ids move up.
                                            notifyItemRangeChanged(0, list.size());
                                            notifyDataSetChanged();
                                            L.t(context,context.getString(R.string.remove_succsessfully));
                                        }

                                        @Override
                                        public void onExeption(IOException ex) {

                                            L.m("IOException");
                                            L.t(context, context.getString(R.string.error_connect_server));
                                        }

                                        // A JSON failure also leaves the list unchanged, reporting
                                        // error_json_exception.
                                        @Override
                                        public void onExeption(JSONException ex) {

                                            L.m("JSONException");
                                            L.t(context, context.getString(R.string.error_json_exception));
                                        }

                                        @Override
                                        public void onExeption(ResponseIsWarningException ex, JSONObject response) {

                                            L.m("ResponseIsWarningException");
                                            String text = "";
                                            try {
                                                text = response.getString("Warning");
                                            } catch (JSONException e) {
                                                text = context.getString(R.string.error_json_exception);
                                            }
                                            L.t(context, text);

                                        }
                                    }, Requestor.URL_REMOVE_BARBER, postData, true);

                            // Cancelled once the TaskDone has been created; none of the callbacks
                            // above touch the dialog, so they work whether it is still open or
                            // not.
                            dialog.cancel();
                        }
                    });

                    btnNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // No only closes the dialog; nothing is sent.
                            dialog.cancel();
                         }
                    });

                    // Shown after both buttons have their listeners.
                    dialog.show();
                    break;

                case R.id.imgEdit:

                    // Edit dialog built the same way as the delete dialog; every view is found
                    // once and kept in a final local so the nested listeners below can read it.
                    final Dialog dialogEdit = new Dialog(context);
                    dialogEdit.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogEdit.setContentView(R.layout.dialog_edit_barber);

                    // These locals share names with the holder's row fields and shadow them, so
                    // inside this case txtName, txtPriod, chkSa and the rest mean the dialog's
                    // views, not the row's.
                    final XEditText txtName = (XEditText)dialogEdit.findViewById(R.id.txtName);
                    final AppCompatCheckBox chkIsAm = (AppCompatCheckBox) dialogEdit.findViewById(R.id.chkAm);
                    final AppCompatCheckBox chkIsPm = (AppCompatCheckBox) dialogEdit.findViewById(R.id.chkPm);
                    final NumberPicker npAzSaatHourAm = (NumberPicker)dialogEdit.findViewById(R.id.npAzSaatHourAm);
                    final NumberPicker npAzSaatMinuteAm = (NumberPicker)dialogEdit.findViewById(R.id.npAzSaatMinuteAm);
                    final NumberPicker npTaSaatHourAm = (NumberPicker)dialogEdit.findViewById(R.id.npTaSaatHourAm);
                    final NumberPicker npTaSaatMinuteAm = (NumberPicker)dialogEdit.findViewById(R.id.npTaSaatMinuteAm);
                    final NumberPicker npAzSaatHourPm = (NumberPicker)dialogEdit.findViewById(R.id.npAzSaatHourPm);
                    final NumberPicker npAzSaatMinutePm = (NumberPicker)dialogEdit.findViewById(R.id.npAzSaatMinutePm);
                    final NumberPicker npTaSaatHourPm = (NumberPicker)dialogEdit.findViewById(R.id.npTaSaatHourPm);
                    final NumberPicker npTaSaatMinutePm = (NumberPicker)dialogEdit.findViewById(R.id.npTaSaatMinutePm);
                    final View rowAzSaatAm = dialogEdit.findViewById(R.id.rowAzSaatAm);
                    final View rowTaSaatAm = dialogEdit.findViewById(R.id.rowTaSaatAm);
                    final View rowAzSaatPm = dialogEdit.findViewById(R.id.rowAzSaatPm);
                    final View rowTaSaatPm = dialogEdit.findViewById(R.id.rowTaSaatPm);
                    final XEditText txtPriod = (XEditText)dialogEdit.findViewById(R.id.txtPriod);
                    final XEditText txtLockCancel = (XEditText)dialogEdit.findViewById(R.id.txtLockCancel);
                    final XEditText txtLockHours = (XEditText)dialogEdit.findViewById(R.id.txtLockHours);
                    final XEditText txtMaxShowDays = (XEditText)dialogEdit.findViewById(R.id.txtMaxShowDays);
                    final AppCompatCheckBox chkSa = (AppCompatCheckBox)dialogEdit.findViewById(R.id.chkSa);
                    final AppCompatCheckBox chkSu = (AppCompatCheckBox)dialogEdit.findViewById(R.id.chkSu);
                    final AppCompatCheckBox chkMo = (AppCompatCheckBox)dialogEdit.findViewById(R.id.chkMo);
                    final AppCompatCheckBox chkTu = (AppCompatCheckBox)dialogEdit.findViewById(R.id.chkTu);
                    final AppCompatCheckBox chkWe = (AppCompatCheckBox)dialogEdit.findViewById(R.id.chkWe);
                    final AppCompatCheckBox chkTh = (AppCompatCheckBox)dialogEdit.findViewById(R.id.chkTh);
                    final AppCompatCheckBox chkFr = (AppCompatCheckBox)dialogEdit.findViewById(R.id.chkFr);
                    final AppCompatCheckBox chkActivePay = (AppCompatCheckBox) dialogEdit.findViewById(R.id.chkActivePay);
                    final XEditText txtMablagh = (XEditText)dialogEdit.findViewById(R.id.txtMablagh);
                    final View rowMablagh = dialogEdit.findViewById(R.id.rowMablagh);
                    final Spinner cboLink = (Spinner) dialogEdit.findViewById(R.id.cboLink);

                    // Click listeners fire only on user taps, not on setChecked, so the fill step
                    // below sets these rows' visibility itself when it checks the boxes.
                    chkIsAm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Checking AM shows its from and to rows; unchecking hides them with
                            // GONE so they take no space. The picker values are kept either way.
                            if(((AppCompatCheckBox)v).isChecked()){
                                rowAzSaatAm.setVisibility(View.VISIBLE);
                                rowTaSaatAm.setVisibility(View.VISIBLE);
                            }else{
                                rowAzSaatAm.setVisibility(View.GONE);
                                rowTaSaatAm.setVisibility(View.GONE);
                            }
                        }
                    });

                    chkIsPm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Same show-and-hide rule as AM, for the PM from and to rows.
                            if(((AppCompatCheckBox)v).isChecked()){
                                rowAzSaatPm.setVisibility(View.VISIBLE);
                                rowTaSaatPm.setVisibility(View.VISIBLE);
                            }else{
                                rowAzSaatPm.setVisibility(View.GONE);
                                rowTaSaatPm.setVisibility(View.GONE);
                            }
                        }
                    });

                    chkActivePay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The Mablagh row is visible only while chkActivePay is checked;
                            // hiding it does not clear the typed amount, which is still parsed and
                            // sent.
                            if(((AppCompatCheckBox)v).isChecked()){
                                rowMablagh.setVisibility(View.VISIBLE);
                            }else{
                                rowMablagh.setVisibility(View.GONE);
                            }
                        }
                    });

                    // All hour pickers share strHours and all minute pickers share strMinutes. A
                    // picker's value is an index from 0 to length - 1 into its array, and the
                    // submit step turns that index back into text through the same array.
                    final String[] strHours = Util.GetHours();
                    final String[] strMinutes = Util.GetMinutes();
                    npAzSaatHourAm.setDisplayedValues(strHours);
                    npTaSaatHourAm.setDisplayedValues(strHours);
                    npAzSaatHourAm.setMinValue(0);
                    npAzSaatHourAm.setMaxValue(strHours.length - 1);
                    npTaSaatHourAm.setMinValue(0);
                    npTaSaatHourAm.setMaxValue(strHours.length - 1);
                    npAzSaatMinuteAm.setDisplayedValues(strMinutes);
                    npTaSaatMinuteAm.setDisplayedValues(strMinutes);
                    npAzSaatMinuteAm.setMinValue(0);
                    npAzSaatMinuteAm.setMaxValue(strMinutes.length - 1);
                    npTaSaatMinuteAm.setMinValue(0);
                    npTaSaatMinuteAm.setMaxValue(strMinutes.length - 1);
                    npAzSaatHourPm.setDisplayedValues(strHours);
                    npTaSaatHourPm.setDisplayedValues(strHours);
                    npAzSaatHourPm.setMinValue(0);
                    npAzSaatHourPm.setMaxValue(strHours.length - 1);
                    npTaSaatHourPm.setMinValue(0);
                    npTaSaatHourPm.setMaxValue(strHours.length - 1);
                    npAzSaatMinutePm.setDisplayedValues(strMinutes);
                    npTaSaatMinutePm.setDisplayedValues(strMinutes);
                    npAzSaatMinutePm.setMinValue(0);
                    npAzSaatMinutePm.setMaxValue(strMinutes.length - 1);
                    npTaSaatMinutePm.setMinValue(0);
                    npTaSaatMinutePm.setMaxValue(strMinutes.length - 1);

                    // The dialog is filled from the barber stored in DBSettings under this
                    // holder's id, not from the row's Barber object; arrBarber, the full stored
                    // list, also maps spinner positions back to ids on submit.
                    DBSettings db = new DBSettings(context);
                    Barber barber = db.getContent().getBarber(id);
                    final ArrayList<Barber> arrBarber = db.getContent().getBarbers();

                    // With no stored barber nothing is filled in and the link spinner gets no
                    // adapter, so submit stops at warning_name unless a name is typed, and the
                    // link then stays 0.
                    if(barber != null){

                        txtName.setText(barber.getName());
                        chkIsAm.setChecked(barber.getIsAm());
                        chkIsPm.setChecked(barber.getIsPm());
                        // Stored times are minutes since midnight; each is split below into an
                        // hour index and a minute index.
                        int startTimeAm = barber.getStartTimeAm();
                        int endTimeAm = barber.getEndTimeAm();
                        int startTimePm = barber.getStartTimePm();
                        int endTimePm = barber.getEndTimePm();

                        if(barber.getIsAm()){
                            rowAzSaatAm.setVisibility(View.VISIBLE);
                            rowTaSaatAm.setVisibility(View.VISIBLE);
                            // Example: startTimeAm 510 gives hour 8 and minute 30. The modulo
                            // wraps an index past the end of its array back into the picker's
                            // range instead of letting setValue go out of range.
                            int azHour = startTimeAm / 60;
                            int azMinute = startTimeAm % 60;
                            int taHour = endTimeAm / 60;
                            int taMinute = endTimeAm % 60;
                            npAzSaatHourAm.setValue(azHour % strHours.length);
                            npAzSaatMinuteAm.setValue(azMinute % strMinutes.length);
                            npTaSaatHourAm.setValue(taHour % strHours.length);
                            npTaSaatMinuteAm.setValue(taMinute % strMinutes.length);
                        }else{
                            rowAzSaatAm.setVisibility(View.GONE);
                            rowTaSaatAm.setVisibility(View.GONE);
                        }

                        // The PM shift uses the same split and wrapping as the AM block above.
                        if(barber.getIsPm()){
                            rowAzSaatPm.setVisibility(View.VISIBLE);
                            rowTaSaatPm.setVisibility(View.VISIBLE);
                            int azHour = startTimePm / 60;
                            int azMinute = startTimePm % 60;
                            int taHour = endTimePm / 60;
                            int taMinute = endTimePm % 60;
                            npAzSaatHourPm.setValue(azHour % strHours.length);
                            npAzSaatMinutePm.setValue(azMinute % strMinutes.length);
                            npTaSaatHourPm.setValue(taHour % strHours.length);
                            npTaSaatMinutePm.setValue(taMinute % strMinutes.length);
                        }else{
                            rowAzSaatPm.setVisibility(View.GONE);
                            rowTaSaatPm.setVisibility(View.GONE);
                        }
                        // Numbers go into the edit fields as text; submit parses them back and
                        // treats text that cannot be parsed as 0.
                        txtPriod.setText(barber.getPriod() + "");
                        txtLockCancel.setText(barber.getLockCancel() + "");
                        txtLockHours.setText(barber.getLockHours() + "");
                        txtMaxShowDays.setText(barber.getMaxShowDays() + "");
                        chkSa.setChecked(barber.isSa());
                        chkSu.setChecked(barber.isSu());
                        chkMo.setChecked(barber.isMo());
                        chkTu.setChecked(barber.isTu());
                        chkWe.setChecked(barber.isWe());
                        chkTh.setChecked(barber.isTh());
                        chkFr.setChecked(barber.isFr());
                        // The amount is filled in even when paying is off, so checking the box
                        // again shows the stored amount.
                        chkActivePay.setChecked(barber.isActivePay());
                        txtMablagh.setText(barber.getMablagh() + "");
                        if(barber.isActivePay()){
                            rowMablagh.setVisibility(View.VISIBLE);
                        }else{
                            rowMablagh.setVisibility(View.GONE);
                        }


                        // First entry stands for "no link"; the rest follow arrBarber's order
                        final ArrayList<String> arrResultForCbo = new ArrayList<>();
                        arrResultForCbo.add(context.getString(R.string.not_link));
                        // arrBarber may be null, in which case only the no-link entry is listed.
                        if(arrBarber != null ){

                            // Names are added in arrBarber's order; submit maps spinner position p
                            // to arrBarber.get(p - 1), so the two lists must stay in step.
                            for(int i=0;i<arrBarber.size();i++){

                                arrResultForCbo.add(arrBarber.get(i).getName());
                            }
                        }

                        // Adapter subclass that applies the font_vazir typeface both to the closed
                        // spinner view and to each drop-down row, loading the typeface from assets
                        // on each call.
                        ArrayAdapter<String> adp = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, arrResultForCbo) {

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {

                                // The built-in simple_spinner_dropdown_item layout is a single
                                // TextView, which the cast relies on.
                                View v = super.getView(position, convertView, parent);
                                Typeface externalFont = Typeface.createFromAsset(context.getAssets(), getContext().getString(R.string.font_vazir));
                                ((TextView) v).setTypeface(externalFont);
                                return v;
                            }

                            @Override
                            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                // Same font step as getView, for the open drop-down list.
                                View v = super.getDropDownView(position, convertView, parent);
                                Typeface externalFont = Typeface.createFromAsset(context.getAssets(), getContext().getString(R.string.font_vazir));
                                ((TextView) v).setTypeface(externalFont);
                                return v;
                            }
                        };

                        cboLink.setAdapter(adp);
                        // The selection is found by comparing the barber's link name with the
                        // listed names; the first match wins, so when two barbers share a name the
                        // earlier one is selected.
                        int spinnerPosition = adp.getPosition(barber.getLinkName());
                        cboLink.setSelection(spinnerPosition);
                    }

                    // Submit handler: the checks run in a fixed order and stop at the first
                    // failure with the dialog still open; only the innermost branch sends the
                    // request.
                    dialogEdit.findViewById(R.id.btnSabt).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Every field lives in the same dialog window, so hiding by each
                            // field's window token closes the keyboard whichever field had focus.
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(txtName.getWindowToken(), 0);
                            imm.hideSoftInputFromWindow(txtPriod.getWindowToken(), 0);
                            imm.hideSoftInputFromWindow(txtLockCancel.getWindowToken(), 0);
                            imm.hideSoftInputFromWindow(txtLockHours.getWindowToken(), 0);
                            imm.hideSoftInputFromWindow(txtMaxShowDays.getWindowToken(), 0);
                            imm.hideSoftInputFromWindow(txtMablagh.getWindowToken(), 0);

                            // The name is trimmed first, so a name of only spaces counts as empty
                            // and triggers warning_name.
                            final String name = txtName.getText().toString().trim();

                            if (name.length() == 0) {

                                L.t(context, context.getString(R.string.warning_name));
                                txtName.requestFocus();

                            } else {

                                // Each string joins the picked hour and minute entries with a
                                // colon, and these strings are what is posted; the minute counts
                                // below are only used for the checks. For example, entries "09"
                                // and "15" give 9 * 60 + 15 = 555.
                                String strStartTimeAm = strHours[npAzSaatHourAm.getValue()] + ":" + strMinutes[npAzSaatMinuteAm.getValue()];
                                String strEndTimeAm = strHours[npTaSaatHourAm.getValue()] + ":" + strMinutes[npTaSaatMinuteAm.getValue()];
                                String strStartTimePm = strHours[npAzSaatHourPm.getValue()] + ":" + strMinutes[npAzSaatMinutePm.getValue()];
                                String strEndTimePm = strHours[npTaSaatHourPm.getValue()] + ":" + strMinutes[npTaSaatMinutePm.getValue()];
                                // parseInt needs every entry from GetHours and GetMinutes to be a
                                // plain number; otherwise a NumberFormatException is thrown out of
                                // this handler.
                                int intStartTimeAm = Integer.parseInt(strHours[npAzSaatHourAm.getValue()]) * 60 + Integer.parseInt(strMinutes[npAzSaatMinuteAm.getValue()]);
                                int intEndTimeAm = Integer.parseInt(strHours[npTaSaatHourAm.getValue()]) * 60 + Integer.parseInt(strMinutes[npTaSaatMinuteAm.getValue()]);
                                int intStartTimePm = Integer.parseInt(strHours[npAzSaatHourPm.getValue()]) * 60 + Integer.parseInt(strMinutes[npAzSaatMinutePm.getValue()]);
                                int intEndTimePm = Integer.parseInt(strHours[npTaSaatHourPm.getValue()]) * 60 + Integer.parseInt(strMinutes[npTaSaatMinutePm.getValue()]);

                                // Only the first failing check is reported: the AM end must come
                                // after the AM start, the PM end after the PM start, and with both
                                // shifts on, the PM start after the AM end. For example, AM 480 to
                                // 720 with a PM start of 660 fails the third check, since 660 <=
                                // 720. Equal times also fail, so a zero-length shift is refused.
                                if (chkIsAm.isChecked() && intEndTimeAm <= intStartTimeAm) {

                                    L.t(context, context.getString(R.string.warning_saat));

                                } else if (chkIsPm.isChecked() && intEndTimePm <= intStartTimePm) {

                                    L.t(context, context.getString(R.string.warning_saat));

                                } else if (chkIsAm.isChecked() && chkIsPm.isChecked() && intStartTimePm <= intEndTimeAm) {

                                    L.t(context, context.getString(R.string.warning_pm_bozogtar_az_am));

                                } else {

                                    // A disabled shift is sent as "0"
                                    if (!chkIsAm.isChecked()) {
                                        // This runs after the checks, and the checks skip a
                                        // disabled shift, so its hidden pickers may hold any
                                        // values.
                                        strStartTimeAm = "0";
                                        strEndTimeAm = "0";
                                    }
                                    if (!chkIsPm.isChecked()) {
                                        strStartTimePm = "0";
                                        strEndTimePm = "0";
                                    }

                                    // Blank or non-numeric text leaves priod at 0, which the next
                                    // check refuses, so priod must be a positive whole number.
                                    int priod = 0;
                                    try {
                                        priod = Integer.parseInt(txtPriod.getText().toString());
                                    } catch (Exception ex) {
                                    }
                                    if (priod <= 0) {

                                        L.t(context, context.getString(R.string.warning_priod));
                                        txtPriod.requestFocus();

                                    } else {

                                        // lockCancel and lockHours are not range-checked: blank
                                        // text is sent as 0 and a negative number is sent as
                                        // typed.
                                        int lockCancel = 0;
                                        try {
                                            lockCancel = Integer.parseInt(txtLockCancel.getText().toString());
                                        } catch (Exception ex) {
                                        }
                                        int lockHours = 0;
                                        try {
                                            lockHours = Integer.parseInt(txtLockHours.getText().toString());
                                        } catch (Exception ex) {
                                        }
                                        int maxShowDays = 0;
                                        try {
                                            maxShowDays = Integer.parseInt(txtMaxShowDays.getText().toString());
                                        } catch (Exception ex) {
                                        }

                                        // maxShowDays must be positive just like priod; blank text
                                        // reaches this check as 0 and fails it.
                                        if(maxShowDays <= 0){

                                            L.t(context, context.getString(R.string.warning_max_show_days));
                                            txtMaxShowDays.requestFocus();

                                        } else {

                                            // Each day checkbox is posted as 1 or 0.
                                            int sa = chkSa.isChecked()?1:0;
                                            int su = chkSu.isChecked()?1:0;
                                            int mo = chkMo.isChecked()?1:0;
                                            int tu = chkTu.isChecked()?1:0;
                                            int we = chkWe.isChecked()?1:0;
                                            int th = chkTh.isChecked()?1:0;
                                            int fr = chkFr.isChecked()?1:0;
                                            // With paying on, the amount must parse to at least
                                            // 1000, and blank text parses to 0 and fails. With
                                            // paying off, the parsed value is sent unchecked, 0
                                            // for blank.
                                            int mablagh = 0;
                                            try{
                                                mablagh = Integer.parseInt(txtMablagh.getText().toString());
                                            }catch (Exception ex){ }

                                            if (chkActivePay.isChecked() && mablagh < 1000 ) {

                                                L.t(context, context.getString(R.string.warning_mablagh));

                                            } else {

                                                int activePayValue = chkActivePay.isChecked()?1:0;
                                                int link = 0;
                                                // Position 0 is the not_link entry and keeps link at
                                                // 0; a position p above 0 maps to arrBarber.get(p -
                                                // 1), so position 2 posts the id of the second
                                                // stored barber.
                                                if(cboLink.getSelectedItemPosition() > 0){
                                                    link = arrBarber.get(cboLink.getSelectedItemPosition() - 1).getId();
                                                }

                                                // The edit body repeats the delete body's
                                                // credentials and id and adds every edited field as
                                                // a string; the times are sent as hour:minute text,
                                                // or "0" for a disabled shift.
                                                Map<String, String> postData = new HashMap<>();

                                                postData.put("HeaddressId", Requestor.getHeaddressId() + "");
                                                postData.put("Mobile", Requestor.getMobile());
                                                postData.put("Pass", Requestor.getPass());
                                                postData.put("Id", id + "");
                                                postData.put("Name", name);
                                                postData.put("StartAm", strStartTimeAm);
                                                postData.put("EndAm", strEndTimeAm);
                                                postData.put("StartPm", strStartTimePm);
                                                postData.put("EndPm", strEndTimePm);
                                                postData.put("Priod", "" + priod);
                                                postData.put("LockCancel", "" + lockCancel);
                                                postData.put("LockHours", "" + lockHours);
                                                postData.put("MaxShowDays", "" + maxShowDays);
                                                postData.put("SA", "" + sa);
                                                postData.put("SU", "" + su);
                                                postData.put("MO", "" + mo);
                                                postData.put("TU", "" + tu);
                                                postData.put("WE", "" + we);
                                                postData.put("TH", "" + th);
                                                postData.put("FR", "" + fr);
                                                postData.put("Link", ""+ link);
                                                postData.put("IsActivePay",""+activePayValue);
                                                postData.put("Mablagh",""+mablagh);

                                                // Same TaskDone call shape as delete, aimed at the
                                                // edit URL.
                                                new TaskDone(context,
                                                        new ITaskDoneListener() {
                                                            @Override
                                                            public void onTaskDone(JSONObject response) {

                                                                L.m("Edit barber successfully!");

                                                                // On success the response is inserted and the whole
                                                                // list is reloaded from DBSettings through setList,
                                                                // so every row, not only the edited one, is rebound
                                                                // from stored data.
                                                                DBSettings db = new DBSettings(context);
                                                                db.insert(response);
                                                                ArrayList<Barber> barbers = db.getContent().getBarbers();
                                                                setList(barbers);
                                                                L.t(context, context.getString(R.string.edit_shod));
                                                            }

                                                            // Failures change neither the database nor the list;
                                                            // because the dialog is cancelled when the request
                                                            // is created, trying again means reopening it.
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

                                                            // Same warning-text fallback as on delete.
                                                            @Override
                                                            public void onExeption(ResponseIsWarningException ex, JSONObject response) {

                                                                L.m("ResponseIsWarningException");
                                                                String text = "";
                                                                try {
                                                                    text = response.getString("Warning");
                                                                } catch (JSONException e) {
                                                                    text = context.getString(R.string.error_json_exception);
                                                                }
                                                                L.t(context, text);
                                                            }
                                                        }, Requestor.URL_EDIT_BARBER, postData, true);

                                                // Reached only on the path that sends the request;
                                                // every check that fails above leaves the dialog
                                                // open so the user can correct the value.
                                                dialogEdit.cancel();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });

                    // Cancel discards the edits; nothing is posted.
                    dialogEdit.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialogEdit.cancel();
                        }
                    });

                    // Shown only after every listener and value has been set.
                    dialogEdit.show();
                    break;
            }
        }
    }
}
