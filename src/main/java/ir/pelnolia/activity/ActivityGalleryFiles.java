/*
 * Shows the files of one gallery folder loaded from the server, and lets admin users add, edit and
 * remove them. onCreate reads the folder id, name and image URL from the intent extras. startTask
 * posts the stored credentials and the folder id, and the reply comes back through this activity's
 * own ITaskDoneListener methods: onTaskDone fills the list and adapter, and each failure goes to
 * showError. The add and edit dialogs share imgPreview and selectedPhoto with onActivityResult,
 * which fills them after a camera or gallery pick. A successful add, edit or remove starts the
 * same reload. The list and the error view's visibility survive recreation through the saved
 * instance state.
 */
package ir.pelnolia.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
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
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.kosalgeek.android.photoutil.CameraPhoto;
import com.kosalgeek.android.photoutil.GalleryPhoto;
import com.kosalgeek.android.photoutil.ImageBase64;

import ir.pelnolia.adapter.AdapterGalleryFiles;
import ir.pelnolia.anim.AnimationUtils;
import ir.pelnolia.callbacks.ILongClickGalleryFileListener;
import ir.pelnolia.callbacks.ITaskDoneListener;
import ir.pelnolia.database.DBConfig;
import ir.pelnolia.json.Parser;
import ir.pelnolia.json.Requestor;
import ir.pelnolia.json.Util;
import ir.pelnolia.json.VolleySingleton;
import ir.pelnolia.logging.L;
import ir.pelnolia.objects.GalleryFile;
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
 * یک لیست از فایلهای گالری را نشان می دهد
 */
public class ActivityGalleryFiles extends AppCompatActivity implements View.OnClickListener, ITaskDoneListener, SwipeRefreshLayout.OnRefreshListener, ILongClickGalleryFileListener {

    /**
     * Bundle keys for onSaveInstanceState. When onCreate finds them, it restores the screen from
     * them and makes no network request.
     */
    private static final String STATE_LIST = "state_list";
    private static final String STATE_ERROR_VISIBILITY = "state_error_visibility";

    /**
     * Intent extra keys the caller sets. FOLDER_ID is read as an int, FOLDER_NAME becomes the
     * title text, and FOLDER_IMAGE_URL is an optional header image.
     */
    public static final String FOLDER_NAME = "folder_name";
    public static final String FOLDER_ID = "folder_id";
    public static final String FOLDER_IMAGE_URL = "folder_image_url";

    /**
     * errorView is the full-screen message panel. showError shows it only while the adapter has no
     * items.
     */
    private View errorView;
    private TextView txtError;
    private SwipeRefreshLayout refresh;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private FloatingActionButton fab;

    /**
     * Holds the last parsed server reply. Each successful load replaces it rather than merging
     * into it, and it is the list written to the saved state.
     */
    private ArrayList<GalleryFile> list;
    private AdapterGalleryFiles adapter;
    /**
     * Read once in onCreate. Every reload and every add request reuse it.
     */
    private int folderId;

    /**
     * imgPreview and selectedPhoto are shared by the add or edit dialog built last and by
     * onActivityResult. Each dialog builder rebinds imgPreview to its own preview view, and
     * selectedPhoto is set to "" just before a dialog is shown.
     */
    private ImageView imgPreview;
    private String selectedPhoto;
    /**
     * cameraPhoto supplies the capture intent and later reports the photo path that
     * onActivityResult reads back. Both helpers are created in onCreate.
     */
    private CameraPhoto cameraPhoto;
    private GalleryPhoto galleryPhoto;
    /**
     * Activity request codes for startActivityForResult. They are separate from the permission
     * request codes 1 and 2 handled in onRequestPermissionsResult.
     */
    private final int
            CAMERA_REQUEST = 11,
            GALLERY_REQUEST = 12;

    /**
     * Starts with an empty list, so a list exists before the first load answers.
     */
    public ActivityGalleryFiles() {
        list = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_files);

