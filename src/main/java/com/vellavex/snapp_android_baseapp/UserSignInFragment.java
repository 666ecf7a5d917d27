/*
 * Shows the sign-in form and, when Sign In is clicked, passes the e-mail and password as typed to
 * the host activity through OnFragmentInteractionListener. onAttach binds the host and requires it
 * to implement that interface.
 */
package com.vellavex.snapp_android_baseapp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Sign-in form. The Sign In button hands the e-mail and password to the host.
 */
public class UserSignInFragment extends Fragment {
    private OnFragmentInteractionListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_sign_in, container, false);
        final EditText email = (EditText) view.findViewById(R.id.signInEmail);
        final EditText password = (EditText) view.findViewById(R.id.signInPassword);
        view.findViewById(R.id.signInButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at click time, so the host gets what was typed last; nothing
                // is trimmed or checked, and an empty field arrives as an empty string.
                mListener.onSignIn(email.getText().toString(), password.getText().toString());
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails at attach with a
            // ClassCastException naming it.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public interface OnFragmentInteractionListener {
        void onSignIn(String email, String password);
    }
}
