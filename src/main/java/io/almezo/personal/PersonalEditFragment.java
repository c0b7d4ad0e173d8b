/*
 * Lets the signed-in user edit their avatar, nickname and gender. onCreate loads the user from
 * DataStore by AppState.Username, and FillView draws it when the view is created and again on
 * every resume. Each edit first changes mUser and the on-screen view, then sends the change
 * through AlmezoVolleyClient. Only when the server reports success is mUser written back to
 * DataStore and set as AppState.User. A new avatar goes through an image picker launched for a
 * result, the path from ImgUtil, an upload task and then the server update.
 */
package io.almezo.personal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.common.BaseFragment;
import io.almezo.common.ImgUtil;
import io.almezo.common.async.UploadAssetTask;
import io.almezo.data.DataStore;
import io.almezo.models.Asset;
import io.almezo.models.AssetResult;
import io.almezo.models.User;

import java.util.ArrayList;

public class PersonalEditFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "PersonalEditFragment";

    public static final String INTERACTION_GALLERY = "Gallery";

    /**
     * These are the row containers whose clicks open the nickname dialog and the gender picker.
     */
    private LinearLayout nickname, sex;
    private TextView nicknameTv;
    private ImageView personSexIv;

    private String mUsername;
    private User mUser;
    private View mImageButton;
    /**
     * This request code is used when the avatar button launches the picker, and onActivityResult
     * matches it.
     */
    private static int RC_CHANGE_ICON = 1101;
    private ImageView personIconIv;

    @Override
    public String getTitle() {
        return "编辑个人资料";
    }

    public static PersonalEditFragment newInstance() {
        PersonalEditFragment fragment = new PersonalEditFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // newInstance always sets an arguments Bundle, so this branch runs whenever the fragment
        // was built through it. Otherwise mUser stays null and FillView draws nothing.
        if (getArguments() != null) {
            mUsername = AppState.Username;
            mUser = DataStore.from(getActivity()).GetUser(mUsername);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_personal_edit, container, false);
        setHasOptionsMenu(true);

        mImageButton = rootView.findViewById(R.id.image_btn);

        nickname = rootView.findViewById(R.id.nickname_btn);
        sex = rootView.findViewById(R.id.sex_btn);

        mImageButton.setOnClickListener(this);
        nickname.setOnClickListener(this);
        sex.setOnClickListener(this);

        personIconIv = rootView.findViewById(R.id.img_user_icon);
        nicknameTv = rootView.findViewById(R.id.person_nickname_tv);
        personSexIv = rootView.findViewById(R.id.person_sex_iv);

        // Fills the views right after they are looked up. onResume calls FillView again, so the
        // first display is filled twice.
        FillView();

        return rootView;
    }

    private void FillView() {
        // Without a stored user, every view keeps its layout default.
        if (mUser != null) {
            String url = null;
            if (mUser.asset != null) {
                url = mUser.asset.remoteUrl;
            }
            if (url != null) {
                Glide.with(this).load(url).into(personIconIv);
            } else {
                Glide.with(this).load(R.drawable.qm_default_female).into(personIconIv);
            }

            // The nickname falls back to the username when it is unset.
            if (mUser.nickname != null) {
                nicknameTv.setText(mUser.nickname);
            } else {
                nicknameTv.setText(mUser.username);
            }
            // Only the exact string "Male" picks the boy icon. Null or any other value shows the
            // girl icon.
            if (mUser.gender != null && mUser.gender.equals("Male")) {
                personSexIv.setImageResource(R.drawable.qm_personal_sex_boy);
            } else {
                personSexIv.setImageResource(R.drawable.qm_personal_sex_girl);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_btn) {
            // The picker is launched by an implicit action string, so whichever activity declares
            // that action supplies the picked images.
            Intent intent = new Intent("io.almezo.personal.image");
            startIntentForResult(intent, RC_CHANGE_ICON);
        }
        if (v.getId() == R.id.nickname_btn) {
            // The dialog is final so the confirm callback can dismiss it after the server replies.
            final AppCompatDialog dialog = new AppCompatDialog(getActivity());
            dialog.setContentView(R.layout.dialog_personal_edit_nickname);
            dialog.setTitle("编辑昵称");
            dialog.setCancelable(true);
            dialog.show();
            final EditText editText = dialog.findViewById(R.id.et1);
            View btn = dialog.findViewById(R.id.confirm_btn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String newNickname = editText.getText().toString().trim();
                    // The input is trimmed first, so whitespace-only text counts as empty and only
                    // shows a toast.
                    if (!newNickname.equals("")) {
                        nicknameTv.setText(newNickname);
                        // mUser changes before the request is sent, so the new nickname stays in
                        // memory even if the server call fails.
                        mUser.nickname = nicknameTv.getText().toString();


                        AlmezoVolleyClient.with(PersonalEditFragment.this).updateUserNickname(mUser.nickname, new AlmezoApiHandler<io.almezo.models.User>() {
                            @Override
                            public void onSuccess(int statusCode, io.almezo.models.User response) {
                                // save user to local database.
                                DataStore.from(getActivity()).StoreUser(mUser);
                                //update currentUser
                                AppState.User = mUser;
                                // The dialog is dismissed only on success. On failure it stays
                                // open with the entered text.
                                dialog.dismiss();
                            }

                            @Override
                            public void onFailure(int statusCode, String response) {

                            }
                        });
                    } else {
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "昵称不能为空", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            View cancel = dialog.findViewById(R.id.cancel_btn);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        if (v.getId() == R.id.sex_btn) {
            new AlertDialog.Builder(getActivity())
                    .setItems(new String[]{"男", "女"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    personSexIv.setImageResource(R.drawable.qm_personal_sex_boy);
                                    personSexIv.setTag("Male");
                                    break;
                                case 1:
                                    personSexIv.setImageResource(R.drawable.qm_personal_sex_girl);
                                    personSexIv.setTag("Female");
                                    break;
                            }
                            // The chosen value is read back from the tag and sent as the gender.
                            // Local storage and AppState are updated only in onSuccess.
                            if (personSexIv.getTag().toString() != null) {
                                mUser.gender = personSexIv.getTag().toString();

                                AlmezoVolleyClient.with(PersonalEditFragment.this).updateUserGender(mUser.gender, new AlmezoApiHandler<io.almezo.models.User>() {
                                    @Override
                                    public void onSuccess(int statusCode, io.almezo.models.User response) {
                                        // save user to local database.
                                        DataStore.from(getActivity()).StoreUser(mUser);
                                        //update currentUser
                                        AppState.User = mUser;
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String response) {

                                    }
                                });
                            }
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "ActivityResult: " + requestCode + " , " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_CHANGE_ICON) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker returns paths under the "Images" extra. Only the first path is used,
                // and an empty or missing list does nothing.
                ArrayList<String> list = data.getStringArrayListExtra("Images");
                if (list != null && list.size() > 0) {
                    final String imgPath = list.get(0);
                    // The upload sends the path returned by ImgUtil, while the preview below loads
                    // the originally picked path.
                    String cmprImgPath = new ImgUtil(getActivity()).getImgPath(imgPath);

                    // The upload target is built from AppState.BASE_URL, and the result's url
                    // becomes the new avatar's remoteUrl.
                    UploadAssetTask task = new UploadAssetTask(AppState.BASE_URL + "/upload?fileType=Picture");
                    task.setPostExecuteListener(new AsyncTaskListener<AssetResult>() {
                        @Override
                        public void onPostExecute(AssetResult result) {
                            Log.i("Log result", String.valueOf(result));
                            // A null result from the upload leaves mUser and the image view
                            // unchanged.
                            if (result != null) {

                                mUser.asset = new Asset();
                                mUser.asset.remoteUrl = result.url;
                                // This check skips the preview when the fragment is no longer
                                // attached to an activity by the time the upload finishes.
                                if (getActivity() != null)
                                    Glide.with(PersonalEditFragment.this).load("file:" + imgPath).into(personIconIv);
                                // The server update runs even when the preview is skipped, and
                                // mUser.asset already holds the new url before the server replies.
                                AlmezoVolleyClient.with(PersonalEditFragment.this).updateUserAsset(mUser.asset, new AlmezoApiHandler<User>() {
                                    @Override
                                    public void onSuccess(int statusCode, User response) {
                                        DataStore.from(getActivity()).StoreUser(mUser);
                                        AppState.User = mUser;
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String response) {

                                    }
                                });
                            }
                        }
                    });
                    // THREAD_POOL_EXECUTOR lets the upload run in parallel instead of queuing
                    // behind other AsyncTasks on the default serial executor.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cmprImgPath);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from mUser, so edits made in this fragment or on return from the picker are
        // shown.
        FillView();
    }
}
