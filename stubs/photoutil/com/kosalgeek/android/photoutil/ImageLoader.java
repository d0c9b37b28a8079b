/*
 * Stand-in for the photoutil library's ImageLoader (not served by any registry here): the members
 * this app calls. Decodes a picture file, sampled down towards the requested size.
 */
package com.kosalgeek.android.photoutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;

public class ImageLoader {
    private String path;
    private int width = 128;
    private int height = 128;

    public static ImageLoader init() {
        return new ImageLoader();
    }

    public ImageLoader from(String path) {
        this.path = path;
        return this;
    }

    public ImageLoader requestSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public Bitmap getBitmap() throws FileNotFoundException {
        if (path == null || path.isEmpty() || !new File(path).isFile()) {
            throw new FileNotFoundException("no picture at " + path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new FileNotFoundException("not a picture: " + path);
        }
        return bitmap;
    }
}
