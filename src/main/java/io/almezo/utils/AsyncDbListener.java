/*
 * Callbacks with empty bodies for start, progress, result and error, so a subclass overrides only
 * the events it handles; T is the result's type.
 */
package io.almezo.utils;

public abstract class AsyncDbListener<T> {
    public void onPreExecute() {}
    public void onProgressUpdate(int cur, int max, String message) {}
    public void onPostExecute(T result) {}
    public void onError(int errorCode, String message) {}
}
