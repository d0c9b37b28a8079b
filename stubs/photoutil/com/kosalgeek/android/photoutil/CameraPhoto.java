/*
 * Stand-in for the photoutil library's CameraPhoto (not served by any registry here): the members
 * this app calls. The camera intent writes its picture to a new JPEG file, whose path it keeps.
 */
package com.kosalgeek.android.photoutil;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

public class CameraPhoto {
    private final Context context;
    private String photoPath;

    public CameraPhoto(Context context) {
        this.context = context;
    }

    public Intent takePhotoIntent() throws IOException {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        File file = File.createTempFile("IMG_", ".jpg", dir);
        photoPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }

    public String getPhotoPath() {
        return photoPath;
    }
}
