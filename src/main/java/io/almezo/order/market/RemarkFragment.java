/*
 * Lets the user write a remark and attach up to four pictures for each product of one order, then
 * posts every remark that has text in a single request. RemarksList is filled from OrderRemark
 * when the fragment is created and backs the adapter, so edits made in the rows land directly in
 * the beans that get posted. A tap on a picture slot reaches onItemClick, which records the row
 * and slot and opens the gallery screen. The picked picture comes back in onActivityResult and is
 * uploaded, and the returned URL is written into that row's imgList. Tapping the menu item runs
 * Check, which validates the remarks and joins the picture URLs, and then posts them; on success
 * OrderRemark is reset and the fragment pops itself off the back stack.
 */
package io.almezo.order.market;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.common.BaseFragment;
import io.almezo.common.ImgUtil;
import io.almezo.common.ItemClickListener;
import io.almezo.common.PermissionUtil;
import io.almezo.common.async.UploadAssetTask;
import io.almezo.models.AssetResult;
import io.almezo.models.OrderRemark;
import io.almezo.models.OrderRemarkList;
import io.almezo.models.RemarkBean;
import io.almezo.models.Result;
import io.almezo.order.R;

import java.util.ArrayList;

public class RemarkFragment extends BaseFragment implements ItemClickListener {

    public static final String TAG = "RemarksFragment";

    private RecyclerView mRecyclerView;

    private RecyclerView.LayoutManager mLayoutManager;
    private OrderRemarksAdapter mAdapter;

    /**
     * Order ID read from the arguments and sent with the post.
     */
    private String mOrderID;
    /**
     * Adapter row of the last tapped slot; the upload callback reads it when the upload finishes.
     */
    private int mPosition;

    /**
     * One request code per slot, but all four are handled the same way, and the slot itself is
     * taken from mIndex.
     */
    private static final int RC_PIC1 = 12301;
    private static final int RC_PIC2 = 12302;
    private static final int RC_PIC3 = 12303;
    private static final int RC_PIC4 = 12304;

    /**
     * Receives "OK" after a successful post; it is null when the argument was absent.
     */
    private ArrayList<String> resultList;
    /**
     * One bean per product, shared by reference with the adapter, so text and pictures entered in
     * the rows are what Check and the post see.
     */
    private ArrayList<RemarkBean> RemarksList = new ArrayList<>();

    /**
     * Is false while an upload is running; slot taps are refused until the callback sets it back,
     * including when the upload returns null.
     */
    private boolean isUpSuccess = true;
    /**
     * Slot 0 to 3 of the last tap, or -1 before any tap.
     */
    private int mIndex = -1;
    /**
     * Code for the storage permission request, matched in onRequestPermissionsResult.
     */
    private static int mRequestCode = 1;

    public RemarkFragment() {

    }

    /**
     * Stores the order ID and the list under the keys that onCreate reads back, so the fragment
     * must be created through this method or getArguments is null.
     */
    public static RemarkFragment newInstance(String orderID, ArrayList result) {
        RemarkFragment fragment = new RemarkFragment();
        Bundle bundle = new Bundle();
        bundle.putString("OrderID", orderID);
        bundle.putSerializable("ResultList", result);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrderID = getArguments().getString("OrderID");
        resultList = getArguments().getStringArrayList("ResultList");
        mAdapter = new OrderRemarksAdapter(getContext(), this, RemarksList);

        // The list is filled after the adapter already holds it, and the notify that follows makes
        // the rows appear.
        RemarksList.addAll(OrderRemark.getRemarksProductList());
        mAdapter.notifyDataSetChanged();

        // Needed for onCreateOptionsMenu to be called and the submit item to show.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remark, container, false);
        bindViews(view);
        attachListeners();

        return view;
    }

    private void bindViews(View view) {
        mRecyclerView = view.findViewById(R.id.remark_list);
        setupViews();
    }

    private void setupViews() {
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(animator);
    }

    private void attachListeners() {
        mAdapter.setItemClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissionsList, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissionsList, grantResults);
        if (requestCode == mRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startIntentForResult(new Intent("io.almezo.order.gallery"), RC_PIC1);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (view.getId() == R.id.img_0) {
            if (!isUpSuccess) {
                Toast.makeText(getContext(), "图片正在上传，请稍后再试", Toast.LENGTH_SHORT).show();
                return;
            }
            mPosition = position;
            mIndex = 0;
            // If permission is still missing, the flow continues in onRequestPermissionsResult.
            if(!PermissionUtil.checkPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, mRequestCode, this)){
                return;
            }
            startIntentForResult(new Intent("io.almezo.order.gallery"), RC_PIC1);
        }
        if (view.getId() == R.id.img_1) {
            if (!isUpSuccess) {
                Toast.makeText(getContext(), "图片正在上传，请稍后再试", Toast.LENGTH_SHORT).show();
                return;
            }
            mPosition = position;
            mIndex = 1;
            startIntentForResult(new Intent("io.almezo.order.gallery"), RC_PIC2);
        }
        if (view.getId() == R.id.img_2) {
            if (!isUpSuccess) {
                Toast.makeText(getContext(), "图片正在上传，请稍后再试", Toast.LENGTH_SHORT).show();
                return;
            }
            mPosition = position;
            mIndex = 2;
            startIntentForResult(new Intent("io.almezo.order.gallery"), RC_PIC3);
        }
        if (view.getId() == R.id.img_3) {
            if (!isUpSuccess) {
                Toast.makeText(getContext(), "图片正在上传，请稍后再试", Toast.LENGTH_SHORT).show();
                return;
            }
            mPosition = position;
            mIndex = 3;
            startIntentForResult(new Intent("io.almezo.order.gallery"), RC_PIC4);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选择图片
        if (requestCode == RC_PIC1 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> mImgList = data.getStringArrayListExtra("Images");
            if (mImgList != null && mImgList.size() > 0) {
                uploadAndSet(mImgList.get(0), mIndex);
            }
        }
        if (requestCode == RC_PIC2 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> mImgList = data.getStringArrayListExtra("Images");
            if (mImgList != null && mImgList.size() > 0) {
                uploadAndSet(mImgList.get(0), mIndex);
            }
        }
        if (requestCode == RC_PIC3 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> mImgList = data.getStringArrayListExtra("Images");
            if (mImgList != null && mImgList.size() > 0) {
                uploadAndSet(mImgList.get(0), mIndex);
            }
        }
        if (requestCode == RC_PIC4 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> mImgList = data.getStringArrayListExtra("Images");
            if (mImgList != null && mImgList.size() > 0) {
                uploadAndSet(mImgList.get(0), mIndex);
            }
        }
    }

