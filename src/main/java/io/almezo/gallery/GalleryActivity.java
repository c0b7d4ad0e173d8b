/*
 * Shows the device's images in a three-column grid, lets the user tick some and returns the ticked
 * paths to the caller. onCreate reads the limit and any saved ticks, wires up the grid and the
 * confirm button, then either loads images at once or asks for the read permission first. If it
 * asks, onRequestPermissionsResult either loads or closes. loadImages fills mImages on a worker
 * thread and hands the list to the main thread, where the adapter draws each cell from mImages and
 * mSelected. Taps go through toggle, which edits mSelected, redraws the changed cells and updates
 * the button; confirm packs mSelected into the result.
 */
package io.almezo.gallery;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.almezo.qmmarketandroid.R;

/**
 * Picks up to "Limit" pictures (default 1) from the device's images. On confirm it finishes with
 * RESULT_OK and the picked file paths, in the order they were ticked, as a string list under
 * "Images"; an "ImageViewID" extra it was started with is handed back unchanged. Back or the
 * toolbar arrow finishes with RESULT_CANCELED and no data.
 */
public class GalleryActivity extends AppCompatActivity {

    /**
     * Intent extra keys shared with callers: the limit comes in, the image-view id goes in and
     * back out, and the picked paths go out.
     */
    public static final String EXTRA_LIMIT = "Limit";
    public static final String EXTRA_IMAGE_VIEW_ID = "ImageViewID";
    public static final String EXTRA_IMAGES = "Images";

    /**
     * Matched in onRequestPermissionsResult so only this permission request is handled there.
     */
    private static final int RC_READ_IMAGES = 1;
    /**
     * Bundle key under which the ticked paths survive recreation.
     */
    private static final String STATE_SELECTED = "Selected";

    /**
     * Always at least 1, because onCreate raises any smaller extra to 1.
     */
    private int mLimit;
    /**
     * Image paths, newest first; an index here is the adapter position of the same picture.
     */
    private final List<String> mImages = new ArrayList<>();
    /**
     * Ticked paths in tick order, kept as an ArrayList so it can go straight into a Bundle and be
     * copied into the result.
     */
    private final ArrayList<String> mSelected = new ArrayList<>();

