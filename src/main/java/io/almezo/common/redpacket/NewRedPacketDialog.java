/*
 * Shows a full-window dialog that lists red packets and product tickets, then sends the user on to
 * a page chosen from which lists are non-empty. The constructor builds a NewRedPacketListAdapter
 * over both lists. After the first layout pass it caps the list height once, and it sizes the
 * window from the display metrics. Cancel only dismisses the dialog. The get-now button hands an
 * action Intent to the fragment's startIntent and then dismisses.
 */
package io.almezo.common.redpacket;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mm.opensdk.utils.Log;

import io.almezo.common.BaseFragment;
import io.almezo.common.R;
import io.almezo.common.util.DensityUtils;

import java.util.ArrayList;

public class NewRedPacketDialog extends Dialog implements View.OnClickListener {

    private RecyclerView mRecyclerView;

    private NewRedPacketListAdapter mAdapter;

    /**
     * These action strings are the only Intents onClick creates, and the sizes of the two lists
     * decide which one is used.
     */
    public static final String ACTION_GO_PERSON = "io.almezo.discovery.goPerson";
    public static final String ACTION_MY_REDPACKET = "io.almezo.discovery.myRedpacket";
    public static final String ACTION_MY_PRODUCTTICKET = "io.almezo.discovery.myProductTicket";

    private View mGetNowBtn, mCancel;

    private BaseFragment mFragment;

    private ArrayList mList;

    private ArrayList mProductTickets;

    /**
     * Becomes true after the height cap is applied, and stays true for the dialog's lifetime.
     */
    private boolean mIsSet;

    private View mListParentLayout;

    /**
     * The same list objects go to the adapter for display and are kept here so onClick can read
     * their sizes. Both must be non-null.
     */
    public NewRedPacketDialog(Context context, ArrayList list, ArrayList productTickets, BaseFragment fragment) {
        super(context, R.style.TransparentDialog);
        mFragment = fragment;
        mList = list;
        mProductTickets = productTickets;
        setContentView(R.layout.dialog_new_red_packet);
        mRecyclerView = findViewById(R.id.dialog_red_packet_list);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        mListParentLayout = findViewById(R.id.list_parent_layout);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new NewRedPacketListAdapter(context, list, productTickets);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();


        // The listener is never removed, so it runs on every global layout, including the one
        // caused by its own setLayoutParams call. The mIsSet check limits the resize to the first
        // call.
        mListParentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                if (mIsSet)
                    return;

                int recyclerViewWidth = mRecyclerView.getMeasuredWidth();
                int recyclerViewHeight = mRecyclerView.getMeasuredHeight();

                // If maxHeight comes out at 600px, a list measured at 900px is set to 600px, while
                // one measured at 400px keeps its 400px.
                int maxHeight = DensityUtils.dp2px(context, 200);

                int height = Math.min(recyclerViewHeight, maxHeight);
                // The width is set to the measured pixel value, replacing whatever width the
                // layout parameters held before.
                int width = recyclerViewWidth;


                ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();
                params.width = width;
                params.height = height;

                mRecyclerView.setLayoutParams(params);



                Log.e("aaaaaa2", "" + width + "," + height);

                mIsSet = true;




            }
        });

        // setParams writes the height and width into this same attributes object, after x and y
        // are set here.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.x = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        lp.y = 0;
        setParams(lp);
        mCancel = findViewById(R.id.btn_cancel);
        mGetNowBtn = findViewById(R.id.get_now_btn);
        mCancel.setOnClickListener(this);
        mGetNowBtn.setOnClickListener(this);
    }

    private void setParams(WindowManager.LayoutParams lp) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        Rect outRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        // The height is the display height minus the top of the window's visible frame, and the
        // width is the full display width. For example, a 1920px display with a frame top of 72
        // gives 1848px.
        lp.height = outMetrics.heightPixels - outRect.top;
        lp.width = outMetrics.widthPixels;
    }

    @Override
    public void onClick(View v) {
        // The two id checks are separate ifs, but a view has only one id, so at most one branch
        // runs per click.
        if (v.getId() == R.id.btn_cancel) {
            dismiss();
        }

        // Both lists non-empty goes to the person page, red packets only to my red packets.
        // Anything else, including both empty, goes to product tickets. mList and mProductTickets
        // must be non-null.
        if (v.getId() == R.id.get_now_btn) {

            // For example, 3 red packets and 0 tickets skips this branch and goes to
            // ACTION_MY_REDPACKET, while 0 red packets and 2 tickets fall to the last branch.
            if (mList.size() > 0 && mProductTickets.size() > 0) {
                Intent intent = new Intent(ACTION_GO_PERSON);
                mFragment.startIntent(intent);
                dismiss();
            } else if (mList.size() > 0) {
                Intent intent = new Intent(ACTION_MY_REDPACKET);
                mFragment.startIntent(intent);
                dismiss();
            } else {
                Intent intent = new Intent(ACTION_MY_PRODUCTTICKET);
                mFragment.startIntent(intent);
                dismiss();
            }

        }
    }
}
