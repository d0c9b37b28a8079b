/*
 * Shows the gallery folders fetched from a server in a swipe-to-refresh list, and lets the user
 * add a folder or, after a long press, edit or remove one. Every fetch and change is sent through
 * TaskDone with a map of credentials read from Requestor. A successful add, edit or remove starts
 * the list fetch again, and the reply to that fetch lands in this activity's own onTaskDone and
 * onExeption methods. The add and edit dialogs share the selectedPhoto path and the imgPreview
 * field with onActivityResult. A photo taken or picked therefore shows in the dialog built last
 * and is read back when that dialog is submitted. The list and the error view's visibility are
 * saved in the instance state, so a recreated screen restores them without a new request.
 */
package ir.pelnolia.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.kosalgeek.android.photoutil.CameraPhoto;
import com.kosalgeek.android.photoutil.GalleryPhoto;
import com.kosalgeek.android.photoutil.ImageBase64;
import com.kosalgeek.android.photoutil.ImageLoader;

import ir.pelnolia.adapter.AdapterGalleryFolders;
import ir.pelnolia.anim.AnimationUtils;
import ir.pelnolia.callbacks.ILongClickGalleryFolderListener;
import ir.pelnolia.callbacks.ITaskDoneListener;
import ir.pelnolia.database.DBConfig;
import ir.pelnolia.json.Parser;
import ir.pelnolia.json.Requestor;
import ir.pelnolia.json.Util;
import ir.pelnolia.logging.L;
import ir.pelnolia.objects.GalleryFolder;
import ir.pelnolia.rokh2.MyApplication;
import ir.pelnolia.rokh2.R;
import ir.pelnolia.rokh2.ResponseIsWarningException;
import ir.pelnolia.task.TaskDone;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for its own add button, for replies to the list fetch, for pull-to-refresh and for long
 * presses on folders.
 */
public class ActivityGalleryFolders extends AppCompatActivity implements View.OnClickListener, ITaskDoneListener,SwipeRefreshLayout.OnRefreshListener,ILongClickGalleryFolderListener{
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_LIST = "state_list";
    private static final String STATE_ERROR_VISIBILITY = "state_error_visibility";

    private Toolbar toolbar;
    private FloatingActionButton fab;
    private SwipeRefreshLayout refresh;
    private RecyclerView recyclerView;
    private View errorView;
    private TextView txtError;

    private AdapterGalleryFolders adapter;
    /**
     * Starts empty and is replaced, never appended to, by each successful parse or by the restored
     * bundle.
     */
    private ArrayList<GalleryFolder> list = new ArrayList<>();

    /**
     * Path of the last photo taken or picked. It is cleared to an empty string before each add or
     * edit dialog opens and set again in onActivityResult.
     */
    private String selectedPhoto;

    /**
     * Reassigned by each dialog builder to that dialog's preview, so onActivityResult always draws
     * into the dialog created most recently.
     */
    private ImageView imgPreview;

    private CameraPhoto cameraPhoto;
    private GalleryPhoto galleryPhoto;

