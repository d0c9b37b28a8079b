/*
 * Shows the push messages stored by DBGcmMessages in a list, or an empty-state text when the store
 * returns null. The list's column count follows the screen orientation. onCreate must assign
 * recyclerView before setLayoutManager runs, and onConfigurationChanged swaps the layout manager
 * whenever a configuration change is delivered to the activity. The toolbar's up arrow acts like
 * the back button.
 */
package ir.pelnolia.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import ir.pelnolia.adapter.AdapterMessage;
import ir.pelnolia.database.DBGcmMessages;
import ir.pelnolia.objects.GCMMessage;
import ir.pelnolia.rokh2.R;

import java.util.ArrayList;

/**
 * Lists the push messages saved in DBGcmMessages; a message can be deleted from its row.
 */
public class ActivityMessages extends AppCompatActivity {
    /**
     * Assigned in onCreate before any layout manager is applied; setLayoutManager reads it, so it
     * must not be called earlier.
     */
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View txtEmpty = findViewById(R.id.txtEmpty);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        // Uses the current configuration so the first layout already matches the orientation the
        // screen opens in.
        setLayoutManager(getResources().getConfiguration());
        ArrayList<GCMMessage> messages = new DBGcmMessages(this).getAll();
        // Only null counts as no messages; an empty list still hides txtEmpty and shows an empty
        // RecyclerView.
        if (messages != null) {
            txtEmpty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            AdapterMessage adapter = new AdapterMessage(this, false);
            adapter.setList(messages);
            recyclerView.setAdapter(adapter);
        } else {
            txtEmpty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayoutManager(newConfig);
    }

    private void setLayoutManager(Configuration newConfig) {
        // Landscape gives two staggered columns; portrait, square or undefined orientation gives
        // one.
        int columns = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
        // Replacing the layout manager keeps the attached adapter and its data, so the rows are
        // only laid out again.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so any selected menu id counts as handled, not only home.
        return true;
    }
}
