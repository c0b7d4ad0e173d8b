// Stand-in for AndroidAutoSize's me.jessyan.autosize.AutoSizeConfig (the screen-adaptation
// library is not served by any registry reached here). Only the members the app calls.
package me.jessyan.autosize;

/**
 * The library reads the design size from the manifest's "design_width_in_dp" meta-data, which this
 * app does not declare. The stand-in answers a fixed 360 dp, and AutoSize ignores it anyway.
 */
public final class AutoSizeConfig {

    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    /** Design width in dp, a common phone design width. */
    private static final int DESIGN_WIDTH_IN_DP = 360;

    private AutoSizeConfig() {
    }

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public int getDesignWidthInDp() {
        return DESIGN_WIDTH_IN_DP;
    }
}
