/*
 * ApplyDelegate acts as the FragmentListener for ApplyActivity, receiving lifecycle and
 * interaction callbacks from the apply flow's fragments keyed by string identifiers. Resume
 * callbacks set the action bar title for each step, and a "DisableBack" interaction hides the up
 * arrow. Fragments also pass it intents to run. Actions with the "io.almezo.apply" prefix push a
 * web page or QR scanner into R.id.container, or open a photo-source dialog that leads to the
 * camera (takePhoto) or GalleryActivity, and "ApplyLandmark" opens LandmarkActivity. Activities
 * are started from the requesting fragment, so results return to that fragment, and a false return
 * tells the caller the intent was not handled.
 */
package io.almezo.apply;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.ActionBar;
import android.util.Log;
import android.widget.Toast;

import io.almezo.common.BaseFragment;
import io.almezo.common.FragmentListener;
import io.almezo.common.TransitionHelper;
import io.almezo.gallery.GalleryActivity;
import io.almezo.landmark.LandmarkActivity;
import io.almezo.map.WebFragment;
import io.almezo.qr.CaptureFragment;

import java.io.File;

public class ApplyDelegate implements FragmentListener {
    public static final String TAG = "ApplyDelegate";
    private ApplyActivity mActivity;
    private FragmentManager mManager;

    public ApplyDelegate(ApplyActivity activity) {
        mActivity = activity;
        // The support FragmentManager is fetched once here, and every transaction below goes
        // through it into the activity's R.id.container.
        mManager = mActivity.getSupportFragmentManager();
    }

    @Override
    public void onFragmentAttached(String identifier) {
        Log.v(TAG, "onFragmentAttached @ " + identifier);
    }

    @Override
    public void onFragmentResumed(String identifier, Bundle arguments) {
        Log.v(TAG, "onFragmentResumed @ " + identifier + " , " + arguments);
        // Without an action bar the method logs and returns, leaving the title unchanged.
        ActionBar toolbar = mActivity.getSupportActionBar();
        if (toolbar == null) {
            Log.e(TAG, "ActionBar Not Found");
            return;
        }

        // Identifiers not listed here leave the current title as it is, since the switch has no
        // default; a null identifier would throw NullPointerException at the String switch.
        switch (identifier) {
            case "ApplyChoiceFragment":
                toolbar.setTitle("选择认证");
                break;

            case "ApplyVirtualFragment":
                toolbar.setTitle("认证商家");
                break;

            case "ApplyPhysicalFragmentOne":
                toolbar.setTitle("认证商家");
                break;

            case "ApplyPhysicalFragmentTwo":
                toolbar.setTitle("认证商家");
                break;

            case "ApplyPhysicalFragmentThree":
                toolbar.setTitle("装修店铺");
                break;

            case "ApplyFinishedFragment":
                toolbar.setTitle(mActivity.getString(R.string.fragment_apply_finished));
                break;
        }

    }

    @Override
    public void onFragmentResumed(BaseFragment aboutFragment, Bundle arguments) {

    }