    private RecyclerView mRecyclerView;
    private Button mConfirmButton;
    private GalleryAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_picker);

        // Example: a missing extra gives 1, 0 or -3 gives 1, and 9 stays 9.
        mLimit = Math.max(1, getIntent().getIntExtra(EXTRA_LIMIT, 1));
        // Restores the ticks after recreation, such as a rotation, so the selection is kept before
        // the images are loaded again.
        if (savedInstanceState != null) {
            ArrayList<String> selected = savedInstanceState.getStringArrayList(STATE_SELECTED);
            if (selected != null) {
                mSelected.addAll(selected);
            }
        }

        Toolbar toolbar = findViewById(R.id.gallery_toolbar);
        toolbar.setTitle("选择图片");
        setSupportActionBar(toolbar);
        // Shows the up arrow, whose clicks arrive as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = findViewById(R.id.gallery_recycler);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new GalleryAdapter();
        mRecyclerView.setAdapter(mAdapter);

        mConfirmButton = findViewById(R.id.gallery_confirm_btn);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        // Sets the first button state before any tap; with two restored ticks and a limit of 3 it
        // shows 2/3 and is enabled.
        updateConfirmButton();

        // The permission name depends on the SDK level, so the same check works on old and new
        // Android.
        String permission = readImagesPermission();
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            // The grid stays empty until the answer reaches onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{permission}, RC_READ_IMAGES);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the ticks for onCreate to read back.
        outState.putStringArrayList(STATE_SELECTED, mSelected);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sends the up arrow through back, so both leave the screen the same way.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RC_READ_IMAGES) {
            // An empty grantResults array, as for an interrupted request, counts as a denial, so
            // the screen shows a toast and closes.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadImages();
            } else {
                Toast.makeText(this, "没有读取相册的权限", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * READ_EXTERNAL_STORAGE is no longer granted from Android 13 on; pictures need
     * READ_MEDIA_IMAGES there.
     */
    private static String readImagesPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return Manifest.permission.READ_MEDIA_IMAGES;
        }
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    /**
     * Queries the file paths of all images, newest first, off the main thread.
     */
    private void loadImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Built only on the worker thread and handed over inside runOnUiThread, so mImages
                // is changed only on the main thread.
                final List<String> images = new ArrayList<>();
                // Only the DATA column is read; it holds the file path the adapter loads.
                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor cursor = null;
                try {
                    // The SIZE>0 filter skips zero-byte entries, and DATE_ADDED DESC puts the
                    // newest first.
                    cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            projection, MediaStore.Images.Media.SIZE + ">0", null,
                            MediaStore.Images.Media.DATE_ADDED + " DESC");
                    if (cursor != null) {
                        // Throws if the column is absent; the catch below then posts whatever was
                        // collected so far.
                        int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        while (cursor.moveToNext()) {
                            String path = cursor.getString(column);
                            // Null or empty paths are skipped, so the adapter only builds a File
                            // from a real path.
                            if (path != null && path.length() > 0) {
                                images.add(path);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any query failure is only printed; the list is still posted, and an empty
                    // one leads to the no-pictures toast.
                    e.printStackTrace();
                } finally {
                    // Closed in finally so the cursor is released on success and on failure.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have finished while the query ran; its views are then
                        // not updated.
                        if (isFinishing()) {
                            return;
                        }
                        // Replaces rather than appends, so a second load does not duplicate the
                        // grid.
                        mImages.clear();
                        mImages.addAll(images);
                        mAdapter.notifyDataSetChanged();
                        if (mImages.isEmpty()) {
                            Toast.makeText(GalleryActivity.this, "相册中没有图片", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Ticks or unticks a picture. With a limit of 1 a new tick replaces the old one; with a larger
     * limit a tick past it is refused.
     */
    private void toggle(int position) {
        String path = mImages.get(position);
        // Paths are matched by string equality, so tapping a ticked picture unticks it.
        if (mSelected.contains(path)) {
            mSelected.remove(path);
            mAdapter.notifyItemChanged(position);
        } else if (mSelected.size() < mLimit) {
            mSelected.add(path);
            mAdapter.notifyItemChanged(position);
        } else if (mLimit == 1) {
            // indexOf gives -1 when the old path is not in the current list, such as a restored
            // path, and then only the new cell is redrawn.
            int old = mImages.indexOf(mSelected.get(0));
            mSelected.clear();
            mSelected.add(path);
            if (old >= 0) {
                mAdapter.notifyItemChanged(old);
            }
            mAdapter.notifyItemChanged(position);
        } else {
            // Example: with limit 3 and three ticks, a fourth tap only shows this toast and
            // changes nothing.
            Toast.makeText(this, "最多只能选择" + mLimit + "张图片", Toast.LENGTH_SHORT).show();
        }
        // Runs on every branch, so the count on the button always matches mSelected.
        updateConfirmButton();
    }

    /**
     * The text shows ticked count over the limit; the button is disabled and half transparent
     * while nothing is ticked.
     */
    private void updateConfirmButton() {
        mConfirmButton.setText("完成(" + mSelected.size() + "/" + mLimit + ")");
        mConfirmButton.setEnabled(!mSelected.isEmpty());
        mConfirmButton.setAlpha(mSelected.isEmpty() ? 0.5f : 1f);
    }

    private void confirm() {
        // Guards against a click arriving while the selection is empty.
        if (mSelected.isEmpty()) {
            return;
        }
        Intent data = new Intent();
        // Copies the list, so later changes to mSelected do not reach the result intent.
        data.putStringArrayListExtra(EXTRA_IMAGES, new ArrayList<>(mSelected));
        // Echoed only when the caller sent it; the default 0 is never used because of the hasExtra
        // check.
        if (getIntent().hasExtra(EXTRA_IMAGE_VIEW_ID)) {
            data.putExtra(EXTRA_IMAGE_VIEW_ID, getIntent().getIntExtra(EXTRA_IMAGE_VIEW_ID, 0));
        }
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Reads the activity's mImages and mSelected directly, so every change to them must be
     * followed by a notify call.
     */
    private class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_gallery_picker_image, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            String path = mImages.get(position);
            // Glide loads the file from disk and crops it to fill the cell.
            Glide.with(GalleryActivity.this).load(new File(path)).centerCrop().into(holder.mImageView);
            // Set on every bind because recycled cells would otherwise keep another picture's
            // tick.
            holder.mCheckBox.setChecked(mSelected.contains(path));
        }

        @Override
        public int getItemCount() {
            return mImages.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView mImageView;
            CheckBox mCheckBox;

            ViewHolder(View itemView) {
                super(itemView);
                mImageView = itemView.findViewById(R.id.gallery_image);
                mCheckBox = itemView.findViewById(R.id.gallery_check);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // NO_POSITION means the item is gone or the data changed before the next
                        // layout, so the tap is dropped.
                        int position = getBindingAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            toggle(position);
                        }
                    }
                });
            }
        }
    }
}
