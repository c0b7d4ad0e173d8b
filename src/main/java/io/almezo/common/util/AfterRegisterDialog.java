/*
 * Shows a full-window dialog telling the user how many coins they received and what those coins
 * are worth, with both numbers drawn in red. The deductible amount shown is money divided by ten.
 * The dialog attaches no click handlers of its own. The caller passes one listener through
 * setListener, which receives clicks on both the background and the cancel views.
 */
package io.almezo.common.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import io.almezo.common.R;

import java.text.DecimalFormat;

public class AfterRegisterDialog extends Dialog {

    private View mBgView;

    private View mCancel;

    private TextView mContent;

    public AfterRegisterDialog(Context context, int money) {
        super(context, R.style.TransparentDialog);
        setContentView(R.layout.dialog_after_register);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.x = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        lp.y = 0;
        setParams(lp);
        mBgView = findViewById(R.id.background);
        mCancel = findViewById(R.id.btn_cancel);
        mContent = findViewById(R.id.content_tv);

        // The pattern ##.# keeps at most one decimal and drops a trailing zero, so 55 gives 5.5
        // and 50 gives 5.
        DecimalFormat decimalFormat = new DecimalFormat("##.#");
        String moneyStr = String.valueOf(money);
        String moneyToDeductionStr = decimalFormat.format(money/10.0);

        SpannableStringBuilder spannableString = new SpannableStringBuilder("送您"+money+"阡陌币,下单可抵扣"+moneyToDeductionStr+"元");
        // The span offsets depend on fixed text lengths: the first number starts after the
        // two-character prefix, and the second number starts nine characters after the first one
        // ends. With money 55, red covers indexes 2 to 4 and 13 to 16.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#e33030")),2,2+moneyStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#e33030")),2+moneyStr.length()+9,2+moneyStr.length()+9+moneyToDeductionStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mContent.setText(spannableString);
    }

    private void setParams(WindowManager.LayoutParams lp) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        Rect outRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        lp.height = outMetrics.heightPixels - outRect.top;
        lp.width = outMetrics.widthPixels;
    }

    /**
     * This must be called for the background or cancel views to respond to taps at all.
     */
    public void setListener(View.OnClickListener listener) {
        mBgView.setOnClickListener(listener);
        mCancel.setOnClickListener(listener);
    }
}
