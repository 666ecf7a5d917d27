/*
 * Builds a row of equal-width text buttons from a list of names, with a divider between neighbours
 * and a top border coloured from the app config. Each button's id is its index, and a tap reports
 * that index to the listener set by setListener. The button at the selected index is made
 * unclickable. The names and selected index are also stored in the arguments and read back in
 * onCreate, so a recreated bar rebuilds the same buttons.
 */
package com.vellavex.snapp_android_baseapp;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vellavex.snapp_android_baseapp.views.TabBarButton;

public class TabBarFragment extends Fragment {

    private OnBottomBarInteractionListener mListener;
    /**
     * Null means no button is selected and all of them are clickable.
     */
    private Integer mSelectedIndex = 0;
    private View mView;

    /**
     * An empty default means a bar with no arguments builds no buttons.
     */
    private String[] names = new String[0];

    private static final String ARG_NAMES = "names";
    private static final String ARG_SELECTED_INDEX = "selectedIndex";

    /**
     * The order of the names defines the index each button reports. Both go in the arguments too,
     * so a bar that the system restores through the empty constructor keeps its buttons.
     */
    public static TabBarFragment initInstance(String[] names, Integer selectedIndex){
        TabBarFragment tabBarFragment = new TabBarFragment();
        tabBarFragment.mSelectedIndex = selectedIndex;

        tabBarFragment.names = names;

        Bundle args = new Bundle();
        args.putStringArray(ARG_NAMES, names);
        // Stored as Serializable so that a null index survives; a plain int could not hold null.
        args.putSerializable(ARG_SELECTED_INDEX, selectedIndex);
        tabBarFragment.setArguments(args);
        return tabBarFragment;
    }

    public TabBarFragment() {
        // Required empty public constructor
    }

    public interface OnBottomBarInteractionListener {
        public void onButtonClick(int position);
    }

    public void setListener(OnBottomBarInteractionListener listener){
        this.mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites the fields that initInstance set with the same values; on a restored instance
        // this is the only source.
        if (getArguments() != null) {
            names = getArguments().getStringArray(ARG_NAMES);
            mSelectedIndex = (Integer) getArguments().getSerializable(ARG_SELECTED_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.bottom_bar_view, container, false);

        ImageView topBorder = (ImageView)mView.findViewById(R.id.topBorder);
        topBorder.setBackgroundColor(AppConfig.getInstance().getTabBarHighlightTextColor());
        // Gray is painted over the configured colour with SRC_ATOP.
        topBorder.setColorFilter(getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);

        ViewGroup parent = (ViewGroup)mView.findViewById(R.id.buttonBar);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 on every button splits the row evenly among them.
        params.weight = 1;

        for(int i =0; i < names.length; i++) {
            TabBarButton tabBarButton = new TabBarButton(getActivity(), AppConfig.getInstance().getTabBarColor(), AppConfig.getInstance().getTabBarHighlightTextColor());
            tabBarButton.setText(names[i]);
            tabBarButton.setId(i);
            // The null check comes first because comparing a null Integer with an int would throw
            // on unboxing.
            if(mSelectedIndex != null && i == mSelectedIndex) {
                tabBarButton.setClickable(false);
            } else {
                tabBarButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // setListener must be called before the first tap. A bar that the
                        // system restored has none, and its host adds a new bar over it.
                        if (mListener != null) {
                            mListener.onButtonClick(v.getId());
                        }
                    }
                });
            }

            parent.addView(tabBarButton, params);

            // Dividers only go between buttons: two names give one divider, after the first
            // button.
            if(i < names.length - 1) {
                LinearLayout divider = new LinearLayout(getActivity());
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

                ImageView imageView = new ImageView(getActivity());
                imageView.setLayoutParams(dividerParams);
                Drawable drawable = getResources().getDrawable(R.drawable.tab_bar_button_border);
                drawable.setColorFilter(getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);
                imageView.setImageDrawable(drawable);

                parent.addView(imageView);
            }
        }

        return mView;
    }
}
