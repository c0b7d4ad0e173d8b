package io.almezo.common;

/**
 * Receives the score and text a user enters in a review dialog.
 */
public interface ReviewDialogDelegate {
    void ReviewSend(int score, String content);
}