    /**
     * Turns the picked URI into a file path, clears isUpSuccess and uploads the file on the thread
     * pool; the callback runs afterwards and replaces the chosen slot's URL in the row's imgList.
     */
    private void uploadAndSet(String imgUri, final int index) {
        String imgPath = new ImgUtil(getActivity()).getImgPath(imgUri);

        // 上传图片
        isUpSuccess = false;
        UploadAssetTask upFileTask = new UploadAssetTask(AppState.BASE_URL + "/upload?fileType=Picture");
        upFileTask.setPostExecuteListener(new AsyncTaskListener<AssetResult>() {
            @Override
            public void onPostExecute(AssetResult assetResult) {
                // A null result means the upload produced nothing; the flag is reset so slots can
                // be tapped again, and imgList is left untouched.
                if (assetResult == null) {
                    isUpSuccess = true;
                    return;
                }

                RemarkBean bean = RemarksList.get(mPosition);

                Log.e("评价内容", bean.content + "," + bean.orderProduct.productName);
                Log.e("位置", "," + index);

                if (index == 0) {
                    // The entry in this slot is removed first so the new URL replaces it. For
                    // example, with imgList [a, b] and slot 1, b is removed and the URL is
                    // inserted at 1, giving [a, url]; with slot 2 nothing is removed and the list
                    // grows to [a, b, url].
                    if (bean.imgList.size() >= 1) {
                        bean.imgList.remove(0);
                    }
                    bean.imgList.add(mIndex, assetResult.url);
                    mAdapter.notifyDataSetChanged();
                }
                if (index == 1) {
                    if (bean.imgList.size() >= 2) {
                        bean.imgList.remove(1);
                    }
                    bean.imgList.add(mIndex, assetResult.url);
                    mAdapter.notifyDataSetChanged();
                }
                if (index == 2) {
                    if (bean.imgList.size() >= 3) {
                        bean.imgList.remove(2);
                    }
                    bean.imgList.add(mIndex, assetResult.url);
                    mAdapter.notifyDataSetChanged();
                }
                if (index == 3) {
                    if (bean.imgList.size() >= 4) {
                        bean.imgList.remove(3);
                    }
                    bean.imgList.add(mIndex, assetResult.url);
                    mAdapter.notifyDataSetChanged();
                }
                // This is reset only after imgList and the adapter are updated, so no new pick can
                // start before the current one is stored.
                isUpSuccess = true;
            }
        });
        upFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imgPath);
    }

    /**
     * Returns true only if at least one bean has text and no bean has pictures without text. While
     * it walks the list, it also writes each bean's pictureList as comma-joined URLs, for example
     * [a, b, c] becomes "a,b,c" and an empty list becomes "". It does this even when the check
     * then fails.
     */
    private boolean Check() {
        boolean isContent = false, isPicture = true;

        for (RemarkBean remarkBean : RemarksList) {
            if (!TextUtils.isEmpty(remarkBean.content)) {
                isContent = true;
            }
            if (remarkBean.imgList.size() > 0) {
                if (TextUtils.isEmpty(remarkBean.content)) {
                    isPicture = false;
                }
            }

            String pictureStr = "";
            for (int i = 0; i < remarkBean.imgList.size(); i++) {
                if (i == 0) {
                    pictureStr += remarkBean.imgList.get(i);
                } else {
                    pictureStr += ("," + remarkBean.imgList.get(i));
                }
            }
            remarkBean.pictureList = pictureStr;
        }
        // The picture rule is tested first, so its message is shown when both rules fail.
        if (!isPicture) {
            Toast.makeText(getActivity(), "图片要配上文字说明", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!isContent) {
            Toast.makeText(getActivity(), "请先评价一条商品", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (isContent && isPicture) {
            return true;
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (Check()) {
            OrderRemarkList orderRemarkList = new OrderRemarkList();
            for (RemarkBean remarkBean : RemarksList) {
                if (!TextUtils.isEmpty(remarkBean.content)) {
                    orderRemarkList.items.add(remarkBean);
                }
            }

            AlmezoVolleyClient.with(this).postRemark(mOrderID, orderRemarkList, new AlmezoApiHandler<Result>() {
                @Override
                public void onSuccess(int status, Result data) {
                    if (resultList != null) {
                        resultList.add("OK");
                    }
                    // If the fragment has lost its activity, the shared remark data is still
                    // reset, but no toast is shown and no navigation happens.
                    if (getActivity() == null) {
                        OrderRemark.Reset();
                        return;
                    }

                    Toast toast = Toast.makeText(getActivity(), "提交成功! +" + data.jf + "阡陌币", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // The shared data is cleared before the fragment leaves the back stack.
                    OrderRemark.Reset();
                    getFragmentManager().popBackStack();
                }

                @Override
                public void onFailure(int status, String errorMessage) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_remark_submit, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public String getTitle() {
        return "评价";
    }
}
