/*
 * Collects a feedback text and up to four pictures and posts them as one FeedBack. A TextWatcher
 * keeps mFeedBack.content in step with the input box, and each picture slot launches an image
 * picker with its own request code. onActivityResult uploads the first returned path through
 * uploadAndSet, which stores the returned URL in mImgList at the slot's position and shows the
 * next slot. The commit menu item joins mImgList with commas into pictureList, posts the feedback
 * and, on success, pops this fragment off the back stack. Only the first slot checks the storage
 * permission, and a later grant opens the picker for that slot.
 */
package io.almezo.personal.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.common.BaseFragment;
import io.almezo.common.ImgUtil;
import io.almezo.common.KeyboardUtil;
import io.almezo.common.PermissionUtil;
import io.almezo.common.async.UploadAssetTask;
import io.almezo.models.AssetResult;
import io.almezo.models.FeedBack;
import io.almezo.personal.R;

import java.util.ArrayList;

public class PersonalFeedbackFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "PersonalFeedbackFragment";//字符串
    /**
     * One request code per slot; onActivityResult maps each back to its ImageView and to list
     * position code minus 12301.
     */
    private static final int RC_PIC1 = 12301;//返回码
    private static final int RC_PIC2 = 12302;//返回码
    private static final int RC_PIC3 = 12303;//返回码
    private static final int RC_PIC4 = 12304;//返回码
    private EditText mContentEt;//反馈内容输入框
    private ImageView mUpImage1;//上传图片1
    private ImageView mUpImage2;
    private ImageView mUpImage3;
    private ImageView mUpImage4;
    /**
     * The object that gets posted: the text watcher fills content and the commit handler fills
     * pictureList.
     */
    private FeedBack mFeedBack;
    /**
     * Permission request code, compared in onRequestPermissionsResult; being static, every
     * instance of this class shares it.
     */
    private static int mRequestCode = 1;
    /**
     * Uploaded picture URLs in slot order, position 0 to 3 for slots 1 to 4.
     */
    ArrayList<String> mImgList;

    public PersonalFeedbackFragment() {
    }

    //提供参数传入
    public static PersonalFeedbackFragment newInstance() {
        PersonalFeedbackFragment fragment = new PersonalFeedbackFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created in onCreate, which runs before onCreateView, so the watcher and the menu handler
        // find it set.
        mFeedBack = new FeedBack();//生成一个反馈对象
        mImgList = new ArrayList<String>();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);//设置顶部的菜单按钮可见
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_personal_feedback, container, false);
        mContentEt = view.findViewById(R.id.content_et);//获取要反馈的内容
        mUpImage1 = view.findViewById(R.id.img_0);
        mUpImage2 = view.findViewById(R.id.img_1);
        mUpImage3 = view.findViewById(R.id.img_2);
        mUpImage4 = view.findViewById(R.id.img_3);
        initListener();
        return view;
    }

    private void initListener() {//添加监听器入口
        mUpImage1.setOnClickListener(this);
        mUpImage2.setOnClickListener(this);
        mUpImage3.setOnClickListener(this);
        mUpImage4.setOnClickListener(this);
        mContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Clearing first means an edit that leaves only spaces keeps content null: "  "
                // trims to length 0, afterTextChanged sets nothing, and commit is refused.
                mFeedBack.content = null;

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim() != null) {
                    // Length is taken on the trimmed text, so spaces alone do not count as
                    // content.
                    if (s.toString().trim().length() > 0) {
                        // The untrimmed text is stored, so leading and trailing spaces are sent.
                        mFeedBack.content = s.toString();
                    }
                } else {
                    mFeedBack.content = null;
                }
            }
        });//监听输入框
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_personal_feedback, menu);//创建提交按钮
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {//提交数据并且向服务器提交内容
        if (item.getItemId() == R.id.action_commit) {
            // TextUtils.isEmpty treats both null and "" as empty.
            if (TextUtils.isEmpty(mFeedBack.content)) {//如果输入的内容为空
                Toast.makeText(getContext(), "请先输入内容", Toast.LENGTH_SHORT).show();
                return false;
            }
            // With no uploads, pictureList is left as it was.
            if (0 < mImgList.size()) {
                String pictureList = "";
                // No separator before the first URL: ["a","b","c"] gives "a,b,c".
                for (int i = 0; i < mImgList.size(); i++) {
                    if (i == 0) {
                        pictureList += mImgList.get(i);
                    } else pictureList += ("," + mImgList.get(i));
                }
                mFeedBack.pictureList = pictureList;
            }
            // The post is asynchronous, so the method goes straight on to super while the request
            // runs.
            AlmezoVolleyClient.with(this.getContext())
                    .postFeedBack(mFeedBack, new AlmezoApiHandler<FeedBack>() {
                        @Override
                        public void onSuccess(int statusCode, FeedBack data) {
                            // The reply can arrive after the fragment has been detached; with no
                            // activity there is nothing to toast or pop.
                            if (getActivity() == null) return;
                            Toast.makeText(PersonalFeedbackFragment.this.getContext(), "提交成功，感谢您的支持！",
                                    Toast.LENGTH_SHORT).show();

                            getActivity().getSupportFragmentManager().popBackStack();
                        }

                        @Override
                        public void onFailure(int statusCode, String message) {

                        }
                    });
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_0) {//点击图片进行图片的上传
            // A false result ends the click here; the picker for slot 1 then opens from
            // onRequestPermissionsResult if a grant for mRequestCode comes back.
            if (!PermissionUtil.checkPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, mRequestCode, this)) {
                return;
            }
            // The picked paths come back in onActivityResult under the "Images" extra.
            startIntentForResult(new Intent("io.almezo.personal.image"), RC_PIC1);
        }

        if (v.getId() == R.id.img_1) {
            startIntentForResult(new Intent("io.almezo.personal.image"), RC_PIC2);
        }

        if (v.getId() == R.id.img_2) {
            startIntentForResult(new Intent("io.almezo.personal.image"), RC_PIC3);
        }

        if (v.getId() == R.id.img_3) {
            startIntentForResult(new Intent("io.almezo.personal.image"), RC_PIC4);
        }
    }


    @Override
    public void onDestroyView() {
        KeyboardUtil.hideKeyboard(getActivity());
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is read, matching the single permission passed in onClick.
        if (requestCode == mRequestCode && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startIntentForResult(new Intent("io.almezo.personal.image"), RC_PIC1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each block handles one slot and uses only the first returned path, passing the slot
        // number 1 to 4 as index.
        if (requestCode == RC_PIC1 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> files = data.getStringArrayListExtra("Images");
            if (files != null && files.size() > 0)
                uploadAndSet(files.get(0), mUpImage1, 1);
        }
        if (requestCode == RC_PIC2 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> files = data.getStringArrayListExtra("Images");
            if (files != null && files.size() > 0)
                uploadAndSet(files.get(0), mUpImage2, 2);
        }
        if (requestCode == RC_PIC3 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> files = data.getStringArrayListExtra("Images");
            if (files != null && files.size() > 0)
                uploadAndSet(files.get(0), mUpImage3, 3);
        }
        if (requestCode == RC_PIC4 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> files = data.getStringArrayListExtra("Images");
            if (files != null && files.size() > 0)
                uploadAndSet(files.get(0), mUpImage4, 4);
        }
    }

    /**
     * Turns the picked path into an upload path with ImgUtil, uploads it in the background, and on
     * the result shows a local preview and records the URL for the slot.
     */
    private void uploadAndSet(final String file, final ImageView imageView, final int index) {
        //将图片上传到服务器，使用了uploadAssetTask处理

        ImgUtil imgUtil = new ImgUtil(getActivity());
        String tempDirName = imgUtil.getImgPath(file);
        UploadAssetTask uploadTask = new UploadAssetTask(AppState.BASE_URL + "/upload?fileType=Picture");
        uploadTask.setPostExecuteListener(new AsyncTaskListener<AssetResult>() {
            @Override
            public void onPostExecute(AssetResult assetResult) {
                // A null result leaves the slot image and mImgList unchanged.
                if (assetResult == null) return;
                Log.i(TAG, "上载文件成功 " + assetResult.url);
                // The preview loads the local file, not the uploaded URL, and is skipped once
                // detached, while the URL is still recorded.
                if (getActivity() != null)
                    Glide.with(PersonalFeedbackFragment.this).load("file:" + file).into(imageView);
                if (index == 1) {
                    // List.add at an index needs index <= size. Slots are shown one after another
                    // as uploads finish, so slot n normally lands after slots 1 to n-1 are in the
                    // list. Picking again in a filled slot replaces its URL.
                    setImgAt(0, assetResult.url);
                    mUpImage2.setVisibility(View.VISIBLE);
                }
                if (index == 2) {
                    setImgAt(1, assetResult.url);
                    mUpImage3.setVisibility(View.VISIBLE);
                }
                if (index == 3) {
                    setImgAt(2, assetResult.url);
                    mUpImage4.setVisibility(View.VISIBLE);
                }
                if (index == 4) {
                    setImgAt(3, assetResult.url);
                }

            }
        });
        // THREAD_POOL_EXECUTOR lets uploads from several slots run at once instead of queuing on
        // AsyncTask's serial executor, so they may finish in any order.
        uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tempDirName);
    }

    /**
     * Replaces an existing entry or inserts a new one: with size 2, pos 1 replaces the second URL
     * and pos 2 appends a third.
     */
    private void setImgAt(int pos, String url) {
        if (pos < mImgList.size()) {
            mImgList.set(pos, url);
        } else {
            mImgList.add(pos, url);
        }
    }


    @Override
    public String getTitle() {
        return "售后服务";
    }
}
