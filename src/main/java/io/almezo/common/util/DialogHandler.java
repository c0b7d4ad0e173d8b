/*
 * Declares one callback, onConfirm, for a confirm action.
 */
package io.almezo.common.util;

public interface DialogHandler {
    void onConfirm();
}
