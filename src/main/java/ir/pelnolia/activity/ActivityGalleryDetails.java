/*
 * Shows one gallery item: the title and details come straight from intent extras, and the image is
 * fetched through the shared Volley ImageLoader from the FILE_IMAGE_URL extra. A null or empty
 * URL, or a failed load, shows the noimage drawable instead.
 */
package ir.pelnolia.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import ir.pelnolia.json.VolleySingleton;
import ir.pelnolia.rokh2.R;

public class ActivityGalleryDetails extends AppCompatActivity {

    /**
     * Intent extra keys that the caller fills; each one is read back as a String.
     */
    public static final String FILE_TITLE = "file_title";
    public static final String FILE_DETAILS = "file_details";
    public static final String FILE_IMAGE_URL = "file_image_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_details);

        Bundle b = getIntent().getExtras();

        final ImageView imgFolder = (ImageView) findViewById(R.id.imgFile);

        ImageLoader imageLoader = VolleySingleton.getsInstance().getImageLoader();
        // Null and empty URLs both skip the request and use the placeholder.
        if (b.getString(FILE_IMAGE_URL) != null) {
            if (b.getString(FILE_IMAGE_URL).length() > 0) {
                imageLoader.get(b.getString(FILE_IMAGE_URL), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        imgFolder.setImageBitmap(response.getBitmap());
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        imgFolder.setImageResource(R.drawable.noimage);
                    }
                });
            } else
                imgFolder.setImageResource(R.drawable.noimage);
        } else
            imgFolder.setImageResource(R.drawable.noimage);


        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        TextView txtDetails = (TextView) findViewById(R.id.txtDetails);

        txtTitle.setText(b.getString(FILE_TITLE));
        txtDetails.setText(b.getString(FILE_DETAILS));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The toolbar up arrow acts as back, and every item returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }
}
