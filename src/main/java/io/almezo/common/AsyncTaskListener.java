/*
 * Receives the steps of a background task as callbacks. Each method has a default, so subclasses
 * override only the ones they need; by default only progress is logged.
 */
package io.almezo.common;

import android.util.Log;

public abstract class AsyncTaskListener<T> {

    public void onPreExecute() {
    }

    public void onPostExecute(T result) {
    }

    public void onProgressUpdate(int percent, int total, String statusMessage) {
        Log.v("ProgressUpdate", "Progress: " + percent + "/" + total + " @ " + statusMessage);
    }

    public void onError(int errorCode, String errorMessage) {
    }
}
