/*
 * Downloads an image from a URL on a background thread into a file named after that URL, reusing
 * the file when it already exists, then shows it in an ImageView with Picasso and passes the path
 * to an optional listener. The constructors decide whether there is a view and a transformation.
 * doInBackground returns the file path or null, and onPostExecute acts on that result on the main
 * thread.
 */
package io.almezo.common.async;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import io.almezo.common.AsyncTaskListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class LoadImageTask extends AsyncTask<String, Void, String> {

    private static final String TAG = "LoadImageTask";

    private static final String DIR_CACHE = "cache";

    private Activity mActivity;
    private Transformation mTransform;
    private ImageView mImageView;
    private AsyncTaskListener<String> mListener;
    private boolean mGetOriginal;

    public LoadImageTask(Activity activity, ImageView view) {
        mActivity = activity;
        mImageView = view;
    }

    public LoadImageTask(Activity activity, ImageView view, Transformation transform) {
        mActivity = activity;
        mImageView = view;
        mTransform = transform;
    }

    public LoadImageTask(Activity activity, boolean getOriginal) {
        this.mActivity = activity;
        this.mTransform = null;
        this.mGetOriginal = getOriginal;
    }

    public LoadImageTask(Activity activity, ImageView view, boolean getOriginal) {
        this.mActivity = activity;
        this.mImageView = view;
        this.mTransform = null;
        this.mGetOriginal = getOriginal;
    }

    @Override
    protected void onPostExecute(String filePath) {
        // A null path means the URL was null or the download failed; no image is loaded, but the
        // listener still receives null.
        if (filePath != null) {
            // The file: prefix makes Picasso read the local file; with a transformation the image
            // is first fitted to the view's size.
            if (mTransform != null) {
                Picasso.with(mActivity)
                        .load("file:" + filePath)
                        .fit()
                        .transform(mTransform)
                        .into(mImageView);
            } else if (mImageView != null) {
                Picasso.with(mActivity)
                        .load("file:" + filePath)
                        .into(mImageView);
            }
        }

        // Called whether or not an image was shown.
        if (mListener != null) {
            mListener.onPostExecute(filePath);
        }
    }

    /**
     * Must be set before the task finishes, since onPostExecute reads it only once.
     */
    public void setPostExecuteListener(AsyncTaskListener<String> listener) {
        this.mListener = listener;
    }

    @Override
    public String doInBackground(String... param) {
        String url = param[0];
        if (url == null) {
            return null;
        }


        // Async file download
        if (url != null) {
            String fileName = url.replace('/', '_').replace(':', '_').replace('?', '_');
            try {
                // Files go to the shared public Downloads directory, which is created if it is
                // absent.
                File cachePath = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS);
                if (!cachePath.exists()) {
                    cachePath.mkdirs();
                }
                File targetFile = new File(cachePath, fileName);
                if (!targetFile.exists()) {
                    try {
                        downloadUrl(url, targetFile);
                    } catch (IOException e) {
                        // Removes a partial file so the exists() check does not later treat it as
                        // complete; the rethrown exception reaches the outer catch, which prints
                        // it, and the method returns null.
                        targetFile.delete();
                        throw e;
                    }
                } else {
                    Log.e(TAG, "File exists " + url + " from " + fileName);
                }
                return targetFile.getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String fileName = url.replace('/', '_').replace(':', '_').replace('?', '_');
            try {
                File dir = mActivity.getDir(DIR_CACHE, Context.MODE_PRIVATE);
                File targetFile = new File(dir, fileName);
                if (!targetFile.exists()) {
                    downloadUrl(url, targetFile);
                } else {
                    Log.e(TAG, "File exists " + url + " from " + fileName);
                }
                return targetFile.getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Streams the URL body into the target file and closes whichever streams were opened in
     * finally; any exception passes on to the caller.
     */
    private void downloadUrl(String urlParam, File target) throws MalformedURLException, IOException {
        BufferedInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new BufferedInputStream(new URL(urlParam)
                    .openStream());
            out = new FileOutputStream(target);

            byte data[] = new byte[1024];
            int count;
            // read returns -1 at end of stream; only count bytes are written because the last read
            // may fill less than the 1024-byte buffer.
            while ((count = in.read(data, 0, 1024)) != -1) {
                out.write(data, 0, count);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }
}
