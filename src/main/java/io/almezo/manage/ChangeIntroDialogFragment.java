/*
 * Dialog that edits the logged-in user's shop description. onCreateView loads the user named by
 * AppState.Username from DataStore and fills the text field with the shop's description. Submit
 * sends a Shop that carries only href and the new text. On success the cached shop is updated and
 * stored, then the listener is told. The dialog closes as soon as a button is pressed, so any
 * result arrives after it is gone.
 */
package io.almezo.manage;

import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.data.DataStore;
import io.almezo.models.Shop;
import io.almezo.models.User;

/**
 * Change introduction
 */

public class ChangeIntroDialogFragment extends DialogFragment
        implements View.OnClickListener {

  /**
   * Set through setDialogListener and not kept in the arguments, so a recreated dialog has no
   * listener until it is set again; every call checks it for null.
   */
  private DialogListener mListener;

  private EditText bulletin;
  private View mCancelButton;
  private View mSubmitButton;
  private User mUser;
  private Shop mShop;

  public static ChangeIntroDialogFragment newInstance() {
    ChangeIntroDialogFragment fragment = new ChangeIntroDialogFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  public void setDialogListener(DialogListener listener) {
    mListener = listener;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.dialog_change_intro, container, false);

    // The stored user and its shop must both be present, because both are dereferenced without a
    // check.
    mUser = DataStore.from(this).GetUser(AppState.Username);
    mShop = mUser.shop;

    // Removes the dialog's title bar; Window.requestFeature has to run before the window's content
    // is set.
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

    mCancelButton = rootView.findViewById(R.id.cancel_btn);
    mSubmitButton = rootView.findViewById(R.id.submit_btn);
    bulletin = rootView.findViewById(R.id.et1);
    // A null description shows as an empty field, and the cursor is then placed at the end of the
    // text.
    bulletin.setText(mShop.description == null ? "" : mShop.description);
    bulletin.setSelection(bulletin.getText().length());
    mSubmitButton.setOnClickListener(this);
    mCancelButton.setOnClickListener(this);
    return rootView;
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.submit_btn) {
      // A fresh payload is built so that only href, which identifies the shop, and the edited
      // description go out, not the full cached shop.
      Shop payload = new Shop();
      payload.href = mShop.href;
      payload.description = bulletin.getText().toString();

      AlmezoVolleyClient.with(getActivity()).update(payload, new AlmezoApiHandler<Shop>() {
        @Override
        public void onSuccess(int statusCode, Shop response) {
          // The cached shop changes only after the server accepts the update, and it is then
          // written back to DataStore.
          mShop.description = bulletin.getText().toString();
          DataStore.from(getActivity()).StoreShop(mShop);
          if (mListener != null) {
            mListener.onDialogSubmit(ChangeIntroDialogFragment.this);
          }
        }

        @Override
        public void onFailure(int statusCode, String response) {
          if (mListener != null) {
            mListener.onDialogCancel(ChangeIntroDialogFragment.this);
          }
        }
      });
      // Dismissed before the response arrives, so reacting to the outcome is left to the listener
      // callbacks.
      dismiss();
    }

    if (v.getId() == R.id.cancel_btn) {
      if (mListener != null) {
        mListener.onDialogCancel(this);
      }
      dismiss();
    }
  }

  /**
   * Dialog with listener
   */
  public static interface DialogListener {
    /**
     * Called only after the server accepts the new description and it has been stored locally.
     */
    void onDialogSubmit(DialogFragment dialog);
    /**
     * Called both when the cancel button is pressed and when the update request fails.
     */
    void onDialogCancel(DialogFragment dialog);
  }

}
