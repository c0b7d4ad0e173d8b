/*
 * Static lookups that each return 0 for any argument, whatever id or name is passed.
 */
package io.almezo.utils;

public class CategoryUtils {

    public static int GetIcon(String pid) {
        return 0;
    }

    public static int GetDefaultLogo(String pid) {
        return 0;
    }

    public static int GetDefaultLogoWithDisplayName(String name) {
        return 0;
    }
}
