/*
 * Callback reporting through one boolean whether showing the gallery succeeded.
 */
package ir.pelnolia.callbacks;

public interface IGalleryListener {
    public void onGetShowGallery(boolean success);
}
