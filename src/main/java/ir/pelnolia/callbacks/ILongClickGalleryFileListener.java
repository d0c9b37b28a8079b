/*
 * Callback for a long click on a gallery file: position, name, parent folder.
 */
package ir.pelnolia.callbacks;

public interface ILongClickGalleryFileListener {

    public void onLongClickGalleryFile(int position, String fileName, String parentFolder);
}
