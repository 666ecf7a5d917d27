/*
 * Builds the list rows from AppConfig for one view id, and rowAndSection maps a list position back
 * to the row and section used in every config lookup. A normal row gets its label, detail text,
 * image and tint from config and records its measured height in rowHeights. A map row geocodes the
 * configured contact address, marks it and zooms there, then reads those recorded heights to size
 * itself. The map row relies on mContext being an Activity with an action bar and on the rows
 * above it having been built first.
 */
package com.vellavex.snapp_android_baseapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import org.json.JSONObject;

/**
 * List adapter built from AppConfig. The sections' rows follow one another, and a cell of type
 * "map" is stretched to fill the rest of the screen.
 */
public class ListViewAdapter extends BaseAdapter {


    private Context mContext;
    private String mViewId;
    /**
     * Passed on to MapView.onCreate for each map row built.
     */
    private Bundle mSavedInstanceState;

    /**
     * Static and shared by all instances; each constructor replaces it with the inflater of its
     * own context.
     */
    private static LayoutInflater inflater = null;
    /**
     * Measured height of each normal row built, by position. A map row subtracts the heights of
     * the rows above it, back to the previous map row.
     */
    private SparseIntArray rowHeights = new SparseIntArray();

    /**
     * Hold the most recent map row built; each new map row overwrites them.
     */
    GoogleMap map;
    MapView mapView;

    public ListViewAdapter(Context c, String viewId, Bundle savedInstanceState) {
        mContext = c;
        mViewId = viewId;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSavedInstanceState = savedInstanceState;
    }

    @Override
    public int getCount() {
        // Sums the row counts of all sections: sections of 3 and 2 rows give 5 positions.
        int numOfSections = AppConfig.getInstance().getInt(mViewId +  "_numberOfSections");
        int count = 0;
        for (int i =0; i< numOfSections; i++) {
            count += AppConfig.getInstance().getInt(mViewId + "_numberOfRowsInSection" + i);
        }
        return count;
    }

    /**
     * The row and section of a list position, the sections' rows counted one after another. For
     * example, with 3 rows in section 0, position 4 is row 1 of section 1: {1, 1}.
     */
    public static int[] rowAndSection(String viewId, int position) {
        // The loop never moves past the last section, so a position beyond the total stays in the
        // last section with a row past its count; with zero sections it returns {position, 0}. The
        // row count is read inside the condition only while a later section exists.
        int numOfSections = AppConfig.getInstance().getInt(viewId + "_numberOfSections");
        int section = 0;
        int rows;
        while (section < numOfSections - 1
                && position >= (rows = AppConfig.getInstance().getInt(viewId + "_numberOfRowsInSection" + section))) {
            position -= rows;
            section++;
        }
        return new int[] {position, section};
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Asks for up to 5 matches and uses the first. A null list returns null, while an empty list
     * makes get(0) throw, which is caught like any geocoder error: the trace is printed and null
     * is returned.
     */
    public LatLng getLocationFromAddress(String strAddress){

        Geocoder coder = new Geocoder(mContext);
        List<Address> address;
        LatLng p1 = null;

        try {
            address = coder.getFromLocationName(strAddress, 5);

            if (address==null) {
                return null;
            }
            Address location = address.get(0);

            p1 = new LatLng(location.getLatitude(), location.getLongitude() );

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return p1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        int[] cell = rowAndSection(mViewId, position);
        int row = cell[0];
        int section = cell[1];
        String cellType = AppConfig.getInstance().getCellType(mViewId, row, section);
        View rowView;

        if (cellType.equals("map")) {
            rowView = inflater.inflate(R.layout.map_layout, parent, false);
            mapView = (MapView) rowView.findViewById(R.id.mapView);
            // A MapView needs its onCreate forwarded before its map is used.
            mapView.onCreate(mSavedInstanceState);

            map = mapView.getMap();
            String strAddress = AppConfig.getInstance().getString("contactStreetAddress");
            LatLng agentLatLng = getLocationFromAddress(strAddress);
            // An address that the geocoder can't place, or no network, leaves the map without a
            // marker.
            if (agentLatLng != null) {
                MarkerOptions marker = new MarkerOptions().position(
                    agentLatLng);
                map.addMarker(marker);
                // MapsInitializer is called before CameraUpdateFactory is used; the zoom level of
                // 15 is a street-level view around the marker.
                MapsInitializer.initialize(mContext);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(agentLatLng, 15);
                map.animateCamera(cameraUpdate);
            }

            Activity activity = (Activity) mContext;

            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int fullScreenHeight = size.y;
            int actionBarHeight = activity.getActionBar().getHeight();


            // UNSPECIFIED on both axes measures the row's natural size, with no limit from the
            // parent.
            rowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int myHeight = rowView.getMeasuredHeight();

            int totalRowHeight = 0;
            // Walks back from the row above for as long as heights are recorded, which a map row
            // or position 0 ends. Example: rows 0 to 2 of height 100 above a map row of natural
            // height 400, on a 1920-pixel screen with a 168-pixel action bar, give a minimum
            // height of 1920 - 168 - 300 - 400 = 1052.
            for (int i = position - 1; rowHeights.indexOfKey(i) >= 0; i--) {
                totalRowHeight += rowHeights.get(i);
            }
            // Stretch the map row to fill the rest of the screen below the rows above it
            rowView.setMinimumHeight(fullScreenHeight - actionBarHeight - totalRowHeight - myHeight);

        } else {
            // A normal row: text, detail text and image, all from the config for this row and
            // section.
            Holder holder = new Holder();

            rowView = inflater.inflate(R.layout.listview_row, null);

            holder.tv = (TextView) rowView.findViewById(R.id.textView1);
            holder.img = (ImageView) rowView.findViewById(R.id.imageView1);
            holder.dtv = (TextView) rowView.findViewById(R.id.detailTextView);

            holder.cellData = AppConfig.getInstance().getCellData(mViewId, row, section);

            String imageName = AppConfig.getInstance().getCellImageName(mViewId, row, section);
            holder.imageName = imageName;
            // Only images that are not custom get tinted with the home icon color; custom images
            // keep their own colors.
            if (!AppConfig.getInstance().isCustomCellImage(mViewId, row, section)) {
                holder.img.setColorFilter(AppConfig.getInstance().getHomeIconColor());
            }

            int imgId = AppConfig.getInstance().getCellImageId(imageName);

            // An id of 0 means no drawable was found, so the layout's own image stays.
            if (imgId > 0) {
                Drawable draw = parent.getResources().getDrawable(imgId);
                holder.img.setImageDrawable(draw);
            }

            String label = AppConfig.getInstance().getCellText(mViewId, row, section);
            holder.tv.setText(label);
            holder.tv.setTextColor(AppConfig.getInstance().getHomeIconColor());

            label = AppConfig.getInstance().getCellDetailText(mViewId, row, section);
            holder.dtv.setText(label);
            holder.dtv.setTextColor(AppConfig.getInstance().getHomeIconColor());

            // The holder, with the cell's config data and image name, stays attached to the row as
            // its tag.
            rowView.setTag(holder);
            // The natural height measured here is what a later map row subtracts.
            rowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // A row built again, as the list lays out or scrolls, replaces its own height.
            rowHeights.put(position, rowView.getMeasuredHeight());
        }

        return rowView;
    }

    /**
     * Views and config data of one normal row, filled anew on each getView call.
     */
    public class Holder {
        TextView tv;
        TextView dtv;
        ImageView img;
        String imageName;
        JSONObject cellData;
    }

}
