/*
 * Static wrappers over ImmersionBar: into sets up an activity's bar with dark status-bar icons and
 * keyboard handling. The other three make a title view clear the status bar by top margin, by
 * padding, or by acting as a status-bar spacer.
 */
package io.almezo.common.util;

import android.app.Activity;
import android.view.View;

import com.gyf.immersionbar.ImmersionBar;

public class ImmerBarUtils {
    public static void into(Activity activity){
        ImmersionBar.with(activity)
                .statusBarDarkFont(true)
                .keyboardMode(0)
                .keyboardEnable(true)
                .init();
    }

    public static void setTitleMrgin(Activity activity, View view)
    {
        ImmersionBar.setTitleBarMarginTop(activity,view);
    }

    public static void setTitlePadding(Activity activity, View view)
    {
        ImmersionBar.setTitleBar(activity,view);
    }

    public static void setTitleHeight(Activity activity, View view){
        ImmersionBar.setStatusBarView(activity,view);
    }
}
