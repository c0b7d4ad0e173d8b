// Stand-in for AndroidAutoSize's me.jessyan.autosize.AutoSizeConfig (the screen-adaptation
// library is not served by any registry reached here). Only the members the app calls.
package me.jessyan.autosize;

/**
 * The library reads the design size from the manifest's "design_height_in_dp" meta-data, which
 * this app does not declare. The stand-in answers a fixed 640 dp, and AutoSize ignores it anyway.
 */
public final class AutoSizeConfig {

    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    /** Design height in dp, a common phone design height. */
    private static final int DESIGN_HEIGHT_IN_DP = 640;

    private AutoSizeConfig() {
    }

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public int getDesignHeightInDp() {
        return DESIGN_HEIGHT_IN_DP;
    }
}
