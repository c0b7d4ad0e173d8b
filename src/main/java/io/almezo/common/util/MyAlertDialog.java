/*
 * Shows a hint dialog built from dialog_default_hint with the stored message. Confirming runs the
 * caller's DialogHandler and then closes the dialog. The cancel button or the back key only closes
 * it, and the handler is not called.
 */
package io.almezo.common.util;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import io.almezo.common.R;

public class MyAlertDialog {
    private Context mContext;
    private String mHintStr;
    public MyAlertDialog(Context context,String hintStr){
        this.mContext = context;
        this.mHintStr = hintStr;
    }
    /**
     * Each call builds a new dialog, so calling show twice puts up two dialogs.
     */
    public void show(DialogHandler handler){
        AppCompatDialog dialog = new AppCompatDialog(mContext);
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_default_hint);
        dialog.setCancelable(true);

        // The layout must contain hint_content, btn_confirm and btn_cancel. Otherwise findViewById
        // returns null and the next call throws.
        TextView hintTextView = dialog.findViewById(R.id.hint_content);
        hintTextView.setText(mHintStr);

        View mConfirm = dialog.findViewById(R.id.btn_confirm);
        View mCancel = dialog.findViewById(R.id.btn_cancel);
        final View finalConfirm = mConfirm;
        final View finalCancel = mCancel;
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One shared listener tells the buttons apart by comparing view ids.
                if(view.getId() == finalConfirm.getId()){
                    // The handler runs before dismiss, so it runs while the dialog is still
                    // showing.
                    handler.onConfirm();
                    dialog.dismiss();
                }
                if (view.getId() == finalCancel.getId()){
                    dialog.dismiss();
                }
            }
        };
        mConfirm.setOnClickListener(onClickListener);
        mCancel.setOnClickListener(onClickListener);
        dialog.show();
    }
}
