/*
 * Shows the sign-up form and, when Sign Up is clicked, passes the first name, last name, e-mail
 * and password as typed to the host activity through OnFragmentInteractionListener. onAttach binds
 * the host and requires it to implement that interface.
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
 * Sign-up form. The Sign Up button hands the names, e-mail and password to the host.
 */
public class UserSignUpFragment extends Fragment {
    private OnFragmentInteractionListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_sign_up, container, false);
        final EditText firstName = (EditText) view.findViewById(R.id.signUpFirstName);
        final EditText lastName = (EditText) view.findViewById(R.id.signUpLastName);
        final EditText email = (EditText) view.findViewById(R.id.signUpEmail);
        final EditText password = (EditText) view.findViewById(R.id.signUpPassword);
        view.findViewById(R.id.signUpButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four fields are read at click time and passed in the order first name, last
                // name, e-mail, password; nothing is trimmed or validated, and an empty field
                // arrives as an empty string.
                mListener.onSignUp(firstName.getText().toString(), lastName.getText().toString(),
                        email.getText().toString(), password.getText().toString());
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
        void onSignUp(String firstName, String lastName, String email, String password);
    }
}
