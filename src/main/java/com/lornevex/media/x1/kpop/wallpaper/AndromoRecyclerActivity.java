package com.lornevex.media.x1.kpop.wallpaper;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows the app's activities as a grid of tiles, each opening its activity.
 */
public abstract class AndromoRecyclerActivity extends AndromoActivity {

    /**
     * Sets up the layout and the grid of activity tiles.
     *
     * @param savedInstanceState The previously saved state of the activity.
     */
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeActivity();

        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new ColumnGridLayoutManager(this, 2));
        recyclerView.setAdapter(new ActivityAdapter(getActivityClasses()));
    }

    /**
     * Sets the layout holding the recycler view and the content ad slot.
     */
    @Override
    protected void setContentLayout () {
        setContentView(R.layout.dashboard_main);
    }

    /**
     * Binds one tile per activity, labelled as in the manifest.
     */
    private final class ActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ActivityAdapter (String[] activityClasses) {
            this.activityClasses = activityClasses;
        }

        @Override
        public int getItemCount () {
            return activityClasses.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
            View tile = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_tile, parent, false);
            return new RecyclerView.ViewHolder(tile) {};
        }

        @Override
        public void onBindViewHolder (RecyclerView.ViewHolder holder, int position) {
            final ComponentName component = new ComponentName(getPackageName(), getPackageName() + "." + activityClasses[position]);
            TextView tile = (TextView) holder.itemView;
            try{
                tile.setText(getPackageManager().getActivityInfo(component, 0).loadLabel(getPackageManager()));
            }catch(PackageManager.NameNotFoundException e){
                tile.setText(activityClasses[position]);
            }
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View view) {
                    ActivityLauncher.start(AndromoRecyclerActivity.this, new Intent().setComponent(component));
                }
            });
        }

        private final String[] activityClasses;
    }
}
