/*
 * Home screen fragment showing a header image, a grid of cells and a rounded-corner image and name
 * of the preferred agent, all read from AppConfig. newInstance stores the view id in the fragment
 * arguments, which onCreate reads back, while the two colors go straight into fields, so a
 * fragment the system recreates from its arguments comes back without them. The grid's cells are
 * read under the view id at config key "tabBarViewId0", but a tapped cell's target is looked up
 * under this fragment's own view id. The agent image and name are redrawn each time the fragment
 * starts.
 */
package com.vellavex.snapp_android_baseapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HomeFragment extends Fragment {

    private static final String ARG_VIEW_ID = "viewId";

    /**
     * Grid section, kept as a string so it can be joined into config keys; it is parsed back to an
     * int for customActionForFragment.
     */
    private static final String viewSection = "0";

    private HomeGridAdapter mAdapter;
    private String mViewId;
    /**
     * Set to the resource id of the agent image last drawn.
     */
    private int agentImageId = 0;
    /**
     * Null leaves the layout's background; a null icon color leaves the grid cells untinted.
     */
    private Integer mBackgroundColor = null;
    private Integer mIconColor       = null;

    public static HomeFragment newInstance(String viewId) {
        HomeFragment fragment = new HomeFragment();

        Bundle args = new Bundle();
        args.putString(ARG_VIEW_ID, viewId);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The background color is boxed into mBackgroundColor, while iconColor may be null to leave
     * the cells untinted.
     */
    public static HomeFragment newInstance(String viewId, int backgroundColor, Integer iconColor) {
        HomeFragment fragment = newInstance(viewId);
        fragment.mBackgroundColor = backgroundColor;
        fragment.mIconColor = iconColor;
        return fragment;
    }

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mViewId = getArguments().getString(ARG_VIEW_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);


        if (mBackgroundColor != null) {
            view.setBackgroundColor(mBackgroundColor);
        }

        ImageView iv = (ImageView) view.findViewById(R.id.imageView);
        // 0 is never a valid resource id, so it means no header image is configured and the
        // layout's own image stays.
        int resourceId = AppConfig.getInstance().getHeaderImage(mViewId);

        if (resourceId != 0) {
            iv.setImageResource(resourceId);
        }

        // The full-size header spans the width, takes the height it needs and is scaled to fit
        // inside its bounds.
        if (AppConfig.getInstance().isHeaderImageFullSize()) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            iv.setLayoutParams(lp);
        }


        //Instantiating our grid view!
        GridView gridview = (GridView) view.findViewById(R.id.gridView);

        //Instantiation our custom grid view adapter!
        String homeViewId = AppConfig.getInstance().getString("tabBarViewId0");

        // The adapter gets the tab view id, not mViewId, so the cell count, labels and images come
        // from the tab's config keys.
        mAdapter = new HomeGridAdapter(getActivity(), homeViewId, mIconColor);
        gridview.setAdapter(mAdapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            // Keys join view id, key name, position and section: for view id "home" and cell 2 the
            // first key is "home_cellSegueViewId2_0".
            String segueViewId = AppConfig.getInstance().getString(mViewId + "_cellSegueViewId" + position + "_" + viewSection);
            String activityName = AppConfig.getInstance().getString(mViewId + "_cellSegueVCType" + position + "_" + viewSection);
            String customAction = AppConfig.getInstance().customActionForFragment(mViewId, position, Integer.parseInt(viewSection));

            // A class found for the configured type name is started with the segue view id; only
            // when none is found does a non-empty custom action run.
            Class klass = ((BaseFragmentActivity) getActivity()).getActivityClass(activityName);

            if (klass != null) {
                Intent intent = new Intent(getActivity(), klass);
                intent.putExtra(ARG_VIEW_ID, segueViewId);
                startActivity(intent);
            } else if (!customAction.isEmpty()) {
                CustomActions.getInstance().invokeMethodFromString(customAction);
            }
          }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Redrawing on each start shows a changed preferred agent when the user returns to this
        // screen.
        setNewAgent();
    }

    /*
     * Sets the agent information for the home page.
     */
    public void setNewAgent() {

        // Runs from onStart, after onCreateView, so getView returns the inflated layout; a
        // resource id of 0 leaves the image and name as they were.
        int resourceId = AppConfig.getInstance().getPreferredAgentImage();

        if (resourceId != 0) {
            ImageView iv = (ImageView) getView().findViewById(R.id.agentImage);

            Bitmap sourceBitmap = BitmapFactory.decodeResource(
                getResources(), resourceId
            );

            // The result is a new ARGB_8888 bitmap the size of the source, so it has an alpha
            // channel for transparent corners.
            Bitmap resultBitmap = Bitmap.createBitmap(
                    sourceBitmap.getWidth(),
                    sourceBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);

            // Canvas
            Canvas canvas = new Canvas(resultBitmap);

            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            RectF rectF = new RectF(rect);


            paint.setAntiAlias(true);
            // Clears the canvas to fully transparent, then paints a rounded rectangle with a
            // corner radius of 20 as a mask; with SRC_IN below, only the mask's alpha matters, not
            // its gray color.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);
            canvas.drawRoundRect(rectF, 20, 20, paint);

            // SRC_IN keeps the source pixels only where the mask was painted, so the corners
            // outside the rounded rectangle stay transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(sourceBitmap, rect, rect, paint);

            iv.setImageBitmap(resultBitmap);

            agentImageId = resourceId;

            TextView tv = (TextView) getView().findViewById(R.id.agentName);
            tv.setText(AppConfig.getInstance().getPreferredAgentName());
            tv.setTextColor(AppConfig.getInstance().getNavBackground());

            // Asks the grid to rebuild its cells.
            mAdapter.notifyDataSetChanged();
        }
    }


}
