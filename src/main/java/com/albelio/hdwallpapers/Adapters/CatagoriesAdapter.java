/*
 * The row count comes from names alone, so pic must be at least as long as names or binding a row
 * throws ArrayIndexOutOfBoundsException. Each bind reads both arrays at the same index. The tap
 * hands the category on to MainActivity only through the "name" extra.
 */
package com.albelio.hdwallpapers.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albelio.hdwallpapers.MainActivity;
import com.albelio.hdwallpapers.R;

/**
 * Lists the categories, names[i] with picture pic[i]; a tap opens that category's grid.
 */
public class CatagoriesAdapter extends RecyclerView.Adapter<CatagoriesAdapter.ViewHolder> {

    /**
     * An Activity rather than a plain Context, because its layout inflater builds the rows and it
     * starts MainActivity directly.
     */
    Activity context;
    String[] names;
    int[] pic;

    public CatagoriesAdapter(Activity context, String[] names, int[] pic) {
        this.context = context;
        this.names = names;
        this.pic = pic;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView catagory_image;
        TextView catagory_name;

        public ViewHolder(View v) {
            super(v);
            catagory_image = v.findViewById(R.id.catagory_image);
            catagory_name = v.findViewById(R.id.catagory_name);
        }
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row's layout params are resolved.
        View v = context.getLayoutInflater().inflate(R.layout.catagories_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        viewHolder.catagory_image.setImageResource(pic[position]);
        viewHolder.catagory_name.setText(names[position]);
        // A fresh listener is set on every bind, so a recycled row always opens the category it
        // shows now and not one it showed before recycling.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, MainActivity.class);
                // CategoriesTest taps the "Nature" row and expects the grid titled NATURE, so the
                // exact name text is what MainActivity receives.
                i.putExtra("name", names[position]);
                context.startActivity(i);
            }
        });
    }
}
