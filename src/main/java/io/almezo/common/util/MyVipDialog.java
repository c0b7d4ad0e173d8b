/*
 * Full-screen dialog using the TransparentDialog style and the dialog_my_privilege layout to show
 * a title and body text. The constructor sets the content view first so later findViewById calls
 * can find the views. It then sizes the window parameters and wires the views. Tapping the
 * background view or the cancel button dismisses the dialog.
 */
package io.almezo.common.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import io.almezo.common.R;

public class MyVipDialog extends Dialog implements View.OnClickListener {

    private View mBgView;
    private Context context;
    private View mCancel;

    private TextView mTitle;
    private TextView mContent;

    public MyVipDialog(Context context,String title,String content) {
        super(context, R.style.TransparentDialog);
        setContentView(R.layout.dialog_my_privilege);
        this.context = context;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Sets the window's x offset to the full display width and keeps y at 0.
        params.x = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        params.y = 0;
        setParams(params);
        mBgView = findViewById(R.id.background);
        mCancel = findViewById(R.id.btn_cancel);
        mTitle = findViewById(R.id.content_top);
        mContent = findViewById(R.id.content_bottom);
        mTitle.setText(title);
        mContent.setText(content);
        mBgView.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }


    /**
     * Width is the screen width. Height is the screen height minus the visible frame's top, which
     * is taken as the status bar height. With a 1080x2340 display and a frame top of 72 px, this
     * gives 1080x2268.
     */
    private void setParams(WindowManager.LayoutParams params) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        int height = dm.heightPixels - statusBarHeight;
        params.height = height;
        params.width = dm.widthPixels;
    }

    @Override
    public void onClick(View view) {
        // The background and the cancel button share this listener, and either one closes the
        // dialog.
        if(view.getId() == R.id.background || view.getId() == R.id.btn_cancel){
            dismiss();
        }
    }

}
