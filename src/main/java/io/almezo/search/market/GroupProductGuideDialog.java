/*
 * Shows a non-cancelable guide dialog in the transparent dialog style that only its OK button
 * closes.
 */
package io.almezo.search.market;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import io.almezo.common.BaseFragment;
import io.almezo.search.R;

public class GroupProductGuideDialog extends Dialog implements View.OnClickListener {

    private BaseFragment mCallingFrag;

    private View mOkBtn;

    public GroupProductGuideDialog(Context context, BaseFragment callingFrag) {
        super(context, R.style.TransparentDialog);

        setContentView(R.layout.dialog_group_product_guide);
        // x is set to the display width and y to 0; setParams then sets the width to the display
        // width and the height to the display height minus the top of the visible frame, for
        // example 1920 − 72 = 1848.
        WindowManager.LayoutParams lay = getWindow().getAttributes();
        int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        lay.x = width;
        lay.y = 0;
        setParams(lay);

        mCallingFrag = callingFrag;

        // Back presses do not close the dialog, so ok_btn is the only way to dismiss it here.
        setCancelable(false);

        mOkBtn = findViewById(R.id.ok_btn);
        mOkBtn.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void create() {
        super.create();
    }

    private void setParams(WindowManager.LayoutParams lay) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

        Rect rect = new Rect();
        View view = getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(rect);
        lay.height = dm.heightPixels - rect.top;
        lay.width = dm.widthPixels;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.ok_btn) {
            dismiss();
        }
    }
}
