/*
 * Shows a full-window dialog with a caller-supplied message and an invite button. Tapping the
 * background or the cancel button dismisses it. Tapping the invite button dismisses it and then
 * calls the listener's goInvite. setParams sizes the window to the display width and to the
 * display height minus the top of the visible frame.
 */
package io.almezo.common.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import io.almezo.common.R;

public class AfterPayDialog extends Dialog implements View.OnClickListener {

    private View mBgView;

    private View mCancel;

    private View mGoInviteBtn;

    private TextView mContent;

    private OnGoInviteListener mListener;

    public AfterPayDialog(Context context, String content, OnGoInviteListener listener) {
        super(context, R.style.TransparentDialog);
        setContentView(R.layout.dialog_after_pay);
        // The listener is called without a null check when the invite button is clicked, so it
        // must be non-null.
        mListener = listener;

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.x = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        lp.y = 0;
        setParams(lp);


        mBgView = findViewById(R.id.background);
        mCancel = findViewById(R.id.btn_cancel);
        mContent = findViewById(R.id.content_tv);
        iv = findViewById(R.id.imageView);
        mGoInviteBtn = findViewById(R.id.go_invite_btn);
        mContent.setText(content);
        mBgView.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mGoInviteBtn.setOnClickListener(this);


    }

    private void setParams(WindowManager.LayoutParams lp) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        Rect outRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        // For example, a 1920px display with a visible frame starting at 72 gives a 1848px window.
        lp.height = outMetrics.heightPixels - outRect.top;
        lp.width = outMetrics.widthPixels;
    }


    private ImageView iv;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.background) {
            dismiss();
        }

        if (v.getId() == R.id.btn_cancel) {
            dismiss();
        }

        // This compares against the button's own id rather than a resource constant. A view has
        // only one id, so one branch at most runs per click.
        if (v.getId() == mGoInviteBtn.getId()) {
            dismiss();
            mListener.goInvite();
        }
    }

    /**
     * goInvite runs after dismiss, so the dialog is already closing when the callback starts.
     */
    public interface OnGoInviteListener {
        void goInvite();
    }

}
