// Stand-in for AndroidAutoSize's me.jessyan.autosize.AutoSize (the screen-adaptation library is
// not served by any registry reached here). Only the members the app calls. The library rewrites
// the activity's display density so that a design width or height in dp fills the screen; this
// stand-in leaves the density as the system set it, so views keep their plain dp sizes.
package me.jessyan.autosize;

import android.app.Activity;

public final class AutoSize {

    private AutoSize() {
    }

    /**
     * Would set the activity's density so that designHeightInDp spans the screen height. Does
     * nothing here: the activity keeps the system density.
     */
    public static void autoConvertDensityBaseOnHeight(Activity activity, float designHeightInDp) {
    }
}
