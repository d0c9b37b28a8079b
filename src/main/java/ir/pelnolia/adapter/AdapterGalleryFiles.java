/*
 * Shows gallery files as recycler rows with a title and a picture fetched through the shared
 * Volley ImageLoader. Binding copies each file's id, picture URL and details into its holder, so
 * the click handlers need no list lookup. A tap opens ActivityGalleryDetails with the URL, title
 * and details as extras. A long press is wired only when the stored login has isModir equal to 1,
 * and it passes id, title and details to the listener. Each request's ImageContainer is kept as
 * the ImageView's tag, so a later bind of the same view can cancel it.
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

import ir.pelnolia.activity.ActivityGalleryDetails;
import ir.pelnolia.anim.AnimationUtils;
import ir.pelnolia.callbacks.ILongClickGalleryFileListener;
import ir.pelnolia.database.DBConfig;
import ir.pelnolia.json.VolleySingleton;
import ir.pelnolia.objects.GalleryFile;
import ir.pelnolia.rokh2.R;

import java.util.ArrayList;

public class AdapterGalleryFiles extends RecyclerView.Adapter<AdapterGalleryFiles.XViewHolder> {

    /**
     * Context.
     */
    private Context context;
    /**
     * Layout inflater to inflate view from xml file.
     */
    private LayoutInflater layoutInflater;
    /**
     * List of GalleryFile objects.
     */
    private ArrayList<GalleryFile> list = new ArrayList<>();
    /**
     * May be null, since onLongClick checks it before calling.
     */
    private ILongClickGalleryFileListener listener;
    private ImageLoader imageLoader;

    public AdapterGalleryFiles(Context context, ILongClickGalleryFileListener listener) {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = listener;
        this.imageLoader = VolleySingleton.getsInstance().getImageLoader();
    }

    /**
     * A null list becomes an empty one. A non-null list is kept as the same object, not copied.
     */
    public void setList(ArrayList<GalleryFile> list) {
        if (list == null)
            this.list = new ArrayList<>();
        else
            this.list = list;
        notifyItemRangeChanged(0, this.list.size());
        notifyDataSetChanged();
    }

    @Override
    public XViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.row_gallery_file, parent, false);
        XViewHolder viewHolder = new XViewHolder(context, view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(XViewHolder holder, int position) {
        GalleryFile current = list.get(position);
        holder.id = current.getId();
        holder.imgUrl = current.getPicUrl();
        holder.details = current.getDetails();
        holder.txtTitle.setText(current.getTitle());
        // A recycled row drops the picture request of the file it showed before.
        if (holder.imgIcon.getTag() instanceof ImageLoader.ImageContainer)
            ((ImageLoader.ImageContainer) holder.imgIcon.getTag()).cancelRequest();
        // A null URL goes straight to the placeholder. An empty URL reaches loadImage, which also
        // shows the noimage drawable.
        if (current.getPicUrl() != null)
            loadImage(current.getPicUrl(), holder.imgIcon);
        else
            holder.imgIcon.setImageResource(R.drawable.noimage);
        AnimationUtils.scaleX(holder);
    }

    /**
     * Only a non-empty URL starts a request, and the returned container is stored as the view's
     * tag so the next bind can cancel it.
     */
    private void loadImage(String url, final ImageView imageView) {
        if (url != null) {
            if (url.length() > 0) {
                imageView.setTag(imageLoader.get(url, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Volley calls this first right away with isImmediate true and a null
                        // bitmap when the image is not cached. That clears the view until a second
                        // call brings the loaded bitmap.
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
        private Context context;
        private String imgUrl;
        private String details;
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

            // The manager check reads DBConfig once, when the holder is created. A reused holder
            // keeps that long-press setting even if the login changes later.
            DBConfig dbConfig = new DBConfig(context);
            if (dbConfig.getLogin().getIsModir() == 1) // Determine user is manager or not
                cvName.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Bundle b = new Bundle();
            b.putString("file_image_url", imgUrl);
            // The title comes from the row's TextView, which holds the bound file's title.
            b.putString("file_title", txtTitle.getText().toString());
            b.putString("file_details", details);
            Intent i = new Intent(context, ActivityGalleryDetails.class);
            i.putExtras(b);
            context.startActivity(i);
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null)
                listener.onLongClickGalleryFile(id, txtTitle.getText().toString(), details);
            // Returning true consumes the press so a tap is not also reported.
            return true;
        }
    }
}
