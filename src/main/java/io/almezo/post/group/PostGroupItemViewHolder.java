/*
 * Shows one post as a card in a RecyclerView list: the publish time, text cut to 60 characters
 * with a toggle to expand it, and up to nine images placed into fixed slots. The constructor looks
 * up every view once and registers the holder as the click listener on the card, the text area,
 * the toggle and each image slot. onClick passes the tapped view and the adapter position to the
 * shared ItemClickListener. Bind must be called for each post the holder shows; it first hides
 * every image slot through ResetAssetImages, then shows only the slots that the post's asset count
 * needs.
 */
package io.almezo.post.group;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import androidx.fragment.app.Fragment;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.common.ItemClickListener;
import io.almezo.common.util.QmDateFormatter;
import io.almezo.models.Post;
import io.almezo.models.Shop;
import io.almezo.models.User;
import io.almezo.post.R;

public class PostGroupItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private User mUser;

    private Boolean isPraise = false;

    /**
     * Receives every click from the registered views; when it is null, clicks are dropped.
     */
    private ItemClickListener mItemClickListener;

    public PostGroupItemViewHolder(View itemView, ItemClickListener itemClickListener) {
        super(itemView);
        mItemClickListener = itemClickListener;

        mCardView = itemView.findViewById(R.id.card_view);
        mItemView = itemView.findViewById(R.id.post_item);
        allContent = itemView.findViewById(R.id.all_content);
        content1 = itemView.findViewById(R.id.content1);
        content2 = itemView.findViewById(R.id.content2);
        contentToggle = itemView.findViewById(R.id.content_toggle);
        ImageSingle = itemView.findViewById(R.id.image_single);
        Image1 = itemView.findViewById(R.id.image_1);
        Image2 = itemView.findViewById(R.id.image_2);
        Image3 = itemView.findViewById(R.id.image_3);
        Image4 = itemView.findViewById(R.id.image_4);
        Image5 = itemView.findViewById(R.id.image_5);
        Image6 = itemView.findViewById(R.id.image_6);
        Image7 = itemView.findViewById(R.id.image_7);
        Image8 = itemView.findViewById(R.id.image_8);
        Image9 = itemView.findViewById(R.id.image_9);
        PublishTime = itemView.findViewById(R.id.publishTime);
        PostShopDate = itemView.findViewById(R.id.post_shop_date);

        // The toggle is registered here as well, but Bind later sets its own listener on it. A
        // view holds only one click listener, so that later listener replaces this one.
        mItemView.setOnClickListener(this);
        contentToggle.setOnClickListener(this);
        ImageSingle.setOnClickListener(this);
        Image1.setOnClickListener(this);
        Image2.setOnClickListener(this);
        Image3.setOnClickListener(this);
        Image4.setOnClickListener(this);
        Image5.setOnClickListener(this);
        Image6.setOnClickListener(this);
        Image7.setOnClickListener(this);
        Image8.setOnClickListener(this);
        Image9.setOnClickListener(this);
        allContent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    private CardView mCardView;

    public View mItemView;
    public View mPraiseItemView;

    private CardView mPraiseView;
    private View roundedDrawable;
    private View allContent;
    public TextView content1;
    public TextView content2;
    public TextView contentToggle;
    public ImageView ImageSingle;
    public ImageView Image1;
    public ImageView Image2;
    public ImageView Image3;
    public ImageView Image4;
    public ImageView Image5;
    public ImageView Image6;
    public ImageView Image7;
    public ImageView Image8;
    public ImageView Image9;

    public TextView PublishTime;
    public TextView PostShopDate;

    private QmDateFormatter dateFormatter;

    private Shop mShop;

    /**
     * Fills the card for post and ties the Glide image loads to the lifecycle of fragment. Every
     * view is set again on each call, because a recycled holder still carries the previous post's
     * text, toggle state and images.
     */
    public void Bind(final Post post, Fragment fragment){
        mCardView.setCardElevation(1.5f);

        // Hiding all slots first matters for the early return below: a post without assets must
        // not keep the images of the post this holder showed before.
        ResetAssetImages();

        dateFormatter = QmDateFormatter.getInstance();

        PublishTime.setText("刚刚");
        PublishTime.setText(dateFormatter.formatForPost(post.time));

        // Long text shows only its first 60 characters. For example, a 100-character post shows
        // characters 0 to 59 and the toggle appears. Text of 60 or fewer characters, or null, goes
        // to content2 unchanged and the toggle is hidden.
        if(post.content != null && post.content.length() > 60){
            String tmp = post.content.substring(0, 60);

            content2.setText(tmp);

            contentToggle.setVisibility(View.VISIBLE);
            contentToggle.setText("显示更多");
        }else{
            contentToggle.setVisibility(View.GONE);

            content2.setText(post.content);
        }

        // The toggle's own label holds the expanded state. While it reads the first label, a click
        // shows the full text and switches to the second label; otherwise the text is cut back to
        // 60 characters. The toggle is visible only for text longer than 60 characters, so the
        // substring in the collapse branch always has enough characters. The listener captures
        // this post, so after a recycle it acts on the post that was bound last.
        contentToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentToggle.getText().equals("显示更多")) {
                    content2.setText(post.content);

                    contentToggle.setText("收起");
                } else {
                    String tmp = post.content.substring(0, 60);

                    content2.setText(tmp);

                    contentToggle.setVisibility(View.VISIBLE);
                    contentToggle.setText("显示更多");
                }
            }
        });

        // When the assets or their item list are null, every image slot stays hidden.
        if(post.assets == null || post.assets.items == null) return;

        // imageCount picks the layout: 1 uses the large single slot, 2 to 9 use the numbered
        // slots, and 0 or more than 9 reach default and show no images.
        int imageCount = post.assets.items.size();

        // Cases fall through so that each count also fills the lower image slots.
        switch (imageCount){
            default:
                break;
            case 1:
                ImageSingle.setVisibility(View.VISIBLE);

                // The placeholder paints a flat colour while the image loads.
                // DiskCacheStrategy.ALL keeps both the source and the resized image on disk.
                Glide.with(fragment).load(post.assets.items.get(0).remoteUrl)
                     .diskCacheStrategy(DiskCacheStrategy.ALL)
                     .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                     .into(ImageSingle);
                break;
            // From here each case fills slot n with item n-1 and then falls into the next case.
            // With 7 images, cases 7, 6 and 5 fill slots 7 to 5 with items 6 to 4 before reaching
            // case 4.
            case 9:
                Image9.setVisibility(View.VISIBLE);

                Glide.with(fragment).load(post.assets.items.get(8).remoteUrl)
                     .diskCacheStrategy(DiskCacheStrategy.ALL)
                     .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                     .into(Image9);
            case 8:
                Image8.setVisibility(View.VISIBLE);

                Glide.with(fragment).load(post.assets.items.get(7).remoteUrl)
                     .diskCacheStrategy(DiskCacheStrategy.ALL)
                     .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                     .into(Image8);
            case 7:
                Image7.setVisibility(View.VISIBLE);

                Glide.with(fragment).load(post.assets.items.get(6).remoteUrl)
                     .diskCacheStrategy(DiskCacheStrategy.ALL)
                     .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                     .into(Image7);
            case 6:
                Image6.setVisibility(View.VISIBLE);

                Glide.with(fragment).load(post.assets.items.get(5).remoteUrl)
                     .diskCacheStrategy(DiskCacheStrategy.ALL)
                     .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                     .into(Image6);
            case 5:
                Image5.setVisibility(View.VISIBLE);

                Glide.with(fragment).load(post.assets.items.get(4).remoteUrl)
                     .diskCacheStrategy(DiskCacheStrategy.ALL)
                     .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                     .into(Image5);
            // Slot 5 is made visible here because the four-image layout uses it; for five or more
            // images it is already visible.
            case 4:
                Image5.setVisibility(View.VISIBLE);
                Image4.setVisibility(View.VISIBLE);

                // Four images skip the third slot.
                if(imageCount == 4){
                    // With exactly four images they go to slots 1, 2, 4 and 5: items 3 and 2 land
                    // in slots 5 and 4 here, and case 2 below fills slots 1 and 2.
                    Glide.with(fragment).load(post.assets.items.get(3).remoteUrl)
                         .diskCacheStrategy(DiskCacheStrategy.ALL)
                         .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                         .into(Image5);

                    Glide.with(fragment).load(post.assets.items.get(2).remoteUrl)
                         .diskCacheStrategy(DiskCacheStrategy.ALL)
                         .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                         .into(Image4);
                }else {
                    // With five or more images, item 3 goes to slot 4, which keeps the rule that
                    // slot n holds item n-1.
                    Glide.with(fragment).load(post.assets.items.get(3).remoteUrl)
                         .diskCacheStrategy(DiskCacheStrategy.ALL)
                         .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                         .into(Image4);
                }
            case 3:
                Image3.setVisibility(View.VISIBLE);

                // The line above has just made slot 3 visible, so for four images it is hidden
                // again. For 3 or for 5 to 9 images, slot 3 shows item 2.
                if(imageCount == 4){
                    Image3.setVisibility(View.GONE);
                }else {
                    Glide.with(fragment).load(post.assets.items.get(2).remoteUrl)
                         .diskCacheStrategy(DiskCacheStrategy.ALL)
                         .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                         .into(Image3);
                }
            // Every count from 2 to 9 ends here, filling slots 1 and 2 with items 0 and 1. The
            // switch ends after this case.
            case 2:
                Image2.setVisibility(View.VISIBLE);
                Image1.setVisibility(View.VISIBLE);

                Glide.with(fragment).load(post.assets.items.get(1).remoteUrl)
                     .diskCacheStrategy(DiskCacheStrategy.ALL)
                     .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                     .into(Image2);

                Glide.with(fragment).load(post.assets.items.get(0).remoteUrl)
                     .diskCacheStrategy(DiskCacheStrategy.ALL)
                     .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                     .into(Image1);
        }
    }

    /**
     * Hides all ten image slots without clearing their drawables. Bind calls it before loading, so
     * only the slots for the current post become visible.
     */
    public void ResetAssetImages(){
        ImageSingle.setVisibility(View.GONE);
        Image1.setVisibility(View.GONE);
        Image2.setVisibility(View.GONE);
        Image3.setVisibility(View.GONE);
        Image4.setVisibility(View.GONE);
        Image5.setVisibility(View.GONE);
        Image6.setVisibility(View.GONE);
        Image7.setVisibility(View.GONE);
        Image8.setVisibility(View.GONE);
        Image9.setVisibility(View.GONE);
    }
}
