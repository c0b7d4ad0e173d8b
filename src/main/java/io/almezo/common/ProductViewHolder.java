/*
 * Fills one product card from a Product and passes taps on the card to an ItemClickListener with
 * the holder's position. The constructor looks up the views once and saves the image's layout
 * height. bind then sets or resets each view on every call, because a recycled holder still shows
 * the previous product. The image height follows the picture's aspect ratio at half the screen
 * width, held between square and 4:3 tall, and the same size is sent with the image request.
 */
package io.almezo.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.common.ItemClickListener;
import io.almezo.common.util.QmDateFormatter;
import io.almezo.models.Product;

import java.text.DecimalFormat;

public class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Shows one or two decimals, never none, so 3 shows as 3.0 and 12.5 as 12.5.
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");
    private static final QmDateFormatter dateFormatter = new QmDateFormatter();

    private ItemClickListener mItemClickListener;
    private ImageView mImage;
    private TextView mName;
    private TextView mShopName;
    private TextView mUnitsTv;
    private TextView mPrice;
    private TextView mUnivalence;
    private TextView mSellNum;
    private TextView mGroupSaleNumTv;
    private ImageView mSoldOutLabel;
    private View mPlayIcon;
    private View mItem;
    private boolean mBracketShopName;
    private int mImageHeight;


    public ProductViewHolder(View itemView, ItemClickListener clickListener,boolean bracketShopName) {
        super(itemView);
        mItemClickListener = clickListener;
        mBracketShopName = bracketShopName;
        mImage =  itemView.findViewById(R.id.item_img);
        mName = itemView.findViewById(R.id.name_text);
        mPrice = itemView.findViewById(R.id.price_text);
        mShopName = itemView.findViewById(R.id.shop_name_tv);
        mUnivalence= itemView.findViewById(R.id.univalence_tv);
        mSellNum = itemView.findViewById(R.id.sell_num);
        mGroupSaleNumTv = itemView.findViewById(R.id.group_sale_num);
        mItem = itemView.findViewById(R.id.product_item);
        mSoldOutLabel =  itemView.findViewById(R.id.label_sold_out);
        mUnitsTv = itemView.findViewById(R.id.units_text);
        mPlayIcon =  itemView.findViewById(R.id.label_play);
        // The layout's own image height is saved before bind changes it, so pictures without a
        // size can go back to it.
        mImageHeight = mImage.getLayoutParams().height;
        mItem.setOnClickListener(this);
    }

    /**
     * A null product leaves every view as the previous bind left it.
     */
    public void bind(Context context,Product product) {
        if (product == null) {
            return;
        }

        if (product.unitPrice != null){
            mUnivalence.setText(product.unitPrice);
            mUnivalence.setVisibility(View.VISIBLE);
        } else {
            // Only the text is cleared; the view's visibility is left as it was.
            mUnivalence.setText("");
        }
        mName.setText(product.name);
        mPrice.setText(priceFormat.format(product.price));
        if(product.unit != null)
        {
            mUnitsTv.setText("元/"+product.unit);
        }
        else
        {
            mUnitsTv.setText("元");
        }

        // The play icon is hidden first and shown only for products in stock with a non-empty
        // video, so a sold-out card never shows it.
        mPlayIcon.setVisibility(View.GONE);
        if (product.num == 0) {
            mSoldOutLabel.setVisibility(View.VISIBLE);
        } else {
            mSoldOutLabel.setVisibility(View.GONE);

            if(!TextUtils.isEmpty(product.video)){
                mPlayIcon.setVisibility(View.VISIBLE);
            }
        }

        // findViewById gives null when the layout has no sales-count view, so the count is written
        // only when the view exists.
        if(mSellNum != null)
        {
            mSellNum.setText(product.sellNum+"人付款");
        }

        // Height and image are sized only when both picture dimensions are positive. Otherwise
        // the default image is shown at the layout's height.
        if (product.getPictureWidth() > 0 && product.getPictureHeight() > 0) {
            ViewGroup.LayoutParams params = mImage.getLayoutParams();

            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            // At density 3 this is (int) 9.5 = 9 pixels.
            int px =(int) (3 * context.getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);  //计算出ImgGrid的间距

            // A 1080-pixel screen gives (1080 - 9) / 2 = 535.
            int width = ( (dm.widthPixels - px) / 2 );  //计算出单个宽度

            // An 800x600 picture gives 401, which is raised to 535 so the card is never shorter
            // than square. A 600x1200 picture gives 1070, which is cut to 535 / 3 * 4 = 712, with
            // the integer division done first.
            int requestHeight = (int) (1.0 * width / product.getPictureWidth() * product.getPictureHeight());
            if (requestHeight < width) {
                requestHeight = width;
            }
            else
            {
                int maxHeight = width / 3 * 4;
                if (maxHeight < requestHeight) {
                    requestHeight = maxHeight;
                }
            }
            params.height = requestHeight;
            mImage.setLayoutParams(params);

            if (product.mainPicture != null) {
                    // The query asks the image server to fill-resize to the computed height and
                    // width. The memory cache is skipped and the source data is kept on disk.
                    Glide.with(context)
                        .load(product.mainPicture + "?x-oss-process=image/resize,m_fill,h_"+ requestHeight +",w_"+ width +",limit_0")
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(mImage);
            } else {
                // Clearing first cancels any load still pending for this recycled view, so it
                // cannot later replace the default image.
                Glide.clear(mImage);
                mImage.setImageResource(R.drawable.img_product_dft);
            }
        } else {
            Glide.clear(mImage);
            ViewGroup.LayoutParams params = mImage.getLayoutParams();
            // Restores the height saved in the constructor, undoing any height an earlier product
            // set.
            params.height = mImageHeight;
            mImage.setLayoutParams(params);
            mImage.setImageResource(R.drawable.img_product_dft);
        }
        // Without a shop, the shop-name view is cleared and the method returns.
        if(product.shop == null)
        {
            mShopName.setText("");
            return;
        }
        // The shop name is wrapped in brackets when asked for.
        if(mBracketShopName)
        {
            mShopName.setText("【"+product.shop.name+"】");
        }
        else
        {
            mShopName.setText(product.shop.name);
        }

    }

    @Override
    public void onClick(View view) {
        if (mItemClickListener != null) {
            // getPosition gives the holder's current position, which the fragment's onItemClick
            // uses as an index into its list.
            mItemClickListener.onItemClick(view, getPosition());
        }
    }
}
