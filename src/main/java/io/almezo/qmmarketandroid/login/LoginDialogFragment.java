/*
 * Shows a title-less login prompt whose two buttons share one click handler: login_btn starts the
 * login screen and then the dialog closes, while any other registered button only closes it.
 */
package io.almezo.qmmarketandroid.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import io.almezo.qmmarketandroid.R;

/**
 * Asks a logged-out user to log in: btn_cancel closes it, login_btn opens LoginActivity for a
 * result of the hosting activity.
 */
public class LoginDialogFragment extends DialogFragment implements View.OnClickListener {

    public static LoginDialogFragment newInstance() {
        return new LoginDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestWindowFeature works only before the dialog's content view is set, and
        // DialogFragment sets it after onCreateView returns, so the call must stay here.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_chat_login, container, false);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.login_btn).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_btn) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            // The login screen is started from the activity, so its result arrives in the
            // activity's onActivityResult under REQUEST_CODE_LOGIN. The dialog is dismissed
            // straight after and does not get it.
            getActivity().startActivityForResult(intent, LoginActivity.REQUEST_CODE_LOGIN);
        }
        // This runs for both buttons, so btn_cancel needs no branch of its own.
        dismiss();
    }
}
