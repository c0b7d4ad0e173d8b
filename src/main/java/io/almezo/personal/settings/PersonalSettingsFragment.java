/*
 * Shows the user's profile and lets them change the nickname and avatar or log out. Each view
 * creation fetches the full user, caches it in DataStore and AppState.User, and fills the nickname
 * label and avatar. A nickname edit updates the label and mUser at once and restores both if the
 * server refuses. A picked avatar is uploaded, shown from the local file and then sent to the
 * server, with the old logo restored on failure. Logout asks for confirmation in a dialog and then
 * fires a logout intent. The avatar and nickname buttons do nothing until the fetch has set mUser.
 */
package io.almezo.personal.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.common.BaseFragment;
import io.almezo.common.ImgUtil;
import io.almezo.common.async.UploadAssetTask;
import io.almezo.data.DataStore;
import io.almezo.models.AssetResult;
import io.almezo.models.User;
import io.almezo.personal.PersonalFragment;
import io.almezo.personal.R;

import java.util.ArrayList;

public class PersonalSettingsFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "PersonalSettingsFragment";
    private TextView mTextNickname;//昵称的容器
    private ImageView mPersonImg;//个人界面的头像的容器
    private View mPersonLogoButton;//编辑头像按钮
    private View mNickNameButton;//昵称编辑按钮
    private View mLogout;//注销按钮
    /**
     * Null until getData succeeds; the edit handlers change it in place and then copy it to the
     * cache and AppState.User.
     */
    private User mUser;//当前用户

    public static PersonalSettingsFragment newInstance() {//写一个函数实例
        PersonalSettingsFragment fragment = new PersonalSettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_personal_set, container, false);
        mPersonImg = view.findViewById(R.id.person_logo_iv);//展示头像
        mTextNickname = view.findViewById(R.id.nick_name_tv);
        mNickNameButton = view.findViewById(R.id.nick_name_btn);
        mPersonLogoButton = view.findViewById(R.id.person_logo_btn);
        mLogout = view.findViewById(R.id.logout_btn);
        mNickNameButton.setOnClickListener(this);
        mPersonLogoButton.setOnClickListener(this);
        mLogout.setOnClickListener(this);//添加监听器
        // Called from onCreateView, so the user is fetched again each time the view is rebuilt.
        getData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getData() {//获取个人信息数据
        AlmezoVolleyClient.with(this)
                .getUserFull(new AlmezoApiHandler<User>() {
                    @Override
                    public void onSuccess(int statusCode, User data) {
                        // The cache and AppState.User are written before the views are filled.
                        DataStore.from(getActivity()).StoreUser(data);//数据库的缓存
                        AppState.User = data;
                        mUser = data;//将个人信息保存
                        // A null nickname shows a placeholder text instead.
                        if (data.nickname != null) {
                            mTextNickname.setText(data.nickname);//个人昵称的展示
                        } else mTextNickname.setText("未填写昵称");
                        String logoUrl = null;
                        if (data.logo != null) {
                            // The size suffix is added only for display; data.logo keeps the full
                            // URL.
                            logoUrl = data.logo + AppState.PICTURE_SMALL;//使用缩小版本的图像展示
                        }
                        if (logoUrl != null) {
                            // With no logo, the default user drawable is shown.
                            Glide.with(getContext()).load(logoUrl).into(mPersonImg);
                        } else {
                            Glide.with(getContext()).load(R.drawable.qm_logo_user).into(mPersonImg);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {

                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial under code 1 asks again through the activity with the same code, only while the
        // permission is still not granted.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startIntentForResult(new Intent("io.almezo.personal.image"),
                        PersonalFragment.RC_PERSON_IMG);
            } else {//申请权限
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest
                            .permission.READ_EXTERNAL_STORAGE}, 1);
                }
            }
        }
    }

    /**
     * Requests under code 0 and only when not yet granted; that code falls outside the requestCode
     * == 1 branch in onRequestPermissionsResult.
     */
    private void getPermission() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }
    }

    //监听器	//登出
    @Override
    public void onClick(View v) {
        // Compared by reference against the stored logout view.
        if (v == mLogout) {
            final AppCompatDialog dialog = new AppCompatDialog(getActivity());
            // The no-title feature is requested before setContentView, which a window feature
            // request has to precede.
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_logout_hint);
            dialog.setCancelable(true);
            final View confirm = dialog.findViewById(R.id.btn_confirm);
            final View cancel = dialog.findViewById(R.id.btn_cancel);
            View.OnClickListener dialogButtonListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Compared by id, since both buttons share one listener.
                    if (v.getId() == confirm.getId()) {
                        Intent intent = new Intent("io.almezo.personal.logout");
                        startIntent(intent);
                        dialog.dismiss();
                    }
                    if (v.getId() == cancel.getId()) {
                        dialog.dismiss();
                    }
                }
            };
            confirm.setOnClickListener(dialogButtonListener);
            cancel.setOnClickListener(dialogButtonListener);
            dialog.show();
        }
        //图片编辑
        if (v == mPersonLogoButton && mUser != null) {
            getPermission();
            // The picker starts right after getPermission returns, whatever the permission state
            // is at that point.
            startIntentForResult(new Intent("io.almezo.personal.image"), PersonalFragment.RC_PERSON_IMG);
        }
        //用户昵称
        if (v.getId() == mNickNameButton.getId() && mUser != null) { //点击昵称
            final AppCompatDialog dialog = new AppCompatDialog(getActivity());
            dialog.setContentView(R.layout.dialog_personal_edit_nickname);
            dialog.setTitle("编辑昵称");
            dialog.setCancelable(true);
            dialog.show();
            // The edit box starts with the current nickname.
            final EditText editText = dialog.findViewById(R.id.et1);
            editText.setText(mUser.nickname);
            dialog.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
                //确定
                @Override
                public void onClick(View v) {
                    // Trimmed text, so input of spaces only counts as empty and is rejected below.
                    String str = editText.getText().toString().trim();
                    if (!str.equals("")) {
                        // The old values are kept so that onFailure can restore the label and
                        // mUser.
                        final String oldNickname = mUser.nickname;
                        final CharSequence oldText = mTextNickname.getText();
                        mTextNickname.setText(str);
                        // Read back from the label, which equals the trimmed str.
                        mUser.nickname = mTextNickname.getText().toString();
                        AlmezoVolleyClient.with(PersonalSettingsFragment.this)
                                .updateUserNickname(mUser.nickname, new AlmezoApiHandler<User>() {
                                    @Override
                                    public void onSuccess(int statusCode, User data) {
                                        // Stores the locally changed mUser, not the User the
                                        // server returned.
                                        DataStore.from(getActivity()).StoreUser(mUser);//数据库缓存存储
                                        AppState.User = mUser;
                                        // The dialog closes only on success; on failure it stays
                                        // open with the typed text.
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String message) {
                                        // Restores both the model and the label to their values
                                        // before the edit.
                                        mUser.nickname = oldNickname;
                                        mTextNickname.setText(oldText);
                                        if (getContext() != null)
                                            Toast.makeText(getContext(), "昵称修改失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    } else {
                        if (getContext() != null)
                            Toast.makeText(getContext(), "昵称不能为空", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            //取消
            dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick for the avatar request code is handled here.
        if (resultCode == Activity.RESULT_OK && requestCode == PersonalFragment.RC_PERSON_IMG) {
            ArrayList<String> files = data.getStringArrayListExtra("Images");
            if (files != null && files.size() > 0) {
                final String imgPath = files.get(0);
                Log.e(TAG, "path:" + imgPath);
                ImgUtil imgUtil = new ImgUtil(getActivity());
                // The picked path is turned into the path that is uploaded.
                String tempDirNmae = imgUtil.getImgPath(imgPath);
                UploadAssetTask uploadTask = new UploadAssetTask(AppState.BASE_URL + "/upload?fileType=Picture");
                uploadTask.setPostExecuteListener(new AsyncTaskListener<AssetResult>() {
                    @Override
                    public void onPostExecute(AssetResult assetResult) {

                        // A null upload result changes nothing and shows no message.
                        if (assetResult != null) {
                            // mUser.logo holds the uploaded full-size URL until updateUserAsset
                            // answers, and a failure restores it. Only the cache and AppState.User
                            // wait for success.
                            final String oldLogo = mUser.logo;
                            mUser.logo = assetResult.url;
                            if (getActivity() != null)
                                Glide.with(PersonalSettingsFragment.this).load("file:" + imgPath).into(mPersonImg);
                            AlmezoVolleyClient.with(PersonalSettingsFragment.this)
                                    .updateUserAsset(mUser.logo, new AlmezoApiHandler<User>() {
                                        @Override
                                        public void onSuccess(int statusCode, User data) {
                                            // Only after the server accepts the new logo are the
                                            // cache and AppState.User updated.
                                            DataStore.from(getActivity()).StoreUser(mUser);//数据库缓存存储
                                            AppState.User = mUser;
                                        }

                                        @Override
                                        public void onFailure(int statusCode, String message) {
                                            mUser.logo = oldLogo;
                                            if (getContext() != null) {
                                                if (oldLogo != null) {
                                                    // Restores the small version of the old logo, or the
                                                    // default drawable when there was none.
                                                    Glide.with(PersonalSettingsFragment.this).load(oldLogo + AppState.PICTURE_SMALL).into(mPersonImg);
                                                } else {
                                                    Glide.with(PersonalSettingsFragment.this).load(R.drawable.qm_logo_user).into(mPersonImg);
                                                }
                                                Toast.makeText(getContext(), "头像修改失败", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });

                        }
                    }

                });
                // Runs on the thread pool, so this upload does not queue behind other AsyncTasks.
                uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tempDirNmae);


            }

        }
        // super is called after the handling above, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getTitle() {
        return "编辑个人资料";
    }
}
