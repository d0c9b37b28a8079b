/*
 * Callback for a long click on a gallery folder, giving position and name.
 */
package ir.pelnolia.callbacks;

public interface ILongClickGalleryFolderListener {

    public void onLongClickGalleryFolder(int position, String folderName);
}
