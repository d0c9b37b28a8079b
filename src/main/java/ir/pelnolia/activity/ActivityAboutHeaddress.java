/*
 * Shows a contact card (name, mobile, phone, address, description) with call and SMS shortcuts,
 * filled from a server response or from DBAbout's stored copy. On first creation it posts
 * credentials through TaskDone when a network is available and otherwise reads the database.
 * Pull-to-refresh makes the same choice. onTaskDone stores the response in DBAbout before showing
 * it, and each onExeption callback stops the spinner and passes a message to showError. On
 * recreation only the card and error-panel visibility come back from the saved Bundle, with no
 * fetch or database read.
 */
package ir.pelnolia.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import ir.pelnolia.anim.AnimationUtils;
import ir.pelnolia.callbacks.ITaskDoneListener;
import ir.pelnolia.database.DBAbout;
import ir.pelnolia.json.Requestor;
import ir.pelnolia.json.Util;
import ir.pelnolia.logging.L;
import ir.pelnolia.objects.About;
import ir.pelnolia.rokh2.R;
import ir.pelnolia.rokh2.ResponseIsWarningException;
import ir.pelnolia.task.TaskDone;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAboutHeaddress extends AppCompatActivity
		implements View.OnClickListener, ITaskDoneListener, SwipeRefreshLayout.OnRefreshListener{

	private View cvAbout,imgCallMobile,imgCallTel,imgMessage,errorView;
	private TextView txtName,txtMobile,txtTel,txtAddress,txtTozihat,txtError;
	private SwipeRefreshLayout refreshList;
	/**
	 * Bundle keys for the visibility ints of the error panel and the card, written in
	 * onSaveInstanceState and read in onCreate.
	 */
	private static final String STATE_ERROR_VISIBILITY = "state_error_visibility"; 
	private static final String STATE_LIST_VISIBILITY = "state_list_visibility"; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_headdress);
		 Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
	     setSupportActionBar(toolbar);
	     getSupportActionBar().setHomeButtonEnabled(true);
	     getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		cvAbout = findViewById(R.id.cvAbout);
		// The card starts hidden until data arrives, so showError uses the error panel rather than
		// a toast for failures before any content is shown.
		cvAbout.setVisibility(View.GONE);
		
		imgCallMobile = findViewById(R.id.imgCallMobile);
		imgCallTel = findViewById(R.id.imgCallTel);
		imgMessage = findViewById(R.id.imgMessage);
		imgCallMobile.setOnClickListener(this);
		imgCallTel.setOnClickListener(this);
		imgMessage.setOnClickListener(this);
		
		txtName = (TextView) findViewById(R.id.txtName);
		txtMobile = (TextView) findViewById(R.id.txtMobile);
		txtTel = (TextView) findViewById(R.id.txtTel);
		txtAddress = (TextView) findViewById(R.id.txtAddress);
		txtTozihat = (TextView) findViewById(R.id.txtTozihat);
		
		errorView = findViewById(R.id.errorView);
		txtError = (TextView) findViewById(R.id.txtError);
		refreshList = (SwipeRefreshLayout)findViewById(R.id.refreshList);
		
		
		refreshList.setOnRefreshListener(this);
		refreshList.setColorSchemeResources(android.R.color.holo_blue_bright
				, android.R.color.holo_green_light
				, android.R.color.holo_orange_light
				, android.R.color.holo_red_light);

		// The restored path skips both the network and the database. It only reapplies visibility
		// and never refills the text views.
		if(savedInstanceState != null){
			L.m("Read from savedInstanceState");
			// getInt yields 0 for a missing key, which equals View.VISIBLE, so an absent entry
			// shows the card.
			int list_visibility = savedInstanceState.getInt(STATE_LIST_VISIBILITY);
			if(list_visibility == View.VISIBLE){
				cvAbout.setVisibility(View.VISIBLE);
			}else if(list_visibility == View.INVISIBLE){
				cvAbout.setVisibility(View.INVISIBLE);
			}else if(list_visibility == View.GONE){
				cvAbout.setVisibility(View.GONE);
			}

			int error_visibility = savedInstanceState.getInt(STATE_ERROR_VISIBILITY);
			if(error_visibility == View.VISIBLE){
				errorView.setVisibility(View.VISIBLE);
			}else if(error_visibility == View.INVISIBLE){
				errorView.setVisibility(View.INVISIBLE);
			}else if(error_visibility == View.GONE){
				errorView.setVisibility(View.GONE);
			}

		}else if(Util.isNetworkConnected()){
			// The spinner is turned on only for the network path; the database path never shows
			// it.
			setRefreshing(true);
			callGetAbout();
		}else{
			readFromDatabase();
		}
		 
	}
	
	private void callGetAbout(){
		 Map<String, String> postData = new HashMap<>();
		 // Concatenating with "" turns the id into a string for the form data.
		 postData.put("HeaddressId", Requestor.getHeaddressId()+"");
		 postData.put("Mobile", Requestor.getMobile());
		 postData.put("Pass", Requestor.getPass());
		 // This activity is passed as both context and listener, so results arrive through
		 // onTaskDone or one of the onExeption overloads.
		 new TaskDone(this,this, Requestor.URL_GET_ABOUT, postData,true);
	 }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgCallMobile:
			if(txtMobile.getText().length() > 0){
				Util.call(this, txtMobile.getText().toString());
			}
			break;
		case R.id.imgCallTel:
			if(txtTel.getText().length() > 0){
				Util.call(this, txtTel.getText().toString());
			}
			break;
		case R.id.imgMessage:
			Util.sendSms(this, txtMobile.getText().toString());
			break;
		default:
			break;
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        	case android.R.id.home:
            	onBackPressed();
            break; 
        default:
        		break;
		}
        // Returns true for every item, so all menu selections count as handled here.
        return true;
    }

	@Override
	public void onRefresh() {
		// SwipeRefreshLayout already shows its spinner on a swipe, so the offline branch must
		// switch it off itself.
		if(Util.isNetworkConnected()){  
			L.m("onRefresh");
			callGetAbout();
		}else{
			readFromDatabase();
			setRefreshing(false);
		}
	}
	
	private void readFromDatabase(){
		DBAbout db = new DBAbout(ActivityAboutHeaddress.this);
		About about = db.getContent();
		if(about != null){
			cvAbout.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
			txtName.setText(about.getName());
			txtMobile.setText(about.getMobile());
			txtTel.setText(about.getTel());
			txtAddress.setText(about.getAddress());
			txtTozihat.setText(about.getTozihat());
		}else{
			cvAbout.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
		}
		// Runs even when cached data was loaded. With the card visible it ends as a toast; with
		// nothing cached the error panel shows the no-connection text.
		showError(getString(R.string.internet_connection_not_found));
	}
	
	 private void setRefreshing(final boolean value){
		 if(refreshList != null) {
			 // Posting defers the change to the view's message queue, so a call made during
			 // onCreate takes effect once the view is attached.
			 refreshList.post(new Runnable() {
				 @Override
				 public void run() {
					 refreshList.setRefreshing(value);
				 }
			 });
		 }
	 }

	 @Override
	 public void onSaveInstanceState(Bundle outState) {
		 super.onSaveInstanceState(outState);
		 outState.putInt(STATE_LIST_VISIBILITY, cvAbout.getVisibility()); 
		 outState.putInt(STATE_ERROR_VISIBILITY, errorView.getVisibility()); 
	 }

	@Override
	public void onTaskDone(JSONObject response) {
		L.m("onTaskDone about");
		DBAbout db = new DBAbout(ActivityAboutHeaddress.this);
		// The raw response is stored before parsing, whether or not parsing later yields an About.
		db.insert(response);
		setRefreshing(false);
		About about = DBAbout.parseJsonObject(response);
		// If parsing returns null, the views keep their previous state and no error is shown.
		if(about != null){   
			cvAbout.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
			txtName.setText(about.getName());
			txtMobile.setText(about.getMobile());
			txtTel.setText(about.getTel());
			txtAddress.setText(about.getAddress());
			txtTozihat.setText(about.getTozihat());

			L.t(ActivityAboutHeaddress.this, getString(R.string.information_recieved));
		}
	}

	@Override
	public void onExeption(IOException ex) {
		L.m("IOException");
		setRefreshing(false);
		showError(getString(R.string.error_connect_server));
	}

	@Override
	public void onExeption(JSONException ex) {
		L.m("JSONException");
		setRefreshing(false);
		showError(getString(R.string.error_json_exception));
	}

	@Override
	public void onExeption(ResponseIsWarningException ex, JSONObject response) {
		L.m("ResponseIsWarningException");
		setRefreshing(false);
		String text;
		try{
			// Shows the server's Warning text; if that key is missing, the generic JSON error
			// string is used instead.
			text = response.getString("Warning");
		}catch(JSONException e){
			text = getString(R.string.error_json_exception);
		}
		showError(text);
	}

	private void showError(String text){
		// With content on screen, errors appear as a toast and the panel stays hidden. With no
		// content, the panel zooms in and shows the text.
		if(cvAbout.getVisibility() == View.VISIBLE){
			errorView.setVisibility(View.GONE);
			L.t(ActivityAboutHeaddress.this, text);   
		}else{
			errorView.setVisibility(View.VISIBLE);
			AnimationUtils.animateZoomInView(errorView);
			txtError.setText(text);
		}
	}
}
