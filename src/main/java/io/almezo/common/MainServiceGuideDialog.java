/*
 * A transparent-styled dialog showing the dialog_main_service_hint layout, sized to the full
 * screen width and to the screen height below the top of the visible display frame. Tapping its
 * background view dismisses it.
 */
package io.almezo.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class MainServiceGuideDialog extends Dialog implements View.OnClickListener {

    private View mBgView;

    public MainServiceGuideDialog(Context context) {
        super(context, R.style.TransparentDialog);

        setContentView(R.layout.dialog_main_service_hint);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // x is set to the display width and y to 0 on the window's current LayoutParams object.
        lp.x = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        lp.y = 0;

        setParams(lp);

        mBgView = findViewById(R.id.background);
        mBgView.setOnClickListener(this);
    }

    private void setParams(WindowManager.LayoutParams lp) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        // rect.top is where the visible frame starts, so on a 1920-pixel-high display with top 63
        // the height becomes 1857.
        lp.height = dm.heightPixels - rect.top;
        lp.width = dm.widthPixels;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.background) {
            dismiss();
        }
    }
}
