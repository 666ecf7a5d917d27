/*
 * Loads a web page whose URL is looked up in AppConfig under this fragment's view id, showing a
 * progress dialog until the page finishes. When the page finishes, JavaScript built from a second
 * config entry removes listed elements from the page. The back key walks the WebView's history
 * before the host activity gets it. The host activity must implement
 * OnFragmentInteractionListener.
 */
package com.vellavex.snapp_android_baseapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewFragment extends Fragment {
    /**
     * Argument key under which newInstance stores the view id and onCreate reads it back.
     */
    static final String ARG_VIEW_ID = "param1";

    private String mViewId;

    private OnFragmentInteractionListener mListener;
    private WebView webview;
    private ProgressDialog progressDialog = null;

    /**
     * Passes the view id through the arguments bundle, so the id is still available when the
     * fragment is recreated from saved state.
     */
    public static Fragment newInstance(String viewId) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_VIEW_ID, viewId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mViewId = getArguments().getString(ARG_VIEW_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);

        // Setup and the first load happen only while the field is empty, so the page loads once
        // per fragment instance.
        if (this.webview == null) {
            this.webview = (WebView) view.findViewById(R.id.webView);
            this.webview.getSettings().setJavaScriptEnabled(true);
            this.loadWebView();
        }

        return view;
    }

    public void loadWebView() {
        // A null original URL means nothing has been loaded yet, so a repeated call does not
        // reload the page.
        if (webview != null && webview.getOriginalUrl() == null) {
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    executeJavaScript();
                    progressDialog.dismiss();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                }
            });

            // The config key is the view id plus a suffix: view id "about" reads "about_WebUrl".
            // With a null or empty URL nothing loads and no progress dialog is opened.
            String url = AppConfig.getInstance().getString(mViewId + "_WebUrl");
            if (url != null && !url.isEmpty()) {
                progressDialog = ProgressDialog.show(getActivity(), null, "Loading ...", true, false);
                webview.loadUrl(url);
            }
        }
    }

    public void executeJavaScript() {
        // The list is comma-separated, and spaces are dropped before splitting: " top-bar, footer
        // " becomes ["top-bar", "footer"].
        String allElementIds = AppConfig.getInstance().getString(mViewId + "_htmlElementIdsToRemove").trim();
        if (allElementIds.length() > 0) {
            String[] elementIds = allElementIds.replace(" ", "").split(",");

            StringBuilder jsToExecBuilder = new StringBuilder();
            jsToExecBuilder.append("javascript:");

            for (String elementId : elementIds) {
                String trimmedElId = elementId.trim();
                // Hyphens are stripped to form a valid JavaScript name, so "top-bar" yields
                // variables such as element_topbar. Each entry gets its own variables in the
                // shared script.
                String varName = trimmedElId.replace("-", "");

                // Each entry is tried three ways: as an element id, as a class name (first match
                // only) and as a tag name (first match only).
                jsToExecBuilder.append("var element_"+ varName +" = document.getElementById('"+ trimmedElId +"'); if (element_"+ varName +" != null) element_"+ varName + ".remove();");
                jsToExecBuilder.append("var ele_class_"+ varName +" = document.getElementsByClassName('"+ trimmedElId +"'); if (ele_class_"+ varName +".length > 0) ele_class_"+ varName + "[0].remove();");
                jsToExecBuilder.append("var ele_tag_"+ varName +" = document.getElementsByTagName('"+ trimmedElId +"'); if (ele_tag_"+ varName +".length > 0) ele_tag_"+ varName + "[0].remove();");
            }

            String jsToExecute = jsToExecBuilder.toString();
            if (jsToExecute.length() > 0) {
                // A URL that starts with "javascript:" runs the script in the current page instead
                // of navigating away from it.
                webview.loadUrl(jsToExecute);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Attaching to a host that does not implement the listener fails at once, with a
            // message naming that host.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused to receive key events in the listener below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean goBack = false;
                // On release of the back key the WebView steps back in its history and consumes
                // the event. With no history left, false lets the activity handle back as usual.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (webview.canGoBack()) {
                        webview.goBack();
                        goBack = true;
                    }
                }
                return goBack;
            }
        } );
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
