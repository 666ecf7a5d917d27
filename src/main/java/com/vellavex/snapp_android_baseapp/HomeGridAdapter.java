/*
 * Feeds a grid from AppConfig: the cell count, each cell's label and each cell's image are read
 * under one view id in section 0. Each call to getView inflates a new cell, and an optional icon
 * color tints both the label and the image. Items and item ids are simply the positions.
 */
package com.vellavex.snapp_android_baseapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HomeGridAdapter extends BaseAdapter {

    private Context mContext;
    private String mViewId;
    private Integer mIconColor;
    private final int section = 0;

    /**
     * Static, so it is shared by every instance; each constructor overwrites it with the inflater
     * of its own context.
     */
    private static LayoutInflater inflater = null;

    public HomeGridAdapter(Context c, String viewId) {
        mContext = c;
        mViewId = viewId;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public HomeGridAdapter(Context c, String viewId, Integer iconColor) {
        this(c, viewId);
        mIconColor = iconColor;
    }

    @Override
    public int getCount() {
        // Reads one key, for example viewId + "_numberOfRowsInSection0".
        return AppConfig
                .getInstance()
                .getInt(mViewId +  "_numberOfRowsInSection" + section);
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View rowView;

        // A new cell is inflated on every call, and convertView is not reused.
        rowView = inflater.inflate(R.layout.home_view_grid, null);

        holder.tv = (TextView) rowView.findViewById(R.id.textView1);
        holder.img = (ImageView) rowView.findViewById(R.id.imageView1);

        holder.cellWrapper = (LinearLayout) rowView.findViewById(R.id.cellWrapper);

        String label = AppConfig.getInstance().getCellText(mViewId, position, section);
        holder.tv.setText(label);

        int imgId = AppConfig.getInstance().getCellImageId(mViewId, position, section);
        holder.img.setImageResource(imgId);

        // Null leaves the layout's text color and an untinted image.
        if (mIconColor != null) {
            holder.tv.setTextColor(mIconColor);
            holder.img.setColorFilter(mIconColor);
        }

        return rowView;
    }

    /**
     * Holds the views of one cell; a new one is filled on each getView call.
     */
    public class Holder {
        TextView tv;
        ImageView img;
        LinearLayout cellWrapper;
    }

}
