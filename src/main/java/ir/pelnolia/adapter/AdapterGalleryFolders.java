/*
 * Shows gallery folders as recycler rows with a title and a cover picture loaded through the
 * shared Volley ImageLoader. Each bind stores the folder's id and picture URL in its holder. A tap
 * opens ActivityGalleryFiles with folder_id, folder_image_url and folder_name as extras. A long
 * press is registered only when the stored login has isModir equal to 1, and it hands id and title
 * to the listener. The running request's ImageContainer sits in the ImageView's tag, so rebinding
 * a recycled view cancels the old request before starting a new one.
 */
package ir.pelnolia.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import ir.pelnolia.activity.ActivityGalleryFiles;
import ir.pelnolia.anim.AnimationUtils;
import ir.pelnolia.callbacks.ILongClickGalleryFolderListener;
import ir.pelnolia.database.DBConfig;
import ir.pelnolia.json.VolleySingleton;
import ir.pelnolia.objects.GalleryFolder;
import ir.pelnolia.rokh2.R;

import java.util.ArrayList;

public class AdapterGalleryFolders extends RecyclerView.Adapter<AdapterGalleryFolders.XViewHolder> {

    /**
     * Context.
     */
    private Context context;
    /**
     * Layout inflater that inflate views from xml file.
     */
    private LayoutInflater layoutInflater;
    /**
     * List of GalleryFolder objects.
     */
    private ArrayList<GalleryFolder> list = new ArrayList<>();
    /**
     * Checked for null in onLongClick, so the adapter also works without a listener.
     */
    private ILongClickGalleryFolderListener listener;
    private ImageLoader imageLoader;

    public AdapterGalleryFolders(Context context, ILongClickGalleryFolderListener listener) {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = listener;
        imageLoader = VolleySingleton.getsInstance().getImageLoader();
    }

    /**
     * Null turns into an empty list, so getItemCount returns 0. Any other list is used as the same
     * object.
     */
    public void setList(ArrayList<GalleryFolder> list) {
        if (list == null)
            this.list = new ArrayList<>();
        else
            this.list = list;
        notifyItemRangeChanged(0, this.list.size());
        notifyDataSetChanged();
    }

    @Override
    public XViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.row_gallery_folder, parent, false);
        XViewHolder viewHolder = new XViewHolder(context, view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(XViewHolder holder, int position) {
        GalleryFolder current = list.get(position);
        holder.id = current.getId();
        holder.imgUrl = current.getPicUrl();
        holder.txtTitle.setText(current.getTitle());
        // A recycled row drops the picture request of the folder it showed before.
        if (holder.imgIcon.getTag() instanceof ImageLoader.ImageContainer)
            ((ImageLoader.ImageContainer) holder.imgIcon.getTag()).cancelRequest();
        // Null skips loadImage and shows the placeholder directly. An empty string still goes
        // through loadImage, which ends the same way.
        if (current.getPicUrl() != null)
            loadImage(current.getPicUrl(), holder.imgIcon);
        else
            holder.imgIcon.setImageResource(R.drawable.noimage);
        AnimationUtils.scaleX(holder);
    }

    /**
     * A request starts only when url is non-null and non-empty. Its container becomes the view's
     * tag, which onBindViewHolder uses to cancel it later.
     */
    private void loadImage(String url, final ImageView imageView) {
        if (url != null) {
            if (url.length() > 0) {
                imageView.setTag(imageLoader.get(url, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // On a cache miss this runs first at once with a null bitmap, blanking the
                        // icon. A second call then delivers the loaded picture.
                        imageView.setImageBitmap(response.getBitmap());
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        imageView.setImageResource(R.drawable.noimage);
                    }
                }));
            } else
                imageView.setImageResource(R.drawable.noimage);
        } else
            imageView.setImageResource(R.drawable.noimage);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class XViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private int id;
        private String imgUrl;
        private Context context;
        private TextView txtTitle;
        private ImageView imgIcon;
        private View cvName;

        public XViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
            cvName = itemView.findViewById(R.id.cvName);
            cvName.setOnClickListener(this);

            // The isModir value is read per holder at creation time, so it is not re-checked on
            // each bind.
            DBConfig dbConfig = new DBConfig(context);
            if (dbConfig.getLogin().getIsModir() == 1) // Determine user is manager or not
                cvName.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Bundle b = new Bundle();
            // id holds the folder from the holder's most recent bind, so the opened screen gets
            // the folder that was tapped.
            b.putInt("folder_id", id);
            b.putString("folder_image_url", imgUrl);
            b.putString("folder_name", txtTitle.getText().toString());
            Intent i = new Intent(context, ActivityGalleryFiles.class);
            i.putExtras(b);
            context.startActivity(i);
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null)
                listener.onLongClickGalleryFolder(id, txtTitle.getText().toString());
            // true marks the long press as handled, so the tap handler does not run as well.
            return true;
        }
    }
}
