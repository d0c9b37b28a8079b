/*
 * Drives the gallery screens through Robolectric against the test shop server. A manager adds,
 * renames, re-pictures and removes a folder, a customer only views folders, and files inside a
 * folder are added, edited, opened on their detail page and removed. Pictures enter through
 * answerCamera and answerPicker. Each reads the next intent the screen started for a result,
 * writes a real JPEG where the app will look, and feeds RESULT_OK back into the same activity, so
 * each must run right after the click that launched it. Results are then read back from the server
 * with post and get, to check that names and picture URLs really changed.
 */
package ir.pelnolia.rokh2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import ir.pelnolia.activity.ActivityGalleryDetails;
import ir.pelnolia.activity.ActivityGalleryFiles;
import ir.pelnolia.activity.ActivityGalleryFolders;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 23-24: gallery folders and files with pictures, and a file's page. */
public class GalleryTest extends AppTest {

    /** A small real JPEG, as the camera or the picker would leave it. */
    static void writeJpeg(File file) throws Exception {
        // A 40 by 30 RGB image with one red pixel, written by ImageIO as a JPEG, so the app
        // decodes a real non-empty picture rather than an empty file.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        img.setRGB(5, 5, 0xff0000);
        javax.imageio.ImageIO.write(img, "jpg", file);
    }

    /** The device's media provider, which the platform asks to scan the camera's output file. */
    public static class MediaProvider extends android.content.ContentProvider {
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            // Whatever method is asked for, the reply carries EXTRA_STREAM as a file URI built
            // from the path given in arg; extras are ignored.
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Reports the provider as loaded; query, getType and insert answer null and delete and
            // update answer 0, so only call gives a real reply.
            return true;
        }

