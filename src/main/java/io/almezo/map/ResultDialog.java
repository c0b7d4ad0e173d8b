/*
 * Shows a full-screen transparent result dialog whose layout depends on the success flag, and
 * closes it when the background view is tapped. The constructor picks the layout, fills the
 * window's layout params with the display size and an offset, then wires the background click to
 * this class.
 */
package io.almezo.map;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class ResultDialog extends Dialog implements View.OnClickListener {
    private View mBgView;
    public ResultDialog(Context context, boolean success) {
        super(context, R.style.TransparentDialog);
        if(success){
            setContentView(R.layout.dialog_getcoupon_success);
        }else{
            setContentView(R.layout.dialog_getcoupon_failed);
        }
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // The horizontal offset is the full display width, and the vertical offset is zero.
        lp.x = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        lp.y = 0;
        setParams(lp);

        mBgView= findViewById(R.id.background);
        mBgView.setOnClickListener(this);
    }

    private void setParams(WindowManager.LayoutParams lp){
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        // Height leaves out the area above the visible frame; for example, a 1920-pixel display
        // with frame.top 72 gives 1848.
        lp.height = dm.heightPixels - statusBarHeight;
        lp.width = dm.widthPixels;
    }

    @Override
    public void onClick(View v) {
        // Only taps on the background view close the dialog, since that is the only view given
        // this listener.
        if(v.getId() == R.id.background){
            dismiss();
        }
    }
}