    /**
     * Activity request codes matched in onActivityResult. They are kept apart from the permission
     * request codes 1 and 2 handled in onRequestPermissionsResult.
     */
    private final int CAMERA_REQUEST = 11;
    private final int GALLERY_REQUEST = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery_folders);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        errorView = findViewById(R.id.errorView);
        txtError = (TextView) findViewById(R.id.txtError);
        recyclerView = (RecyclerView) findViewById(R.id.list);

        // The column count must be chosen before the list is first laid out;
        // onConfigurationChanged repeats this step later.
        setLayoutManager(getResources().getConfiguration());

        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refresh.setOnRefreshListener(this);
        refresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // The adapter gets its items only through setList, either from the restored bundle or from
        // a parsed reply.
        adapter = new AdapterGalleryFolders(this,this);
        recyclerView.setAdapter(adapter);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(this);

        cameraPhoto = new CameraPhoto(this);
        galleryPhoto = new GalleryPhoto(this);

        // On recreation no request is made. The saved list is shown and the error view takes the
        // saved visibility; any value other than the three known constants leaves the layout's
        // default.
        if (savedInstanceState != null) {
            L.m("Read from savedInstanceState");
            list = savedInstanceState.getParcelableArrayList(STATE_LIST);
            adapter.setList(list);
            int visibility = savedInstanceState.getInt(STATE_ERROR_VISIBILITY);
            if (visibility == View.VISIBLE)
                errorView.setVisibility(View.VISIBLE);
            else if(visibility == View.INVISIBLE)
                errorView.setVisibility(View.INVISIBLE);
            else if(visibility == View.GONE)
                errorView.setVisibility(View.GONE);
        } else {
            // First launch only: the spinner is shown here, and onTaskDone or an onExeption
            // overload turns it off again.
            setRefreshing(true);
            startTask();
        }

        DBConfig dbConfig = new DBConfig(this);
        // When the login's getIsModir() is 0, the add button is removed from the screen.
        if(dbConfig.getLogin().getIsModir()==0) {
            CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
            // The anchor is cleared before hiding, because CoordinatorLayout manages the
            // visibility of anchored children and could otherwise show the button again.
            p.setAnchorId(View.NO_ID);
            fab.setLayoutParams(p);
            fab.setVisibility(View.GONE);
        }
    }
    /**
     * Posts the headdress id, mobile, password and admin flag to the folder-list URL. Numbers
     * become strings by concatenation with an empty string. The reply is routed to this activity's
     * listener methods.
     */
    private void startTask() {
        String url = Requestor.URL_GET_GALLERY_FOLDERS;
        Map<String, String> postData = new HashMap<>();
        postData.put("HeaddressId", Requestor.getHeaddressId()+"");
        postData.put("Mobile", Requestor.getMobile());
        postData.put("Pass", Requestor.getPass());
        postData.put("Admin", Requestor.getIsModir()+"");
        new TaskDone(this,this,url, postData,false);
    }

    @Override
    public void onClick(View v) {
        // Only the add button registers this activity as its click listener, so other ids fall
        // through without action.
        switch (v.getId()) {
            case R.id.fab:
                // Cleared so a photo picked for an earlier dialog is not sent with this one.
                selectedPhoto = "";
                getAddDialog().show();
                break;
        }
    }
    /**
     * Builds a fresh add dialog on each call. The photo picker row appears only while the icon
     * checkbox is ticked.
     */
    private Dialog getAddDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_gallery_folder);

        imgPreview=(ImageView) dialog.findViewById(R.id.imgPreview);

        final EditText txtFolderName = (EditText) dialog.findViewById(R.id.txtFolderName);


        final AppCompatCheckBox chkIcon = (AppCompatCheckBox) dialog.findViewById(R.id.chkIcon);
        // Toggles the picker row between visible and gone to match the checkbox state after the
        // click.
        chkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCompatCheckBox chkIcon = (AppCompatCheckBox) v;
                View llSelectPic = dialog.findViewById(R.id.llSelectPic);
                if (chkIcon.isChecked())
                    llSelectPic.setVisibility(View.VISIBLE);
                else
                    llSelectPic.setVisibility(View.GONE);
            }
        });

        dialog.findViewById(R.id.imgCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preparingCamera();
            }
        });

        dialog.findViewById(R.id.imgGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preparingGallery();
            }
        });

        View btnSabt = dialog.findViewById(R.id.btnSabt);
        // Hides the keyboard first, then checks the trimmed name. For example, "  " trims to
        // length 0, shows the warning and puts focus back on the field, leaving the dialog open.
        btnSabt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtFolderName.getWindowToken(), 0);

                String FolderName = txtFolderName.getText().toString().trim();
                if(FolderName.length()==0) {
                    L.t(ActivityGalleryFolders.this, getString(R.string.warning_folder_name));
                    txtFolderName.requestFocus();
                }else{
                    String encodedPic="";
                    // With the icon ticked, the photo at selectedPhoto is loaded at a requested
                    // size of 320 by 200 and rotated by Util.RotateTrue. It is then
                    // Base64-encoded. If the file cannot be found, the method toasts and returns
                    // before sending, so the dialog stays open for another pick.
                    if (chkIcon.isChecked()) {
                        try {
                            Bitmap bitmap = ImageLoader.init().from(selectedPhoto).requestSize(320, 200).getBitmap();
                            bitmap = Util.RotateTrue(bitmap, selectedPhoto);
                            encodedPic = ImageBase64.encode(bitmap);
                        }catch (FileNotFoundException e){
                            L.t(ActivityGalleryFolders.this,getString(R.string.take_photo_error));
                            return;
                        }
                    }

                    // When the icon is not ticked, FolderImage is sent as an empty string.
                    String url = Requestor.URL_ADD_GALLERY_FOLDER;
                    Map<String, String> postData = new HashMap<>();
                    postData.put("HeaddressId", Requestor.getHeaddressId() + "");
                    postData.put("Mobile", Requestor.getMobile());
                    postData.put("Pass", Requestor.getPass());
                    postData.put("FolderName", FolderName);
                    postData.put("FolderImage", encodedPic);

                    // The reply goes to this anonymous listener, not to the activity. A failed add
                    // therefore only toasts and leaves the list and error view unchanged, while
                    // success shows a message and fetches the list again.
                    new TaskDone(ActivityGalleryFolders.this, new ITaskDoneListener() {
                        @Override
                        public void onTaskDone(JSONObject response) {
                            L.t(ActivityGalleryFolders.this, getString(R.string.set_succsessfully));
                            setRefreshing(true);
                            startTask();
                        }

                        @Override
                        public void onExeption(IOException ex) {
                            L.m("IOException");
                            L.t(ActivityGalleryFolders.this, getString(R.string.error_connect_server));
                        }

                        @Override
                        public void onExeption(JSONException ex) {
                            L.m("JSONException");
                            L.t(ActivityGalleryFolders.this, getString(R.string.error_json_exception));
                        }

                        @Override
                        public void onExeption(ResponseIsWarningException ex, JSONObject response) {
                            L.m("ResponseIsWarningException");
                            // The server's "Warning" text is shown when the reply carries one;
                            // otherwise the generic JSON error message is used.
                            String warning = "";
                            try {
                                warning = response.getString("Warning");
                            } catch (JSONException e) {
                                warning = getString(R.string.error_json_exception);
                            }
                            L.t(ActivityGalleryFolders.this, warning);
                        }
                    }, url, postData,true);


                    // The dialog closes as soon as the request starts, before any reply arrives.
                    dialog.cancel();
                }
            }
        });
        View btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        return dialog;
    }

    /**
     * Builds an edit dialog for the folder whose server id is id, with the name field pre-filled
     * from title.
     */
    private Dialog getEditDialog(final int id , String title){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_gallery_folder);

        imgPreview=(ImageView) dialog.findViewById(R.id.imgPreview);

        final EditText txtFolderName = (EditText) dialog.findViewById(R.id.txtFolderName);
        final AppCompatCheckBox chkKeepOldIcon = (AppCompatCheckBox) dialog.findViewById(R.id.chkKeepOldIcon);
        final AppCompatCheckBox chkIcon = (AppCompatCheckBox) dialog.findViewById(R.id.chkIcon);

        txtFolderName.setText(title);

        // In both branches the picker row is hidden and the icon box unticked. So a new photo is
        // encoded only after the user clears "keep old icon" and then ticks the icon box again;
        // clearing "keep" just reveals the icon box's row.
        chkKeepOldIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCompatCheckBox chkKeepOldIcon = (AppCompatCheckBox) v;
                View trChkIcon = dialog.findViewById(R.id.trChkIcon);
                View llSelectPic = dialog.findViewById(R.id.llSelectPic);
                if (chkKeepOldIcon.isChecked()) {
                    llSelectPic.setVisibility(View.GONE);
                    trChkIcon.setVisibility(View.GONE);
                    chkIcon.setChecked(false);
                } else {
                    llSelectPic.setVisibility(View.GONE);
                    trChkIcon.setVisibility(View.VISIBLE);
                    chkIcon.setChecked(false);
                }
            }
        });

        chkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCompatCheckBox chkIcon = (AppCompatCheckBox) v;
                View llSelectPic = dialog.findViewById(R.id.llSelectPic);
                if (chkIcon.isChecked())
                    llSelectPic.setVisibility(View.VISIBLE);
                else
                    llSelectPic.setVisibility(View.GONE);
            }
        });

        dialog.findViewById(R.id.imgCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preparingCamera();
            }
        });

        dialog.findViewById(R.id.imgGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preparingGallery();
            }
        });

        View btnSabt = dialog.findViewById(R.id.btnSabt);
        btnSabt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtFolderName.getWindowToken(), 0);

                String FolderName = txtFolderName.getText().toString().trim();
                if(FolderName.length()==0) {
                    L.t(ActivityGalleryFolders.this, getString(R.string.warning_folder_name));
                    txtFolderName.requestFocus();
                }else{
                    String encodedPic="";
                    // A new image is encoded only when the old icon is not kept and the icon box
                    // is ticked. In every other case NewImage is an empty string.
                    if (!chkKeepOldIcon.isChecked()) {
                        if (chkIcon.isChecked()) {
                            try {
                                Bitmap bitmap = ImageLoader.init().from(selectedPhoto).requestSize(320, 200).getBitmap();
                                bitmap = Util.RotateTrue(bitmap, selectedPhoto);
                                encodedPic = ImageBase64.encode(bitmap);
                            }catch (FileNotFoundException e){
                                L.t(ActivityGalleryFolders.this,getString(R.string.take_photo_error));
                                return;
                            }
                        }
                    }

                    String url = Requestor.URL_EDIT_GALLERY_FOLDER;
                    Map<String, String> postData = new HashMap<>();
                    postData.put("HeaddressId", Requestor.getHeaddressId() + "");
                    postData.put("Mobile", Requestor.getMobile());
                    postData.put("Pass", Requestor.getPass());
                    postData.put("FolderId", id + "");
                    // For example, with "keep" ticked this sends KeepOldImage "1" and NewImage "".
                    // With "keep" cleared and no icon, it sends "0" and "".
                    postData.put("KeepOldImage", chkKeepOldIcon.isChecked()?"1":"0");
                    postData.put("NewName", FolderName);
                    postData.put("NewImage", encodedPic);

                    // As with adding, only success refreshes the list; failures just toast.
                    new TaskDone(ActivityGalleryFolders.this, new ITaskDoneListener() {
                        @Override
                        public void onTaskDone(JSONObject response) {
                            L.t(ActivityGalleryFolders.this, getString(R.string.set_succsessfully));
                            setRefreshing(true);
                            startTask();
                        }

                        @Override
                        public void onExeption(IOException ex) {
                            L.m("IOException");
                            L.t(ActivityGalleryFolders.this, getString(R.string.error_connect_server));
                        }

                        @Override
                        public void onExeption(JSONException ex) {
                            L.m("JSONException");
                            L.t(ActivityGalleryFolders.this, getString(R.string.error_json_exception));
                        }

                        @Override
                        public void onExeption(ResponseIsWarningException ex, JSONObject response) {
                            L.m("ResponseIsWarningException");
                            String warning = "";
                            try {
                                warning = response.getString("Warning");
                            } catch (JSONException e) {
                                warning = getString(R.string.error_json_exception);
                            }
                            L.t(ActivityGalleryFolders.this, warning);
                        }
                    }, url, postData,true);


                    dialog.cancel();
                }
            }
        });
        View btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        return dialog;
    }

    /**
     * The camera needs both CAMERA and WRITE_EXTERNAL_STORAGE. If either is missing, both are
     * requested under code 1, and onRequestPermissionsResult starts the camera once they are
     * granted.
     */
    private void preparingCamera(){
        int permissionCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int permissionWriteStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCamera == PackageManager.PERMISSION_GRANTED &&
                permissionWriteStorage == PackageManager.PERMISSION_GRANTED) {
            runActivityTakePhoto();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }
    /**
     * Opens the picker at once when read access is granted. Otherwise it asks under code 2, and
     * onRequestPermissionsResult opens the picker after a grant.
     */
    private void preparingGallery() {
        int permissionReadStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionReadStorage == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(galleryPhoto.openGalleryIntent(), GALLERY_REQUEST);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
        }
    }

    /**
     * Keeps the current list and the error view's visibility so onCreate can rebuild the screen
     * without fetching.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(STATE_LIST, list);
        outState.putInt(STATE_ERROR_VISIBILITY, errorView.getVisibility());
    }
    /**
     * Returns true for every item, including ones it does not handle. The up arrow behaves like
     * the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }
    /**
     * Android calls this only for configuration changes the activity is declared to handle itself.
     * Otherwise the activity is recreated and onCreate chooses the layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayoutManager(newConfig);
    }

    /**
     * Landscape gives two staggered columns; portrait, or any other orientation value, gives one.
     */
    private void setLayoutManager(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        } else {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        }
    }
    /**
     * The pull gesture already shows the spinner, so only the fetch is started here.
     */
    @Override
    public void onRefresh() {
        L.m("onRefresh");
        startTask();
    }

    /**
     * The change is posted to the view's message queue so it runs on the UI thread after pending
     * work. The null check covers calls made before the layout is bound.
     */
    private void setRefreshing(final boolean value){
        if (refresh != null) {
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    refresh.setRefreshing(value);
                }
            });
        }
    }

    /**
     * Opens a small menu with edit and remove choices for the pressed folder. The menu is sized to
     * six sevenths of the screen width: for 1080 pixels, 1080 * 6 / 7 = 925 after integer
     * division.
     */
    @Override
    public void onLongClickGalleryFolder(final int id,final  String title) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_gallery_edit_remove);

        View cvEdit = dialog.findViewById(R.id.cvEdit);
        cvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared so the edit dialog starts without a photo left from an earlier dialog;
                // the menu closes once the edit dialog is shown.
                selectedPhoto = "";
                getEditDialog(id,title).show();
                dialog.cancel();
            }
        });

        View cvRemove = dialog.findViewById(R.id.cvRemove);
        cvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping remove sends the folder id straight away. The menu closes before the
                // reply, and only success reloads the list.
                String url = Requestor.URL_REMOVE_GALLERY_FOLDER;
                Map<String, String> postData = new HashMap<>();
                postData.put("HeaddressId", Requestor.getHeaddressId() + "");
                postData.put("Mobile", Requestor.getMobile());
                postData.put("Pass", Requestor.getPass());
                postData.put("FolderId", id + "");

                new TaskDone(ActivityGalleryFolders.this, new ITaskDoneListener() {
                    @Override
                    public void onTaskDone(JSONObject response) {
                        L.t(ActivityGalleryFolders.this, getString(R.string.remove_succsessfully));
                        setRefreshing(true);
                        startTask();
                    }

                    @Override
                    public void onExeption(IOException ex) {
                        L.m("IOException");
                        L.t(ActivityGalleryFolders.this, getString(R.string.error_connect_server));
                    }

                    @Override
                    public void onExeption(JSONException ex) {
                        L.m("JSONException");
                        L.t(ActivityGalleryFolders.this, getString(R.string.error_json_exception));
                    }

                    @Override
                    public void onExeption(ResponseIsWarningException ex, JSONObject response) {
                        L.m("ResponseIsWarningException");
                        String warning = "";
                        try {
                            warning = response.getString("Warning");
                        } catch (JSONException e) {
                            warning = getString(R.string.error_json_exception);
                        }
                        L.t(ActivityGalleryFolders.this, warning);
                    }
                }, url, postData,true);


                dialog.cancel();
            }
        });

        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int width = metrics.widthPixels;
        width = width * 6 / 7;
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored, and selectedPhoto keeps its earlier value. So is
        // a pick that reaches a screen made anew, which has no dialog to show it in.
        if (resultCode == RESULT_OK && imgPreview != null) {
            // The camera path was fixed when takePhotoIntent built the intent. selectedPhoto is
            // set before the load, so it keeps the new path even if the preview fails. The preview
            // is requested at 512 by 512, while the upload uses 320 by 200.
            if (requestCode == CAMERA_REQUEST) {
                try {
                    String photoPath = cameraPhoto.getPhotoPath();
                    selectedPhoto = photoPath;
                    Bitmap bitmap = ImageLoader.init().from(photoPath).requestSize(512, 512).getBitmap();
                    bitmap = Util.RotateTrue(bitmap, photoPath);
                    imgPreview.setImageBitmap(bitmap);
                }catch (FileNotFoundException e){
                    L.t(this,getString(R.string.take_photo_error));
                }
            } else if (requestCode == GALLERY_REQUEST) {
                try {
                    // The returned content URI is handed to GalleryPhoto to resolve a file path,
                    // which is then treated the same way as a camera photo.
                    galleryPhoto.setPhotoUri(data.getData());
                    String photoPath = galleryPhoto.getPath();
                    selectedPhoto = photoPath;
                    Bitmap bitmap = ImageLoader.init().from(photoPath).requestSize(512, 512).getBitmap();
                    bitmap = Util.RotateTrue(bitmap, photoPath);
                    imgPreview.setImageBitmap(bitmap);
                }catch (FileNotFoundException e){
                    L.t(this,getString(R.string.take_photo_error));
                }
            }

        }
    }

    @Override
    public void onTaskDone(JSONObject response) {
        L.m("onGalleryFoldersLoaded");
        setRefreshing(false);
        try {
            list = Parser.parseGetGalleryFoldersResponse(response);
            adapter.setList(list);
            if(list.size()>0){
                errorView.setVisibility(View.GONE);
            }else {
                showError(getString(R.string.not_found_enything));
            }
        }catch (Exception e){
            L.t(this,getString(R.string.error_json_exception));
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
        String warning = "";
        try {
            warning = response.getString("Warning");
        } catch (JSONException e) {
            warning = getString(R.string.error_json_exception);
        }
        showError(warning);
    }
    /**
     * If the adapter still holds items, the error view stays hidden and the message appears as a
     * toast over the old list. Otherwise the error view zooms in with the text.
     */
    private void showError(String txt){
        if(adapter.getItemCount()>0){
            errorView.setVisibility(View.GONE);
            L.t(MyApplication.getAppContext(),txt);
        }else {
            errorView.setVisibility(View.VISIBLE);
            AnimationUtils.animateZoomInView(errorView);
            txtError.setText(txt);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    runActivityTakePhoto();
                } else {
                    L.t(this, getString(R.string.PermissionCamera));
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(galleryPhoto.openGalleryIntent(), GALLERY_REQUEST);
                } else {
                    L.t(this, getString(R.string.PermissionGallery));
                }
                break;
        }
    }

    /**
     * takePhotoIntent can throw an IOException; in that case the camera is not started and an
     * error toast is shown.
     */
    private void runActivityTakePhoto(){
        try {
            startActivityForResult(cameraPhoto.takePhotoIntent(), CAMERA_REQUEST);
        } catch (IOException e) {
            L.t(this, getString(R.string.take_photo_error));
        }
    }

}