        @Override
        public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @org.junit.Before
    public void mediaProvider() {
        // Runs before every test and registers MediaProvider under MediaStore.AUTHORITY, so
        // media-store calls made during the test resolve to it.
        org.robolectric.Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** Answers the camera intent the screen started: the picture is written where it asked. */
    static void answerCamera(Activity a) throws Exception {
        // Takes the next pending start-for-result; if the screen launched something other than the
        // camera, the action check fails the test here.
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A capture returns no data, so the picture is written at the EXTRA_OUTPUT path the screen
        // chose, where the screen will read it back.
        writeJpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // RESULT_OK goes back with a null data intent, so the screen has to find the picture
        // through the output URI it kept.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Answers the picker with a picture file. */
    void answerPicker(Activity a) throws Exception {
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("image/*", pick.getType());
        // The picked file is written into the app's cache dir and returned as a file URI in the
        // result's data field.
        File f = new File(app().getCacheDir(), "picked.jpg");
        writeJpeg(f);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    /**
     * Lists the shop's folders as admin and returns only the first; callers use it while exactly
     * one folder exists.
     */
    JSONObject folders() throws Exception {
        return new JSONObject(post("GetGalleryFolders.php", "HeaddressId", "7", "Mobile", MODIR_MOBILE, "Pass", MODIR_PASS, "Admin", "1"))
                .getJSONArray("Folders").getJSONObject(0);
    }

    static byte[] get(String url) throws Exception {
        // Downloads the whole body at url; callers only check that it is non-empty, which shows
        // the server stored the picture.
        return new java.net.URL(url).openStream().readAllBytes();
    }

    /**
     * One folder goes through its whole life: refused empty name, creation with a camera picture,
     * rename, picture replaced from the picker, removal.
     */
    @Test
    public void managerAddsEditsAndRemovesAFolderWithItsPicture() throws Exception {
        loginModir();
        // Camera and storage permissions are granted before the screen starts, as the camera and
        // picker flows below depend on them.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityGalleryFolders g = start(ActivityGalleryFolders.class, null);
        // With no folders yet, loading ends on the error view showing the not-found text.
        waitFor(() -> g.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
        assertEquals(app().getString(R.string.not_found_enything), text(g.getWindow().getDecorView(), R.id.txtError));

        g.findViewById(R.id.fab).performClick();
        View d = dialog().getWindow().getDecorView();
        // Saving with an empty name is refused with a toast, before any request is made.
        click(d, R.id.btnSabt);
        assertEquals(app().getString(R.string.warning_folder_name), ShadowToast.getTextOfLatestToast());
        type(d, R.id.txtFolderName, "مدل مو");
        // Ticking chkIcon shows the llSelectPic row, where the camera and gallery buttons are
        // clicked.
        click(d, R.id.chkIcon);
        assertEquals(View.VISIBLE, d.findViewById(R.id.llSelectPic).getVisibility());
        click(d, R.id.imgCamera);
        // Must follow the camera click at once, since it consumes the intent that click started.
        answerCamera(g);
        assertNotNull(((ImageView) d.findViewById(R.id.imgPreview)).getDrawable());
        click(d, R.id.btnSabt);
        RecyclerView list = g.findViewById(R.id.list);
        // Saving is asynchronous, so the test polls until the list holds the new folder.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        JSONObject folder = folders();
        assertEquals("مدل مو", folder.getString("Title"));
        assertTrue(get(folder.getString("PicUrl")).length > 0);
        // Polls until the row's icon is a bitmap that was not created from the noimage resource,
        // meaning the server picture finished loading in place of the placeholder.
        waitFor(() -> {
            android.graphics.drawable.Drawable icon = ((ImageView) row(list, 0).findViewById(R.id.imgIcon)).getDrawable();
            return icon instanceof android.graphics.drawable.BitmapDrawable && ((android.graphics.drawable.BitmapDrawable) icon).getBitmap() != null
                    && shadowOf(icon).getCreatedFromResId() != R.drawable.noimage;
        });

        // A long click on the row's card opens the manage menu; cvEdit then opens the edit dialog
        // filled with the stored name.
        row(list, 0).findViewById(R.id.cvName).performLongClick();
        click(dialog().getWindow().getDecorView(), R.id.cvEdit);
        View edit = dialog().getWindow().getDecorView();
        assertEquals("مدل مو", text(edit, R.id.txtFolderName));
        type(edit, R.id.txtFolderName, "مدل های مو");
        click(edit, R.id.btnSabt);
        waitFor(() -> "مدل های مو".equals(text(row(list, 0), R.id.txtTitle)));
        // Renaming alone leaves the stored PicUrl unchanged on the server.
        assertEquals(folder.getString("PicUrl"), folders().getString("PicUrl"));

        row(list, 0).findViewById(R.id.cvName).performLongClick();
        click(dialog().getWindow().getDecorView(), R.id.cvEdit);
        edit = dialog().getWindow().getDecorView();
        // Clicking chkKeepOldIcon makes the trChkIcon row visible, so a new picture can be chosen
        // through chkIcon.
        click(edit, R.id.chkKeepOldIcon);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.trChkIcon).getVisibility());
        click(edit, R.id.chkIcon);
        click(edit, R.id.imgGallery);
        answerPicker(g);
        click(edit, R.id.btnSabt);
        // A one-element array lets the lambda hand back the URL it read, because locals captured
        // by a lambda must be effectively final.
        String[] newUrl = new String[1];
        waitFor(() -> {
            try {
                // Polls the server until PicUrl differs from the first picture's URL, keeping the
                // latest value for the download check below.
                return !(newUrl[0] = folders().getString("PicUrl")).equals(folder.getString("PicUrl"));
            } catch (Exception e) {
                // The JSON and network calls throw checked exceptions that cannot leave the
                // lambda, so they are rethrown unchecked and fail the test.
                throw new RuntimeException(e);
            }
        });
        assertTrue(get(newUrl[0]).length > 0);

        row(list, 0).findViewById(R.id.cvName).performLongClick();
        click(dialog().getWindow().getDecorView(), R.id.cvRemove);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    /**
     * A customer sees a folder made straight on the server, but has no add button and no manage
     * menu.
     */
    @Test
    public void customerSeesFoldersWithoutEditing() throws Exception {
        // FolderImage is sent empty, so the row's icon has to fall back to the noimage drawable.
        post("AddGalleryFolder.php", "HeaddressId", "7", "Mobile", MODIR_MOBILE, "Pass", MODIR_PASS, "FolderName", "رنگ مو", "FolderImage", "");
        loginCustomer();
        ActivityGalleryFolders g = start(ActivityGalleryFolders.class, null);
        RecyclerView list = g.findViewById(R.id.list);
        View row = row(list, 0);
        assertEquals("رنگ مو", text(row, R.id.txtTitle));
        assertEquals(R.drawable.noimage, shadowOf(((ImageView) row.findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, g.findViewById(R.id.fab).getVisibility());
        // Rows ignore long clicks for a customer, so the edit and remove menu cannot open.
        assertFalse(row.findViewById(R.id.cvName).isLongClickable());
    }

    /**
     * A picker result that reaches a freshly made files screen, with no dialog open, adds nothing.
     */
    @Test
    public void aPictureReachingAScreenMadeAnewIsDropped() throws Exception {
        post("AddGalleryFolder.php", "HeaddressId", "7", "Mobile", MODIR_MOBILE, "Pass", MODIR_PASS, "FolderName", "کوتاه", "FolderImage", "");
        loginModir();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityGalleryFolders g = start(ActivityGalleryFolders.class, null);
        row(g.findViewById(R.id.list), 0).findViewById(R.id.cvName).performClick();
        // next returns the intent the folder row started; starting ActivityGalleryFiles with it
        // opens the files of that folder.
        Intent files = next(g);
        ActivityGalleryFiles f = start(ActivityGalleryFiles.class, files);
        f.findViewById(R.id.fab).performClick();
        click(dialog().getWindow().getDecorView(), R.id.chkIcon);
        click(dialog().getWindow().getDecorView(), R.id.imgGallery);
        // The system ends the screen while the picker is open and makes it anew, without the dialog.
        ActivityGalleryFiles again = start(ActivityGalleryFiles.class, files);
        File picked = new File(app().getCacheDir(), "picked.jpg");
        writeJpeg(picked);
        // The picked file is delivered straight to the new instance through onActivityResult.
        shadowOf(again).callOnActivityResult(12, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The list stays empty and ends on the error view, so the orphaned result produced no
        // file.
        waitFor(() -> again.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void folderFilesAreAddedEditedRemovedAndOpenTheirPage() throws Exception {
        post("AddGalleryFolder.php", "HeaddressId", "7", "Mobile", MODIR_MOBILE, "Pass", MODIR_PASS, "FolderName", "کوتاه", "FolderImage", "");
        loginModir();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityGalleryFolders g = start(ActivityGalleryFolders.class, null);
        row(g.findViewById(R.id.list), 0).findViewById(R.id.cvName).performClick();
        ActivityGalleryFiles f = start(ActivityGalleryFiles.class, next(g));
        // The files screen takes its title from the folder it was opened for.
        assertEquals("کوتاه", text(f.getWindow().getDecorView(), R.id.txtTitle));
        waitFor(() -> f.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);

        f.findViewById(R.id.fab).performClick();
        View d = dialog().getWindow().getDecorView();
        type(d, R.id.txtFileName, "فید");
        // A name with no details is refused with warning_file_details.
        click(d, R.id.btnSabt);
        assertEquals(app().getString(R.string.warning_file_details), ShadowToast.getTextOfLatestToast());
        type(d, R.id.txtFileDetails, "کوتاه از بغل");
        click(d, R.id.chkIcon);
        click(d, R.id.imgGallery);
        // The picker answer must come right after the gallery click that started it.
        answerPicker(f);
        click(d, R.id.btnSabt);
        RecyclerView list = f.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        View row = row(list, 0);
        row.findViewById(R.id.cvName).performLongClick();
        click(dialog().getWindow().getDecorView(), R.id.cvEdit);
        View edit = dialog().getWindow().getDecorView();
        assertEquals("کوتاه از بغل", text(edit, R.id.txtFileDetails));
        type(edit, R.id.txtFileDetails, "کوتاه از بغل و بالا");
        // Clears older toasts so the wait below can only match the toast from this save.
        ShadowToast.reset();
        click(edit, R.id.btnSabt);
        waitForToast(app().getString(R.string.set_succsessfully));
        android.support.v4.widget.SwipeRefreshLayout refresh = f.findViewById(R.id.refresh);
        // The list reloads after the edit, so the test waits for the refresh to end and row 0 to
        // be bound again before clicking it.
        waitFor(() -> !refresh.isRefreshing() && list.findViewHolderForAdapterPosition(0) != null);
        row(list, 0).findViewById(R.id.cvName).performClick();
        Intent page = next(f);
        ActivityGalleryDetails details = start(ActivityGalleryDetails.class, page);
        assertEquals("فید", text(details.getWindow().getDecorView(), R.id.txtTitle));
        assertEquals("کوتاه از بغل و بالا", text(details.getWindow().getDecorView(), R.id.txtDetails));
        // The image URL handed to the page lies under the server's Pic/file/ path, with the server
        // base taken from the rokh2.server system property.
        assertTrue(page.getStringExtra("file_image_url").startsWith(System.getProperty("rokh2.server") + "Pic/file/"));

        row(list, 0).findViewById(R.id.cvName).performLongClick();
        click(dialog().getWindow().getDecorView(), R.id.cvRemove);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
    }
}
