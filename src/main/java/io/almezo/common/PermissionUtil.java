package io.almezo.common;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Runtime permission checks for fragments.
 */
public class PermissionUtil {

    private PermissionUtil() {
    }

    /**
     * Returns true when permission is already granted. Otherwise asks for it through the fragment,
     * so the answer arrives in that fragment's onRequestPermissionsResult with requestCode, and
     * returns false. The fragment must be attached.
     * <p>
     * From Android 13 on, READ_EXTERNAL_STORAGE is no longer granted to apps and reading pictures
     * needs READ_MEDIA_IMAGES instead, so that one is checked and asked for there.
     */
    public static boolean checkPermissions(String permission, int requestCode, Fragment fragment) {
        String actual = permission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            actual = Manifest.permission.READ_MEDIA_IMAGES;
        }
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), actual)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Fragment.requestPermissions rather than ActivityCompat.requestPermissions: only then is
        // the result delivered to the fragment and not just to its activity.
        fragment.requestPermissions(new String[]{actual}, requestCode);
        return false;
    }
}
