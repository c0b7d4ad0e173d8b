package io.almezo.common;

import android.view.View;

/**
 * Click on a list row (or a view inside it), with the row's adapter position.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);
}
