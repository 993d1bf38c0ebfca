/*
 * Feeds a list of image records into a RecyclerView laid out by GreedoLayout, where each cell is a
 * plain center-cropped ImageView. Binding loads each record's preview URL through Glide with
 * "_640" swapped for "_340", and a tap opens ImageDetails with the record's unchanged URL and user
 * fields. The layout asks aspectRatioForIndex for each cell's shape, which is parsed from the same
 * record's preview width and height strings.
 */
package com.albelio.hdwallpapers.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fivehundredpx.greedolayout.GreedoLayoutSizeCalculator;
import com.albelio.hdwallpapers.ImageDetails;
import com.albelio.hdwallpapers.Model.DataHandle;

import java.util.List;

public class ItemsViewAdapter extends RecyclerView.Adapter<ItemsViewAdapter.ViewHolder>  implements GreedoLayoutSizeCalculator.SizeCalculatorDelegate {

    /**
     * dataresult and imageData hold the same list reference given to the constructor, and
     * getItemCount reads its size live, so the caller's later changes to that list show up here.
     */
    List<DataHandle> dataresult;
    Activity context;
    double width;
    double height;
    View view;
    List<DataHandle> imageData;
    boolean search;
    boolean orientation;






    public ItemsViewAdapter(Activity context,List<DataHandle> imageData){

        this.context = context;
        this.dataresult = imageData;
        this.imageData = imageData;

    }



    public  class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImageView;

        public ViewHolder(ImageView v) {
            super(v);
            mImageView = v;
        }

    }

    @Override
    public int getItemCount() {
        return dataresult.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every item its own view type, so a holder built for one
        // position is never recycled into another.
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ImageView v = new ImageView(context);
        v.setScaleType(ImageView.ScaleType.CENTER_CROP);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(v);

    }



    @Override
    public void onBindViewHolder(final ViewHolder viewHolder ,final int position) {

        int width, height;


        // parseInt throws NumberFormatException when the stored size is not a whole-number string.
        width =Integer.parseInt(dataresult.get(position).getPreviewWidth());
        height = Integer.parseInt(dataresult.get(position).getPreviewHeight());

        viewHolder.mImageView.setBackgroundColor(Color.DKGRAY);

        // DiskCacheStrategy.ALL keeps both the downloaded source and the resized result on disk.
        Glide.with(context.getApplicationContext()).load(dataresult.get(position).getPreviewURL().replace("_640", "_340"))
                .crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.mImageView);

        viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                viewHolder.mImageView.getDrawingCache();
                Intent i = new Intent(context, ImageDetails.class);
                // The intent carries the URL as stored, without the "_340" swap used for the
                // thumbnail.
                i.putExtra("link", dataresult.get(position).getPreviewURL());
                i.putExtra("userImage", dataresult.get(position).getUserImage());
                i.putExtra("userName", dataresult.get(position).getUser());
                i.putExtra("userId", dataresult.get(position).getUserID());
                context.startActivity(i);
            }
        });

    }


    @Override
    public double aspectRatioForIndex(int index) {

        // Indexes past the end fall back to 1.5; in range, a preview of "1280" by "853" gives
        // 1280/853 ≈ 1.50, and non-numeric strings throw NumberFormatException.
        if(index >= getItemCount()){
            return 1.5d;
        } else {
            width = Double.parseDouble(dataresult.get(index).getPreviewWidth());
            height = Double.parseDouble(dataresult.get(index).getPreviewHeight());
            return width/height;
        }
    }


}
