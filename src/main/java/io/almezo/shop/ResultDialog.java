/*
 * Shows a dialog in a transparent style whose layout depends on whether getting a coupon
 * succeeded, and closes it when its background view is tapped.
 */
package io.almezo.shop;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

/**
 * Get coupon result showing dialog
 */

public class ResultDialog extends Dialog implements View.OnClickListener {
	private android.view.View mBgView;


	public ResultDialog(Context context, boolean result) {
		super(context, R.style.TransparentDialog);
		if(result)
			setContentView(R.layout.dialog_getcoupon_success);
		else
			setContentView(R.layout.dialog_getcoupon_failed);
		WindowManager.LayoutParams lay = getWindow().getAttributes();

		lay.x = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		lay.y = 0;
		setParams(lay);

		// Both layouts need a view with id background, because the next line registers the click
		// on it.
		mBgView = findViewById(R.id.background);
		mBgView.setOnClickListener(this);

	}

	/**
	 * Sets the width to the display width and the height to the display height less the top of the
	 * decor view's visible frame; e.g. a display 1920 pixels tall whose frame starts at 63 gives
	 * 1857.
	 */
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
		if (v.getId() == R.id.background) {
			dismiss();
		}

	}

}
