/*
 * Holds one review row's views and fills them from a RemarkBean: the reviewer's nickname or masked
 * username, the date part of the time, an optional support reply, the avatar, the text and up to
 * four picture thumbnails. Each thumbnail forwards its click, with the adapter position, to the
 * shared ItemClickListener, which maps the tapped view to a picture index. Bind first hides the
 * reply and all thumbnails, because holders are reused across rows and the previous row's state
 * would otherwise show through.
 */
package io.almezo.search.market;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.models.RemarkBean;
import io.almezo.search.R;

import java.text.DecimalFormat;

public class ReviewViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    private final ImageView mUserLogo;
    public ImageView mUpImage1;
    public ImageView mUpImage2;
    public ImageView mUpImage3;
    public ImageView mUpImage4;
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.##");
    public TextView mTime;
    public TextView mReply;
    public TextView mUserNick;
    public TextView mContent;

    /**
     * May be null; onClick then ignores taps.
     */
    private ItemClickListener mItemClickListener;


    public ReviewViewHolder(Context context, View v, ItemClickListener itemClickListener) {
        super(v);

        mItemClickListener = itemClickListener;

        mUserLogo = v.findViewById(R.id.buyer_logo);
        mUpImage1 = v.findViewById(R.id.img_0);
        mUpImage2 = v.findViewById(R.id.img_1);
        mUpImage3 = v.findViewById(R.id.img_2);
        mUpImage4 = v.findViewById(R.id.img_3);
        mTime = v.findViewById(R.id.remark_time);
        mReply = v.findViewById(R.id.reply_tv);
        mUserNick = v.findViewById(R.id.buyer_name);
        mContent = v.findViewById(R.id.remark_content);

        // Only the four thumbnails get click handling; taps elsewhere on the row are not
        // forwarded.
        mUpImage1.setOnClickListener(this);
        mUpImage2.setOnClickListener(this);
        mUpImage3.setOnClickListener(this);
        mUpImage4.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            // The position is read at click time, so it reflects the row's current place in the
            // adapter rather than its place when it was bound.
            mItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }



    public void Bind(RemarkBean bean, final Context context,
                              final BaseFragment fragment) {
        // A null bean leaves the views exactly as the previous binding left them.
        if (bean == null)
            return;

        mReply.setVisibility(View.GONE);
        mUpImage1.setVisibility(View.GONE);
        mUpImage2.setVisibility(View.GONE);
        mUpImage3.setVisibility(View.GONE);
        mUpImage4.setVisibility(View.GONE);
        //用户名字
        String nick = bean.user != null ? bean.user.nickname : null;
        if (nick == null && bean.user != null) {
            // With no nickname, the username is masked, keeping its first three characters and
            // everything from index 7; e.g. "abcdefghijk" gives "abc****hijk". A username shorter
            // than 7 characters keeps at most its first three characters.
            String name = bean.user.username;
            nick = name.substring(0, Math.min(3, name.length())) + "****"
                    + name.substring(Math.min(7, name.length()));
        }
        // With no user object the nickname stays null, which leaves the name view empty.
        mUserNick.setText(nick);


        //评价时间
        if (bean.time != null)
            mTime.setText(bean.time.split(" ")[0]);

        //客服回复
        if (bean.reply != null) {
            // The support reply is shown after a fixed label; with no reply the view stays hidden.
            mReply.setText("客服回复：" + bean.reply.content);
            mReply.setVisibility(View.VISIBLE);
        } else {
            mReply.setVisibility(View.GONE);
        }

        //用户头像
        if (bean.user != null) {
            // With no user object no avatar is loaded at all.
            if (bean.user.logo != null) {
                // Avatar URLs get AppState.PICTURE_SMALL appended and are cached on disk; a
                // missing logo falls back to a bundled default image.
                Glide.with(context)
                        .load(bean.user.logo + AppState.PICTURE_SMALL)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(mUserLogo);
            } else {
                Glide.with(context)
                        .load(R.drawable.qm_default_female)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(mUserLogo);
            }
        }

        //评论内容
        mContent.setText(bean.content);
        //图片展示
        if (!TextUtils.isEmpty(bean.pictureList)) {
            // The pictures arrive as one comma-separated string, and the number of its parts picks
            // the switch case.
            String[] imageList = bean.pictureList.split(",");
            // The cases fall through: starting at the count, each case fills its own slot and
            // continues to the lower ones. So 3 URLs fill img_2, img_1 and img_0, and img_3 stays
            // hidden from the reset above.
            switch (imageList.length) {
                case 4:
                    // Thumbnails skip both the memory and disk caches, so each binding fetches
                    // them again.
                    Glide.with(context)
                            .load(imageList[3] + AppState.PICTURE_SMALL)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(mUpImage4);
                    if (mUpImage4.getVisibility() != View.VISIBLE)
                        mUpImage4.setVisibility(View.VISIBLE);
                case 3:
                    Glide.with(context)
                            .load(imageList[2] + AppState.PICTURE_SMALL)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(mUpImage3);
                    if (mUpImage3.getVisibility() != View.VISIBLE)
                        mUpImage3.setVisibility(View.VISIBLE);
                case 2:
                    Glide.with(context)
                            .load(imageList[1] + AppState.PICTURE_SMALL)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(mUpImage2);
                    if (mUpImage2.getVisibility() != View.VISIBLE)
                        mUpImage2.setVisibility(View.VISIBLE);
                case 1:
                    Glide.with(context)
                            .load(imageList[0] + AppState.PICTURE_SMALL)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(mUpImage1);
                    if (mUpImage1.getVisibility() != View.VISIBLE)
                        mUpImage1.setVisibility(View.VISIBLE);
                    break;
                // More than four URLs matches no case, so all thumbnails stay hidden from the
                // reset at the top.
                default:
                    return;
            }
        } else {
            // Repeats the reset from the top of Bind for the case with no pictures.
            mUpImage1.setVisibility(View.GONE);
            mUpImage2.setVisibility(View.GONE);
            mUpImage3.setVisibility(View.GONE);
            mUpImage4.setVisibility(View.GONE);
        }

    }
}
