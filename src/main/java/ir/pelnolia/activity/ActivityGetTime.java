/*
 * Shows the free booking times of one day in a grid and books the tapped one. The caller's intent
 * extras supply the barber filter, date, weekday, time list and a position in the reservation
 * list, and init reads them once. Tapping a time opens a confirmation dialog; confirming checks
 * the phone-state permission, then callUrl posts the booking through TaskDone, which reports back
 * to onTaskDone or one of the onExeption overloads. A success removes the time from the grid,
 * updates the shared reservation adapter, stores a reminder alarm and shows a success dialog,
 * while a warning starting with PAY- offers a deposit page instead.
 */
package ir.pelnolia.activity;

import android.Manifest.permission;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.pelnolia.adapter.AdapterReserve;
import ir.pelnolia.adapter.AdapterTime;
import ir.pelnolia.alarm.XAlarm;
import ir.pelnolia.callbacks.IClickListener;
import ir.pelnolia.callbacks.ITaskDoneListener;
import ir.pelnolia.callbacks.RecyclerTouchListener;
import ir.pelnolia.database.DBAlarm;
import ir.pelnolia.database.DBConfig;
import ir.pelnolia.json.Requestor;
import ir.pelnolia.json.Util;
import ir.pelnolia.logging.L;
import ir.pelnolia.objects.FilterBarber;
import ir.pelnolia.rokh2.MyApplication;
import ir.pelnolia.rokh2.R;
import ir.pelnolia.rokh2.ResponseIsWarningException;
import ir.pelnolia.task.TaskDone;
import ir.pelnolia.view.XEditText;
import ir.pelnolia.view.XTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGetTime extends AppCompatActivity implements IClickListener,
		ITaskDoneListener {
	/**
	 * Keys of the intent extras that init reads; a caller starting this screen must put each of
	 * them, since init reads the extras without a null check.
	 */
	public static final String FILTER_BARBER="filter_barber";
	public static final String COUNT_OF_BARBERS="count_of_barbers";
	public static final String DATE="state_date";
	public static final String WEEKDAY="state_weekday";
	public static final String TIMES="state_times";
	public static final String ADAPTER_RESERVE_POSITION="adapte_reserve_position";

	private RecyclerView listTimes;

	private FilterBarber filterBarber;
	/**
	 * The reservation-list position is only handed back to the shared AdapterReserve after a
	 * successful booking; the barber count decides whether the barber name row is shown.
	 */
	private int adapterReservePosition,countOfBarbers;
	/**
	 * The confirmation dialog is kept in a field because callUrl reads its notes field and closes
	 * it, so onClick must have built it first.
	 */
	private Dialog dialog;
	private XEditText txtReminder;
	/**
	 * Set in callUrl and read again in onTaskDone, so the alarm and the success dialog use the
	 * value that was actually sent.
	 */
	private int reminderTime;
	private String date;
	private AdapterTime adapterTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_time);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		init();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return true;
	}

	/**
	 * Reads the extras, fills the header texts and builds the time grid; the date is kept in a
	 * field because callUrl sends it with the booking.
	 */
	private void init() {
		Bundle b=getIntent().getExtras();
		adapterReservePosition=b.getInt(ADAPTER_RESERVE_POSITION);
		filterBarber=b.getParcelable(FILTER_BARBER);
		countOfBarbers=b.getInt(COUNT_OF_BARBERS);

		String date=b.getString(DATE);
		String weekday=b.getString(WEEKDAY);
		ArrayList<String> times=b.getStringArrayList(TIMES);

		((TextView) findViewById(R.id.txtDate)).setText(date);
		((TextView) findViewById(R.id.txtWeekday)).setText(weekday);
		this.date=date;

		listTimes = (RecyclerView) findViewById(R.id.listTimes);
		setLayoutManager(getResources().getConfiguration());
		// This activity is the click listener, so taps on grid items reach onClick with the item
		// position.
		listTimes.addOnItemTouchListener(new RecyclerTouchListener(this, listTimes, this));
		adapterTime = new AdapterTime(this);
		adapterTime.setListTimes(times);
		listTimes.setAdapter(adapterTime);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setLayoutManager(newConfig);
	}

	/**
	 * Picks the column count from orientation: 6 columns in landscape and 3 otherwise, so a list
	 * of 12 times makes 2 rows in landscape and 4 in portrait.
	 */
	private void setLayoutManager(Configuration newConfig){
		if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE) {
			listTimes.setLayoutManager(new StaggeredGridLayoutManager(6,StaggeredGridLayoutManager.VERTICAL));
		}else{
			listTimes.setLayoutManager(new StaggeredGridLayoutManager(3,StaggeredGridLayoutManager.VERTICAL));
		}
	}

	/**
	 * Builds a fresh confirmation dialog for the tapped position, prefilled with the barber name,
	 * the time and the last saved reminder value from DBConfig.
	 */
	@Override
	public void onClick(View view, final int position) {
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_time_reserve);
		((XTextView) dialog.findViewById(R.id.txtBarberName)).setText(filterBarber.getName());
		View llBarberName=dialog.findViewById(R.id.llBarberName);
		// The barber name row shows only when the extras reported at least one barber; with a
		// count of 0 it is hidden.
		if(countOfBarbers>0)
			llBarberName.setVisibility(View.VISIBLE);
		else
			llBarberName.setVisibility(View.GONE);
		((XTextView) dialog.findViewById(R.id.txtTime)).setText(adapterTime.getTime(position));
		txtReminder=(XEditText) dialog.findViewById(R.id.txtReminder);
		DBConfig db=new DBConfig(this);
		txtReminder.setText(""+db.getRememberTime());
		View btnSabt = dialog.findViewById(R.id.btnSabt);
		View btnCancel=dialog.findViewById(R.id.btnCancel);
		btnSabt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int permissionPhoneState= ContextCompat.checkSelfPermission(ActivityGetTime.this,
						permission.READ_PHONE_STATE);
				if(permissionPhoneState== PackageManager.PERMISSION_GRANTED){
					callUrl(position);
				}else{
					// The tapped position is passed as the permission request code, so
					// onRequestPermissionsResult can hand it straight back to callUrl.
					ActivityCompat.requestPermissions(ActivityGetTime.this,
							new String[]{permission.READ_PHONE_STATE}, position);
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	@Override
	public void onLongClick(View view, int position) {

	}

	/**
	 * Saves the reminder value, hides the keyboard, posts the booking and closes the dialog; it
	 * relies on dialog and txtReminder from the latest onClick.
	 */
	private void callUrl(int position){
		reminderTime=0;
		XEditText txtTozihat = (XEditText) dialog.findViewById(R.id.txtTozihat);
		try{
			// A blank or non-numeric reminder field falls back to 0 minutes, and that 0 is also
			// saved as the new default.
			reminderTime=Integer.parseInt(txtReminder.getText().toString());
		}catch(NumberFormatException e){
			reminderTime=0;
		}
		DBConfig db=new DBConfig(this);
		db.insertRememberTime(reminderTime);

		String tozihat = txtTozihat.getText().toString();

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txtReminder.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(txtTozihat.getWindowToken(), 0);

		Map<String,String> postData=new HashMap<String, String>();
		postData.put("HeaddressId", "" + Requestor.getHeaddressId());
		postData.put("Mobile",  Requestor.getMobile());
		postData.put("Admin", ""+Requestor.getIsModir());
		postData.put("BarberId",""+filterBarber.getId());
		postData.put("Date", date);
		// The grid text is normalised before sending, so "09:05" goes out as "9:5".
		postData.put("Time", unicodeStringTime(adapterTime.getTime(position)));
		postData.put("Pass", Requestor.getPass());
		postData.put("Tozihat", tozihat);
		postData.put("IMEI", Util.getIMEI(getApplicationContext()));
		// TaskDone receives this activity as its listener, so the reply comes back through
		// onTaskDone or an onExeption overload.
		new TaskDone(this,this, Requestor.URL_SET_RESERVE,postData,true);
		dialog.cancel();
	}

	/**
	 * Splits on ':' and rebuilds hour and minute from ints, which drops leading zeros and writes
	 * ASCII digits for any digits Integer.parseInt accepts; text without a ':' or with non-numeric
	 * parts gives an empty string.
	 */
	public String unicodeStringTime(String strTime){
		String s="";
		try {
			String[] split = strTime.split(":");
			int hour = Integer.parseInt(split[0]);
			int minute= Integer.parseInt(split[1]);
			s=""+hour+":"+minute;
		}catch(Exception e){}
		return s;
	}

	@Override
	public void onTaskDone(JSONObject response) {
		// A null response only shows an error toast; nothing is stored or removed.
		if (response==null) {
			L.t(this, getString(R.string.error_json_exception));
		} else {
			String date="";
			String time="";
			String weekday="";
			long reserveTimeToMillis=0;
			try {
				if (Util.Contains(response, "Date"))
					date = response.getString("Date");
				if (Util.Contains(response, "Time"))
					time = response.getString("Time");
				if (Util.Contains(response, "Weekday"))
					weekday = Util.GetWeekdayName(response.getInt("Weekday"));
				if (Util.Contains(response, "ToMillis")){
					reserveTimeToMillis = response.getLong("ToMillis");
				}
			} catch (Exception e) {
				date = "";
				time = "";
				weekday = "";
			}

			// The shared reservation adapter may not exist; when it does, the row at the position
			// passed in the extras is marked with the booked time.
			AdapterReserve adapterReserve=MyApplication.getAdapterReserve();
			if(adapterReserve!=null){
				adapterReserve.setNewMyReserve(adapterReservePosition, Util.TimeToInt(time));
			}

			// Removes the booked time from this grid so it cannot be tapped again.
			adapterTime.removeTime(time);

			DBConfig dbConfig=new DBConfig(this);
			DBAlarm db=new DBAlarm(this);
			XAlarm alarm = new XAlarm(0, Requestor.getHeaddressId(),
					date,
					time,
					reserveTimeToMillis,
					reminderTime,
					getString(R.string._remember_reserved_time_),
					getString(R.string.remember)+" : "+dbConfig.getLogin().getHeaddressName(),
					weekday+" "+date+" "+time);
			// Stores a local reminder alarm whose body reads weekday, date and time, for example
			// "Monday 1402/05/10 9:30".
			db.insertAlarm(alarm);

			final Dialog dialog=new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_success_reserve);
			((XTextView) dialog.findViewById(R.id.txtDate)).setText(date);
			((XTextView) dialog.findViewById(R.id.txtTime)).setText(time);
			((XTextView) dialog.findViewById(R.id.txtReminder)).setText(""+reminderTime);
			LinearLayout btnKhob=(LinearLayout) dialog.findViewById(R.id.btnKhob);
			btnKhob.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {dialog.cancel();}
			});
			DisplayMetrics metrics=getResources().getDisplayMetrics();
			int width=metrics.widthPixels;
			// The success dialog takes six sevenths of the screen width; a 1080 px wide screen
			// gives 6480 / 7 = 925 px after integer division.
			dialog.getWindow().setLayout(width*6/7, WindowManager.LayoutParams.WRAP_CONTENT);
			try {
				dialog.show();
			}catch(Exception e){
				// If the dialog cannot be shown, the success message is still given as a toast.
				L.t(this, getString(R.string.reserve_ba_movafaghiyat_anjam_shod));
			}
			Util.playSound(this,R.raw.reserve_successfully,null);
		}
	}

	@Override
	public void onExeption(IOException ex) {
		L.m("IOException");
		L.t(this,getString(R.string.error_connect_server));
	}

	@Override
	public void onExeption(JSONException ex) {
		L.m("JSONException");
		L.t(this,getString(R.string.error_json_exception));
	}

	@Override
	public void onExeption(ResponseIsWarningException ex, JSONObject response) {
		L.m("ResponseIsWarningException");
		try {
			final String text=response.getString("Warning");
			// A warning shaped like "PAY-5000" is split on '-', and part 1, "5000", is both shown
			// in the prompt and sent as the deposit amount.
			if(text.startsWith("PAY-")){
				final String[] splitText=text.split("-");
				final Dialog dialog=new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_pay);
				View btnYes=dialog.findViewById(R.id.btnYes);
				View btnNo=dialog.findViewById(R.id.btnNo);
				TextView txtBody=(TextView)dialog.findViewById(R.id.txtBody);
				txtBody.setText(getString(R.string.pay,splitText[1]));

				btnYes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Opens the deposit page with the login values and amount as query
						// parameters, each URL-encoded with Uri.encode except the numeric id.
						Util.openUrl(ActivityGetTime.this,Requestor.URL_DEPOSIT + "?HeaddressId="+
								Requestor.getHeaddressId()+"&Mobile="+Uri.encode(Requestor.getMobile())+
								"&Pass="+Uri.encode(Requestor.getPass())+"&Mablagh="+Uri.encode(splitText[1]));
						dialog.cancel();
					}
				});
				btnNo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.cancel();
					}
				});
				dialog.show();
			}else{
				L.t(this, text);
			}

		} catch (JSONException e) {
			L.t(this, getString(R.string.error_json_exception));
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// The request code carries the tapped position set in the confirm handler, so the
			// booking resumes for the same time after the grant.
			callUrl(requestCode);
		} else {
			L.t(this,getString(R.string.PermissionReadPhoneState));
		}
	}
}
