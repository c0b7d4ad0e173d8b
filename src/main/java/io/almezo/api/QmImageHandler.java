/*
 * Callback for an image load: error text, or the loaded result.
 */
package io.almezo.api;

public interface QmImageHandler<T> {
    void onFailure(String error);
    void onSuccess(T bitmap);
}
