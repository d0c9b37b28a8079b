/*
 * Lets a user log in to, or sign up with, one headdress chosen before this screen, whose id, name
 * and admin flag come from intent extras. It switches between three panels in one layout: a choice
 * panel, a login form and a signup form, with admins taken straight to the login form. Each form
 * checks its fields locally, then posts them through TaskDone, which reports back to onTaskDone or
 * an onExeption overload. Signup first needs the phone-state permission, since it sends the device
 * IMEI. A finished request stores the login in DBConfig when the reply carries credentials,
 * broadcasts "finish_alert", opens MainActivity and closes this screen.
 */
package ir.pelnolia.activity;

import android.Manifest.permission;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import ir.pelnolia.json.Requestor;
import ir.pelnolia.anim.AnimationUtils;
import ir.pelnolia.callbacks.ITaskDoneListener;
import ir.pelnolia.database.DBConfig;
import ir.pelnolia.json.Util;
import ir.pelnolia.logging.L;
import ir.pelnolia.objects.Login;
import ir.pelnolia.rokh2.MainActivity;
import ir.pelnolia.rokh2.R;
import ir.pelnolia.rokh2.ResponseIsWarningException;
import ir.pelnolia.task.TaskDone;
import ir.pelnolia.view.XEditText;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends AppCompatActivity implements ITaskDoneListener,View.OnClickListener{
    /**
     * Keys of the intent extras read in onCreate; all three must be supplied, since the extras
     * bundle is read without a null check.
     */
    public static final String HEADDRESS_IS_ADMIN="headdress_is_admin";
    public static final String HEADDRESS_NAME="headdress_name";
    public static final String HEADDRESS_ID="headdress_id";

    private boolean headdressIsAdmin;
    private String headdressName;
    private int headdressId;

    /**
     * The three panels; exactly one is visible at a time, and onBackPressed uses the choice
     * panel's visibility to tell where the user is.
     */
    private View contentChoice,contentLogin,contentSignup;
    private View llMoshtariChoiceLogin,llMoshtariChoiceSignup;

    private XEditText txtMobile,txtPass,txtSignupName,txtSignupMobile,txtSignupPass,txtSignupPass2;
    private View btnLogin,btnSignup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle b=getIntent().getExtras();
        headdressIsAdmin=b.getBoolean(HEADDRESS_IS_ADMIN);
        headdressId=b.getInt(HEADDRESS_ID);
        headdressName=b.getString(HEADDRESS_NAME);

        contentChoice=findViewById(R.id.rlChoice);
        contentLogin =findViewById(R.id.rlLogin);
        contentSignup =findViewById(R.id.rlSignup);
        // Admins get only the login form, while customers start on the choice panel.
        if(headdressIsAdmin) {
            contentLogin.setVisibility(View.VISIBLE);
            contentChoice.setVisibility(View.GONE);
            contentSignup.setVisibility(View.GONE);
        }else{
            contentLogin.setVisibility(View.GONE);
            contentChoice.setVisibility(View.VISIBLE);
            contentSignup.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.txtTitle)).setText(headdressName);
        //login
        txtMobile=(XEditText) findViewById(R.id.txtMobile);
        txtPass=(XEditText) findViewById(R.id.txtPass);
        btnLogin=findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
        //signup
        llMoshtariChoiceLogin=findViewById(R.id.llMoshtariChoiceLogin);
        llMoshtariChoiceSignup=findViewById(R.id.llMoshtariChoiceSignup);
        llMoshtariChoiceLogin.setOnClickListener(this);
        llMoshtariChoiceSignup.setOnClickListener(this);

        txtSignupName=(XEditText) findViewById(R.id.txtSignupName);
        txtSignupMobile=(XEditText) findViewById(R.id.txtSignupMobile);
        txtSignupPass=(XEditText) findViewById(R.id.txtSignupPass);
        txtSignupPass2=(XEditText) findViewById(R.id.txtSignupPass2);
        btnSignup=findViewById(R.id.btnSignup);
        btnSignup.setOnClickListener(this);

        ((TextView)findViewById(R.id.txtLnkRememberPass)).setMovementMethod(LinkMovementMethod.getInstance());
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
     * For an admin, back always leaves the screen; for a customer on the login or signup form it
     * returns to the choice panel with a zoom animation, and only a second press from the choice
     * panel leaves.
     */
    @Override
    public void onBackPressed() {
        if(headdressIsAdmin)
            super.onBackPressed();
        else if(contentChoice.getVisibility()==View.GONE){
            contentSignup.setVisibility(View.GONE);
            contentLogin.setVisibility(View.GONE);
            contentChoice.setVisibility(View.VISIBLE);
            AnimationUtils.animateZoomInView(contentChoice);
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Hides the keyboard for every text field before acting, because any of the panels may have
     * had focus.
     */
    @Override
    public void onClick(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtMobile.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(txtPass.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(txtSignupName.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(txtSignupMobile.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(txtSignupPass.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(txtSignupPass2.getWindowToken(), 0);
        switch(view.getId()){
            case R.id.btnLogin:
                clickLogin();
                break;
            case R.id.btnSignup:
                clickSignup();
                break;
            case R.id.llMoshtariChoiceLogin:
                clickMoshtariChoiceLogin();
                break;
            case R.id.llMoshtariChoiceSignup:
                clickMoshtariChoiceSignup();
                break;
        }
    }

    /**
     * Validates the mobile and password, then posts the login with the admin flag sent as "1" or
     * "0".
     */
    private void clickLogin() {
        final String mobile=txtMobile.getText().toString();
        final String pass=txtPass.getText().toString();
        try{
            // A mobile must be exactly 11 characters starting with "09", such as "09123456789";
            // "9123456789" fails on length and "08123456789" on the second character.
            if (!(mobile.length() == 11 && mobile.charAt(0) == '0' && mobile.charAt(1) == '9')) {
                L.t(this, getString(R.string.warning_mobile));
                txtMobile.requestFocus();
                return;
            }
        }catch(Exception e){
            L.t(this, getString(R.string.warning_mobile));
            txtMobile.requestFocus();
            return;
        }
        // Any non-empty password passes here; the server decides whether it is right.
        if (pass.length() == 0){
            L.t(this, getString(R.string.warning_pass));
            txtPass.requestFocus();
        }else {
            Map<String,String> postData=new HashMap<String, String>();
            postData.put("HeaddressId",""+headdressId);
            postData.put("Mobile",mobile);
            postData.put("Admin",(headdressIsAdmin?"1":"0"));
            postData.put("Pass", pass);
            new TaskDone(this,this, Requestor.URL_CHECK_LOGIN,postData,true);
        }
    }


    /**
     * Checks name, mobile and password in that order and stops at the first failure, moving focus
     * to that field.
     */
    private void clickSignup() {
        final String name=txtSignupName.getText().toString().trim();
        if (name.length() == 0){
            L.t(this, getString(R.string.warning_name));
            txtSignupName.requestFocus();
        } else {
            try{
                if (!(txtSignupMobile.getText().length() == 11 && txtSignupMobile.getText().charAt(0) == '0'
                        && txtSignupMobile.getText().charAt(1) == '9')) {
                    L.t(this, getString(R.string.warning_mobile));
                    txtSignupMobile.requestFocus();
                    return;
                }
            }catch(Exception e){
                L.t(this, getString(R.string.warning_mobile));
                txtSignupMobile.requestFocus();
                return;
            }
            // Signup needs a password of at least 3 characters, and the repeat field must match it
            // exactly.
            if (txtSignupPass.getText().length() < 3){
                L.t(this, getString(R.string.warning_length_pass));
                txtSignupPass.requestFocus();
            }else if (!(txtSignupPass2.getText().toString().equals(txtSignupPass.getText().toString()))) {
                L.t(this, getString(R.string.warning_repeat_pass));
                txtSignupPass2.requestFocus();
            }else {
                int permissionPhoneState= ContextCompat.checkSelfPermission(this,
                        permission.READ_PHONE_STATE);
                if(permissionPhoneState== PackageManager.PERMISSION_GRANTED){
                    callSignupUrl();
                }else{
                    // Request code 1 is not checked in onRequestPermissionsResult, which always
                    // retries the signup on a grant.
                    ActivityCompat.requestPermissions(this,
                            new String[]{permission.READ_PHONE_STATE}, 1);
                }
            }
        }
    }

    private void clickMoshtariChoiceLogin() {
        contentLogin.setVisibility(View.VISIBLE);
        contentChoice.setVisibility(View.GONE);
        contentSignup.setVisibility(View.GONE);
        AnimationUtils.animateZoomInView(contentLogin);
    }

    private void clickMoshtariChoiceSignup() {
        contentLogin.setVisibility(View.GONE);
        contentChoice.setVisibility(View.GONE);
        contentSignup.setVisibility(View.VISIBLE);
        AnimationUtils.animateZoomInView(contentSignup);
    }

    /**
     * Handles the reply of both login and signup, since both requests use this activity as
     * listener.
     */
    @Override
    public void onTaskDone(JSONObject response) {
        String name="";
        String mobile="";
        String pass="";
        int maxShowdays=0;
        try{
            if(Util.Contains(response,"Name")){
                name=response.getString("Name");
            }
            if(Util.Contains(response,"Mobile")){
                mobile=response.getString("Mobile");
            }
            if(Util.Contains(response,"Pass")){
                pass=response.getString("Pass");
            }
            if(Util.Contains(response,"MaxShowDays")){
                maxShowdays=response.getInt("MaxShowDays");
            }
        }catch(Exception e){
            name="";
            mobile="";
            pass="";
        }
        // The login is stored only when the reply carries both a mobile and a password; the screen
        // still moves on to MainActivity either way.
        if(!mobile.equals("") && !pass.equals("")) {
            DBConfig db = new DBConfig(this);
            db.insertLogin(new Login(headdressId, headdressName,
                    (headdressIsAdmin ? 1 : 0), name, mobile, pass, maxShowdays));
        }
        // Broadcasts "finish_alert" before starting MainActivity, so any receiver registered for
        // that action gets the signal first.
        Intent i=new Intent("finish_alert");
	    sendBroadcast(i);
        Intent intent=new Intent(this,MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onExeption(IOException ex) {
        L.m("InterruptedException");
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
        String text;
        try {
            // A warning reply without a "Warning" string shows the generic JSON error text
            // instead.
            text=response.getString("Warning");
        } catch (JSONException e) {
            text=getString(R.string.error_json_exception);
        }
        L.t(this,text);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callSignupUrl();
        } else {
            L.t(this,getString(R.string.PermissionReadPhoneState));
        }
    }

    /**
     * Reads the signup fields again at send time, which matters when this runs after the
     * permission dialog; the name is trimmed as in the check.
     */
    private void callSignupUrl(){
        Map<String,String> postData=new HashMap<String, String>();
        postData.put("HeaddressId",""+headdressId);
        postData.put("Mobile",txtSignupMobile.getText().toString());
        postData.put("Pass",txtSignupPass.getText().toString());
        postData.put("Name",txtSignupName.getText().toString().trim());
        postData.put("IMEI", Util.getIMEI(this));
        new TaskDone(this,this, Requestor.URL_SIGNUP ,postData,true);
    }
}
