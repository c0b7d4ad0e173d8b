/*
 * Item-click callback with the clicked view, an ImageView and an int.
 */
package io.almezo.common;

import android.view.View;
import android.widget.ImageView;

public interface ItemClickAnimationListener {

    void onItemClick(View view, ImageView imageView, final int recycled_number);
}
