/*
 * Stand-in for the photoutil library's GalleryPhoto (not served by any registry here): the members
 * this app calls. The picked picture is copied into a cache file, whose path getPath gives.
 */
package com.kosalgeek.android.photoutil;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class GalleryPhoto {
    private final Context context;
    private Uri photoUri;

    public GalleryPhoto(Context context) {
        this.context = context;
    }

    public Intent openGalleryIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return intent;
    }

    public void setPhotoUri(Uri uri) {
        photoUri = uri;
    }

    public String getPath() {
        if (photoUri == null) {
            return null;
        }
        if ("file".equals(photoUri.getScheme())) {
            return photoUri.getPath();
        }
        try {
            File file = File.createTempFile("PICK_", ".jpg", context.getCacheDir());
            try (InputStream in = context.getContentResolver().openInputStream(photoUri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