        Bundle b = getIntent().getExtras();
        // Bundle.getInt returns 0 when the key is absent, so a caller that omits FOLDER_ID loads
        // folder 0.
        folderId = b.getInt(FOLDER_ID);

        final ImageView imgFolder = (ImageView) findViewById(R.id.imgFolder);
        ImageLoader imageLoader = VolleySingleton.getsInstance().getImageLoader();
        // Volley loads the header image only when the URL is non-null and non-empty. A missing
        // URL, an empty URL or a load error each show the noimage placeholder.
        if (b.getString(FOLDER_IMAGE_URL) != null) {
            if (b.getString(FOLDER_IMAGE_URL).length() > 0) {
                imageLoader.get(b.getString(FOLDER_IMAGE_URL), new ImageLoader.ImageListener() {
                    // Volley may call this first with isImmediate true and a null bitmap when the
                    // image is not cached, then call it again with the loaded bitmap.
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        imgFolder.setImageBitmap(response.getBitmap());
                    }

                    public void onErrorResponse(VolleyError error) {
                        imgFolder.setImageResource(R.drawable.noimage);
                    }
                });
            } else {
                imgFolder.setImageResource(R.drawable.noimage);
            }
        } else {
            imgFolder.setImageResource(R.drawable.noimage);
        }

        ((TextView) findViewById(R.id.txtTitle)).setText(b.getString(FOLDER_NAME));

        // The toolbar becomes the action bar. Its up arrow arrives in onOptionsItemSelected as
        // android.R.id.home and acts as back.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        errorView = findViewById(R.id.errorView);
        txtError = (TextView) findViewById(R.id.txtError);

        recyclerView = (RecyclerView) findViewById(R.id.list);
        // The column count follows the current orientation. onConfigurationChanged later calls the
        // same helper.
        setLayoutManager(getResources().getConfiguration());

        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refresh.setOnRefreshListener(this);
        refresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // The adapter gets its data only through setList, either from the saved state below or
        // from onTaskDone.
        adapter = new AdapterGalleryFiles(this, this);
        recyclerView.setAdapter(adapter);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(this);

        cameraPhoto = new CameraPhoto(this);
        galleryPhoto = new GalleryPhoto(this);

        // Restore path: the saved list and error visibility are shown again without a request.
        // Fresh path: the spinner starts and the folder is requested.
        if (savedInstanceState != null) {
            L.m("Read from savedInstanceState");
            list = savedInstanceState.getParcelableArrayList(STATE_LIST);
            adapter.setList(list);
            int visibility = savedInstanceState.getInt(STATE_ERROR_VISIBILITY);

            // Only the three View visibility constants are applied, and any other stored value
            // leaves errorView as the layout set it. View.VISIBLE is 0, so a missing key also
            // reads as VISIBLE.
            if (visibility == View.VISIBLE) {
                errorView.setVisibility(View.VISIBLE);
            } else if (visibility == View.INVISIBLE) {
                errorView.setVisibility(View.INVISIBLE);
            } else if (visibility == View.GONE) {
                errorView.setVisibility(View.GONE);
            }

        } else {
            // setRefreshing posts to the view, so the spinner appears even though the layout has
            // not been drawn yet.
            setRefreshing(true);
            startTask(folderId);
        }

        DBConfig c = new DBConfig(this);
        // Users whose login has getIsModir() equal to 0 lose the add button. The anchor is cleared
        // first because CoordinatorLayout manages the visibility of an anchored
        // FloatingActionButton and could show it again.
        if (c.getLogin().getIsModir() == 0) {
            CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
            p.setAnchorId(View.NO_ID);
            fab.setLayoutParams(p);
            fab.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the list request from Requestor's stored credentials plus the admin flag and folder
     * id. Numbers become strings through "" + concatenation, so folder 7 is sent as "7".
     */
    private void startTask(int folderId) {
        Map<String, String> postData = new HashMap<>();
        postData.put("HeaddressId", "" + Requestor.getHeaddressId());
        postData.put("Mobile", Requestor.getMobile());
        postData.put("Pass", Requestor.getPass());
        postData.put("Admin", "" + Requestor.getIsModir());
        postData.put("FolderId", "" + folderId);
        // The task object is not kept. Its result arrives through this activity's onTaskDone or
        // onExeption overloads, passed as the listener.
        new TaskDone(this, this, Requestor.URL_GET_GALLERY_FILES, postData, false);
    }

    @Override
    public void onClick(View view) {
        // Only the FAB is registered with this listener.
        if (view.getId() == R.id.fab) {
            // Clears any earlier pick, so a photo chosen in a previous dialog is not uploaded by
            // this one.
            selectedPhoto = "";
            getAddDialog().show();
        }
    }

    /**
     * Builds a new add dialog on each call and points imgPreview at its preview, so a later camera
     * or gallery result shows inside this dialog.
     */
    private Dialog getAddDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_gallery_file);
        imgPreview = (ImageView) dialog.findViewById(R.id.imgPreview);
        final EditText txtFileName = (EditText) dialog.findViewById(R.id.txtFileName);
        final EditText txtFileDetails = (EditText) dialog.findViewById(R.id.txtFileDetails);
        final AppCompatCheckBox chkIcon = (AppCompatCheckBox) dialog.findViewById(R.id.chkIcon);

        // The picture picker is visible only while chkIcon is checked. Submit also tests chkIcon,
        // so unchecking it sends no image even after a photo was picked.
        chkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View llSelectPic = dialog.findViewById(R.id.llSelectPic);
                AppCompatCheckBox chkIcon = (AppCompatCheckBox) view;
                if (chkIcon.isChecked())
                    llSelectPic.setVisibility(View.VISIBLE);
                else
                    llSelectPic.setVisibility(View.GONE);
            }
        });

        dialog.findViewById(R.id.imgCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preparingCamera();
            }
        });
        dialog.findViewById(R.id.imgGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preparingGallery();
            }
        });
        dialog.findViewById(R.id.btnSabt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard for both fields before validating, so the toasts below are
                // not covered.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtFileName.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(txtFileDetails.getWindowToken(), 0);

                // Validation checks the trimmed name first, then the trimmed details. The first
                // empty field gets the focus and the dialog stays open. For example, a name of "
                // " trims to length 0 and is rejected.
                final String fileName = txtFileName.getText().toString().trim();
                if (fileName.length() == 0) {
                    L.t(ActivityGalleryFiles.this, getString(R.string.warning_file_name));
                    txtFileName.requestFocus();
                } else {
                    final String fileDetails = txtFileDetails.getText().toString().trim();
                    if (fileDetails.length() == 0) {
                        L.t(ActivityGalleryFiles.this, getString(R.string.warning_file_details));
                        txtFileDetails.requestFocus();
                    } else {
                        // Sent as an empty FileImage value when no icon is chosen.
                        String encodedImage = "";
                        if (chkIcon.isChecked()) {
                            // The picked file is decoded with a requested size of 320x200, rotated
                            // by Util.RotateTrue using the same path, then Base64-encoded. A
                            // FileNotFoundException shows a toast and returns before any request
                            // is sent, leaving the dialog open.
                            try {
                                Bitmap bm = com.kosalgeek.android.photoutil.ImageLoader.init()
                                        .from(selectedPhoto)
                                        .requestSize(320, 200)
                                        .getBitmap();
                                encodedImage = ImageBase64.encode(Util.RotateTrue(bm, selectedPhoto));
                            } catch (FileNotFoundException e) {
                                L.t(ActivityGalleryFiles.this, getString(R.string.take_photo_error));
                                return;
                            }
                        }

                        // The add request carries the credentials, the folder id, the trimmed
                        // texts and the image string.
                        Map<String, String> postData = new HashMap<>();
                        postData.put("HeaddressId", "" + Requestor.getHeaddressId());
                        postData.put("Mobile", Requestor.getMobile());
                        postData.put("Pass", Requestor.getPass());
                        postData.put("FolderId", "" + folderId);
                        postData.put("FileName", fileName);
                        postData.put("FileDetails", fileDetails);
                        postData.put("FileImage", encodedImage);

                        // On success the same folder reloads through startTask with the spinner
                        // shown. Failures only toast, so the list and the error view stay as they
                        // were.
                        new TaskDone(ActivityGalleryFiles.this, new ITaskDoneListener() {
                            @Override
                            public void onTaskDone(JSONObject response) {
                                L.t(ActivityGalleryFiles.this, getString(R.string.set_succsessfully));
                                setRefreshing(true);
                                startTask(folderId);
                            }

                            @Override
                            public void onExeption(IOException ex) {
                                L.m("IOException");
                                L.t(ActivityGalleryFiles.this, getString(R.string.error_connect_server));
                            }

                            @Override
                            public void onExeption(JSONException ex) {
                                L.m("JSONException");
                                L.t(ActivityGalleryFiles.this, getString(R.string.error_json_exception));
                            }

                            @Override
                            public void onExeption(ResponseIsWarningException ex, JSONObject response) {
                                L.m("ResponseIsWarningException");
                                String text;
                                try {
                                    // Shows the server's own text from the "Warning" key, falling
                                    // back to the generic JSON error string when that key can't be
                                    // read.
                                    text = response.getString("Warning");
                                } catch (JSONException e) {
                                    text = getString(R.string.error_json_exception);
                                }
                                L.t(ActivityGalleryFiles.this, text);
                            }
                        }, Requestor.URL_ADD_GALLERY_FILE, postData, true);

                        // The dialog closes as soon as the request is sent, without waiting for
                        // the reply. The outcome is reported only by toasts.
                        dialog.cancel();
                    }
                }
            }
        });
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        return dialog;
    }

    /**
     * Builds an edit dialog prefilled with the file's title and details. There are three image
     * outcomes. With keep-old checked, KeepOldImage is "1" and NewImage is "". With a new photo
     * picked, KeepOldImage is "0" and NewImage holds Base64. With neither, KeepOldImage is "0" and
     * NewImage is "".
     */
    private Dialog getEditDialog(final int id, final String title, final String details) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_gallery_file);
        imgPreview = (ImageView) dialog.findViewById(R.id.imgPreview);
        final EditText txtFileName = (EditText) dialog.findViewById(R.id.txtFileName);
        final EditText txtFileDetails = (EditText) dialog.findViewById(R.id.txtFileDetails);
        final AppCompatCheckBox chkKeepOldIcon = (AppCompatCheckBox) dialog.findViewById(R.id.chkKeepOldIcon);
        final AppCompatCheckBox chkIcon = (AppCompatCheckBox) dialog.findViewById(R.id.chkIcon);
        txtFileName.setText(title);
        txtFileDetails.setText(details);

        // Either way of toggling keep-old unchecks chkIcon and hides the picker. Only the row
        // holding chkIcon changes, so a new image needs keep-old unchecked, then chkIcon checked,
        // then a pick.
        chkKeepOldIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View trChkIcon = dialog.findViewById(R.id.trChkIcon);
                View llSelectPic = dialog.findViewById(R.id.llSelectPic);
                AppCompatCheckBox chkKeepOldIcon = (AppCompatCheckBox) view;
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
            public void onClick(View view) {
                View llSelectPic = dialog.findViewById(R.id.llSelectPic);
                AppCompatCheckBox chkIcon = (AppCompatCheckBox) view;
                if (chkIcon.isChecked())
                    llSelectPic.setVisibility(View.VISIBLE);
                else
                    llSelectPic.setVisibility(View.GONE);
            }
        });

        dialog.findViewById(R.id.imgCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preparingCamera();
            }
        });
        dialog.findViewById(R.id.imgGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preparingGallery();
            }
        });
        dialog.findViewById(R.id.btnSabt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtFileName.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(txtFileDetails.getWindowToken(), 0);

                final String fileName = txtFileName.getText().toString().trim();
                if (fileName.length() == 0) {
                    L.t(ActivityGalleryFiles.this, getString(R.string.warning_file_name));
                    txtFileName.requestFocus();
                } else {
                    final String fileDetails = txtFileDetails.getText().toString().trim();
                    if (fileDetails.length() == 0) {
                        L.t(ActivityGalleryFiles.this, getString(R.string.warning_file_details));
                        txtFileDetails.requestFocus();
                    } else {
                        String encodedImage = "";
                        // Encoding happens only when keep-old is unchecked and chkIcon is checked.
                        // The size and rotation steps match the add dialog.
                        if (!(chkKeepOldIcon.isChecked())) {
                            if (chkIcon.isChecked()) {
                                try {
                                    Bitmap bm = com.kosalgeek.android.photoutil.ImageLoader.init()
                                            .from(selectedPhoto)
                                            .requestSize(320, 200)
                                            .getBitmap();
                                    encodedImage = ImageBase64.encode(Util.RotateTrue(bm, selectedPhoto));
                                } catch (FileNotFoundException e) {
                                    L.t(ActivityGalleryFiles.this, getString(R.string.take_photo_error));
                                    return;
                                }
                            }
                        }

                        Map<String, String> postData = new HashMap<>();
                        postData.put("HeaddressId", "" + Requestor.getHeaddressId());
                        postData.put("Mobile", Requestor.getMobile());
                        postData.put("Pass", Requestor.getPass());
                        postData.put("FileId", "" + id);
                        // The checkbox is sent as the string "1" or "0".
                        postData.put("KeepOldImage", (chkKeepOldIcon.isChecked()) ? "1" : "0");
                        postData.put("NewName", fileName);
                        postData.put("NewDetails", fileDetails);
                        postData.put("NewImage", encodedImage);

                        // Success, warning and failure handling match the add dialog, including
                        // the reload of the current folder on success.
                        new TaskDone(ActivityGalleryFiles.this, new ITaskDoneListener() {
                            @Override
                            public void onTaskDone(JSONObject response) {
                                L.t(ActivityGalleryFiles.this, getString(R.string.set_succsessfully));
                                setRefreshing(true);
                                startTask(folderId);
                            }

                            @Override
                            public void onExeption(IOException ex) {
                                L.m("IOException");
                                L.t(ActivityGalleryFiles.this, getString(R.string.error_connect_server));
                            }

                            @Override
                            public void onExeption(JSONException ex) {
                                L.m("JSONException");
                                L.t(ActivityGalleryFiles.this, getString(R.string.error_json_exception));
                            }

                            @Override
                            public void onExeption(ResponseIsWarningException ex, JSONObject response) {
                                L.m("ResponseIsWarningException");
                                String text;
                                try {
                                    text = response.getString("Warning");
                                } catch (JSONException e) {
                                    text = getString(R.string.error_json_exception);
                                }
                                L.t(ActivityGalleryFiles.this, text);
                            }
                        }, Requestor.URL_EDIT_GALLERY_FILE, postData, true);

                        dialog.cancel();
                    }
                }
            }
        });
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        return dialog;
    }

    /**
     * The camera needs both CAMERA and WRITE_EXTERNAL_STORAGE. If either is missing, both are
     * requested under code 1 and onRequestPermissionsResult continues from there.
     */
    private void preparingCamera() {
        //آغاز دوربین
        int permissionCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int permissionWriteStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCamera == PackageManager.PERMISSION_GRANTED && permissionWriteStorage == PackageManager.PERMISSION_GRANTED) {
            runActivityTakePhoto();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * The gallery needs READ_EXTERNAL_STORAGE. When it is missing, it is requested under code 2,
     * and the picker opens from onRequestPermissionsResult once it is granted.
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
     * Saves what onCreate's restore path reads back: the current list and errorView's visibility
     * constant.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(STATE_LIST, list);
        outState.putInt(STATE_ERROR_VISIBILITY, errorView.getVisibility());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow has an action, but true is returned for every item, so each selection
        // counts as handled here.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * Runs only when the activity handles configuration changes itself rather than being
     * recreated, so the column count is reapplied here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setLayoutManager(newConfig);
    }

    /**
     * Landscape gets two staggered vertical columns, and any other orientation gets one.
     */
    private void setLayoutManager(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        } else {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        }
    }

    /**
     * The swipe gesture already shows the spinner, so this only restarts the folder request.
     */
    @Override
    public void onRefresh() {
        L.m("onRefresh");
        startTask(folderId);
    }

    /**
     * The null check covers calls made before refresh is bound. Posting applies the change on the
     * view's message queue, after any pending layout.
     */
    private void setRefreshing(final boolean value) {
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
     * A long press opens a chooser. Edit resets selectedPhoto and opens the edit dialog for this
     * file. Remove sends the removal request at once, with no confirmation step.
     */
    @Override
    public void onLongClickGalleryFile(final int id, final String title, final String details) {
        //بروزرسانی و حذف

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_gallery_edit_remove);
        dialog.findViewById(R.id.cvEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPhoto = "";
                getEditDialog(id, title, details).show();
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.cvRemove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> postData = new HashMap<>();
                postData.put("HeaddressId", "" + Requestor.getHeaddressId());
                postData.put("Mobile", Requestor.getMobile());
                postData.put("Pass", Requestor.getPass());
                postData.put("FileId", "" + id);

                // The remove reply is handled like add and edit, except that success shows the
                // removal message before the folder reloads.
                new TaskDone(ActivityGalleryFiles.this, new ITaskDoneListener() {
                    @Override
                    public void onTaskDone(JSONObject response) {
                        L.t(ActivityGalleryFiles.this, getString(R.string.remove_succsessfully));
                        setRefreshing(true);
                        startTask(folderId);
                    }

                    @Override
                    public void onExeption(IOException ex) {
                        L.m("IOException");
                        L.t(ActivityGalleryFiles.this, getString(R.string.error_connect_server));
                    }

                    @Override
                    public void onExeption(JSONException ex) {
                        L.m("JSONException");
                        L.t(ActivityGalleryFiles.this, getString(R.string.error_json_exception));
                    }

                    @Override
                    public void onExeption(ResponseIsWarningException ex, JSONObject response) {
                        L.m("ResponseIsWarningException");
                        String text;
                        try {
                            text = response.getString("Warning");
                        } catch (JSONException e) {
                            text = getString(R.string.error_json_exception);
                        }
                        L.t(ActivityGalleryFiles.this, text);
                    }
                }, Requestor.URL_REMOVE_GALLERY_FILE, postData, true);

                dialog.cancel();
            }
        });

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        // The dialog is 6/7 of the screen width, with multiplication done before division. For
        // example, 1080 px gives 6480 / 7 = 925 px after integer truncation.
        dialog.getWindow().setLayout(6 * width / 7, FrameLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so selectedPhoto keeps its earlier value. So is
        // a result that reaches a screen made anew, which has no dialog to show it in.
        if (resultCode == RESULT_OK && imgPreview != null) {
            // The camera's photo path becomes selectedPhoto for a later submit. The preview
            // decodes at a requested 512x512, while submit decodes the file again at 320x200.
            if (requestCode == CAMERA_REQUEST) {
                try {
                    String photoPath = cameraPhoto.getPhotoPath();
                    selectedPhoto = photoPath;
                    Bitmap bm = com.kosalgeek.android.photoutil.ImageLoader.init()
                            .from(photoPath)
                            .requestSize(512, 512)
                            .getBitmap();
                    imgPreview.setImageBitmap(Util.RotateTrue(bm, photoPath));
                } catch (FileNotFoundException e) {
                    L.t(this, getString(R.string.take_photo_error));
                }
            } else if (requestCode == GALLERY_REQUEST) {
                try {
                    // GalleryPhoto turns the returned content Uri into a file path, which is
                    // stored and previewed the same way as a camera shot.
                    galleryPhoto.setPhotoUri(data.getData());
                    String photoPath = galleryPhoto.getPath();
                    selectedPhoto = photoPath;
                    Bitmap bm = com.kosalgeek.android.photoutil.ImageLoader.init()
                            .from(photoPath)
                            .requestSize(512, 512)
                            .getBitmap();
                    imgPreview.setImageBitmap(Util.RotateTrue(bm, photoPath));
                } catch (FileNotFoundException e) {
                    L.t(this, getString(R.string.take_photo_error));
                }
            }

        }
    }

    @Override
    public void onTaskDone(JSONObject response) {
        L.m("onGalleryFoldersLoaded");
        setRefreshing(false);
        try {
            list = Parser.parseGetGalleryFilesResponse(response);
            adapter.setList(list);
            if (list.size() > 0)
                errorView.setVisibility(View.GONE);
            else
                showError(getString(R.string.not_found_enything));
        } catch (Exception e) {
            L.t(this, getString(R.string.error_json_exception));
        }
    }

    @Override
    public void onExeption(IOException ex) {
        //اتصال با سرور برقرار نشد
        L.m("IOException");
        // The spinner stops before the message, whichever failure arrives.
        setRefreshing(false);
        showError(getString(R.string.error_connect_server));
    }

    @Override
    public void onExeption(JSONException ex) {
        //JSONException
        L.m("JSONException");
        setRefreshing(false);
        showError(getString(R.string.error_json_exception));
    }

    @Override
    public void onExeption(ResponseIsWarningException ex, JSONObject response) {
        //ResponseIsWarningException
        L.m("ResponseIsWarningException");
        setRefreshing(false);
        String text;
        try {
            // Uses the server's "Warning" text when it can be read, and otherwise the generic JSON
            // error message.
            text = response.getString("Warning");
        } catch (JSONException e) {
            text = getString(R.string.error_json_exception);
        }
        showError(text);
    }

    /**
     * When items are already shown, the message goes to a toast and the panel is hidden, so a
     * failed refresh keeps the loaded list visible. With an empty adapter, the panel zooms in and
     * shows the text.
     */
    private void showError(String message) {
        if (adapter.getItemCount() > 0) {
            errorView.setVisibility(View.GONE);
            // The toast uses the application context rather than this activity.
            L.t(MyApplication.getAppContext(), message);
        } else {
            errorView.setVisibility(View.VISIBLE);
            AnimationUtils.animateZoomInView(errorView);
            txtError.setText(message);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1 and 2 are the ones used in preparingCamera and preparingGallery.
        switch (requestCode) {
            case 1:
                // An empty grantResults counts as denied. Code 1 asked for CAMERA and then
                // WRITE_EXTERNAL_STORAGE, and both must be granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Once permission is granted, the capture continues without the user tapping
                    // the camera icon again.
                    runActivityTakePhoto();
                } else {
                    L.t(this, getString(R.string.PermissionCamera));
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Opens the picker directly, and its result arrives in onActivityResult under
                    // GALLERY_REQUEST.
                    startActivityForResult(galleryPhoto.openGalleryIntent(), GALLERY_REQUEST);
                } else {
                    L.t(this, getString(R.string.PermissionGallery));
                }
                break;
        }
    }

    /**
     * Starts the camera for CAMERA_REQUEST. When takePhotoIntent throws IOException, a toast is
     * shown and no activity starts.
     */
    private void runActivityTakePhoto() {
        try {
            startActivityForResult(cameraPhoto.takePhotoIntent(), CAMERA_REQUEST);
        } catch (IOException e) {
            L.t(this, getString(R.string.take_photo_error));
        }
    }
}