    @Override
    public void onFragmentInteraction(String identifier, Intent result) {
        Log.v(TAG, "onFragmentInteraction @ " + identifier + " , " + result);
        // Only "DisableBack" has an effect here. Other identifiers are only logged, and the result
        // intent is never read.
        if (identifier.equals("DisableBack")) {
            mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public void onFragmentInteraction(String identifier, Fragment fragment, Intent data) {
        Log.v(TAG, "onFragmentInteraction @ " + identifier + " , " + fragment + " , " + data);
    }

    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent) {
        // The intent must carry an action, because a null action would throw at the startsWith
        // check below.
        final String action = intent.getAction();
        boolean ret = false;
        // Actions outside the "io.almezo.apply" prefix return false, meaning they are not handled
        // here.
        if (!action.startsWith("io.almezo.apply")) {
            return false;
        }

        // A prefixed action that matches none of these cases leaves ret false, so the caller
        // treats it as unhandled.
        switch (action) {
            //Show this WebFragment in Container View
            case "io.almezo.apply.web":
                String url = intent.getStringExtra("Url");
                WebFragment frag = WebFragment.newInstance(url);
                TransitionHelper.with(mManager).push(frag).into(R.id.container);
                ret = true;
                break;

            case "io.almezo.apply.scanqrcode":
                // The scanner reports back to the requesting fragment only when that fragment
                // implements QrScannerDelegate. Otherwise mDelegate keeps whatever newInstance
                // gave it.
                CaptureFragment frags = CaptureFragment.newInstance(mActivity);
                if (fragment instanceof CaptureFragment.QrScannerDelegate) {
                    frags.mDelegate = (CaptureFragment.QrScannerDelegate)fragment;
                }

                // The scanner is added on top and the current container fragment is hidden rather
                // than replaced, so that fragment keeps its state and shows again when this back
                // stack entry is popped. The four animations are for enter, exit, pop-enter and
                // pop-exit.
                FragmentTransaction transaction = mManager.beginTransaction();
                int enter = R.anim.move_right_in;
                int exit = R.anim.move_left_out;
                int pop_enter = R.anim.move_left_in;
                int pop_exit = R.anim.move_right_out;
                transaction.setCustomAnimations(enter, exit, pop_enter, pop_exit);
                Fragment fragToHide = mManager.findFragmentById(R.id.container);
                transaction.add(R.id.container, frags);
                transaction.hide(fragToHide);
                transaction.addToBackStack(null);
                transaction.commit();


                ret = true;
                break;

            case "io.almezo.apply.photodialog":
                // Limit defaults to 1 and ImageViewID to 0 when the extras are absent. Both are
                // forwarded unchanged to GalleryActivity.
                final int limit = intent.getIntExtra("Limit", 1);
                final int imageViewID = intent.getIntExtra("ImageViewID", 0);
                final String cameraFile = intent.getStringExtra("CameraFile");
                // These values are copied into final locals so the anonymous click listener can
                // capture them.
                final Fragment innerFrag = fragment;
                new AlertDialog.Builder(mActivity)
                    .setTitle("选择相片")
                    .setItems(new String[]{"拍照", "从相册中选择"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the index of the tapped item. 0 runs takePhoto, which uses
                            // request code 2425, and 1 starts the gallery with request code 2324.
                            // Both are started from innerFrag, so its onActivityResult receives
                            // the result.
                            switch (which) {
                                case 0:
                                    Log.e(TAG, "点击了拍照");
                                    takePhoto(innerFrag, cameraFile);
                                    break;
                                case 1:
                                    Log.e(TAG, "点击了相册");
                                    Intent galleryIntent = new Intent(mActivity, GalleryActivity.class);
                                    galleryIntent.putExtra("Limit", limit);
                                    galleryIntent.putExtra("ImageViewID", imageViewID);
                                    innerFrag.startActivityForResult(galleryIntent, 2324);
                                    break;
                            }
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();

                // The intent counts as handled once the dialog is shown, whatever the user then
                // picks or cancels.
                ret =  true;
                break;
        }

        return ret;
    }

    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent, int requestCode){
        final String action = intent.getAction();
        boolean ret = false;
        // A requestCode of 0 is rejected along with actions outside the prefix, except "ApplyLandmark".
        if ((!action.startsWith("io.almezo.apply") && !action.equals("ApplyLandmark")) || requestCode == 0) {
            return false;
        }

        switch (action) {
            case "ApplyLandmark":
                Intent it = new Intent(mActivity, LandmarkActivity.class);
                // Starting from the fragment routes the result back to it under the caller's
                // requestCode. The pending transition slides the new screen in from the bottom and
                // gives the old one no exit animation.
                fragment.startActivityForResult(it, requestCode);
                mActivity.overridePendingTransition(R.anim.abc_slide_in_bottom, 0);
                ret = true;
                break;
        }

        return ret;
    }

    /**
     * The capture runs only when external storage reports MEDIA_MOUNTED; otherwise a long toast is
     * shown. The camera writes its photo to DCIM/cameraFile, so the caller must handle result code
     * 2425 by reading that same path.
     */
    public void takePhoto(Fragment fragment, String cameraFile) {
        String sdcardState = Environment.getExternalStorageState();
        if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
            File sdcardPathDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (!sdcardPathDir.exists()) {
                // The public DCIM directory is created when it is missing so the camera app has a
                // folder to write into.
                sdcardPathDir.mkdirs();
            }

            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(sdcardPathDir, cameraFile);
            //用于控制相机返回结果
            Uri uri = Uri.fromFile(file);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            fragment.startActivityForResult(openCameraIntent, 2425);
        } else {
            Toast.makeText(mActivity, "没有储存卡", Toast.LENGTH_LONG).show();
        }
    }
}
