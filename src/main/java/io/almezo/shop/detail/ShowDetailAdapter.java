/*
 * Feeds a RecyclerView with a shop detail page built from one shop and three product lists. The
 * constructor stores the lists and calls serializeType, which flattens them into a list of
 * view-type codes. The shop header comes first, then the sale, recommended and shelf sections,
 * each with its own header and skipped when its list is empty. getItemCount and getItemViewType
 * read that list, and onCreateViewHolder inflates one layout per code. onBindViewHolder maps an
 * adapter position back to an index in the matching product list by subtracting the rows of every
 * section above it, so serializeType must run again whenever a list changes or counts and
 * positions go stale.
 */
package io.almezo.shop.detail;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Product;
import io.almezo.models.Shop;
import io.almezo.models.ShopDetailPrivilege;
import io.almezo.shop.R;
import io.almezo.shop.viewholders.ShowShopDetailHeadViewHolder;
import io.almezo.shop.viewholders.ShowShopDetailRecommendViewHolder;
import io.almezo.shop.viewholders.ShowShopDetailShelfHeaderViewHolder;
import io.almezo.shop.viewholders.ShowShopDetailShelfViewHolder;
import io.almezo.shop.viewholders.ShowShopRecommendProductHeaderViewHolder;
import io.almezo.shop.viewholders.ShowShopSaleProductHeaderViewHolder;
import io.almezo.shop.viewholders.ShowShopSaleProductViewHolder;

import java.util.ArrayList;

public class ShowDetailAdapter extends RecyclerView.Adapter {
    public static final String TAG = "ShowShopDetailAdapter";

    /**
     * View-type codes stored in mTypeList; their numeric values don't set the display order,
     * serializeType does (shop header, sale, recommend, shelf).
     */
    private static final int SHOP_HEADER = 1;
    private static final int SHELF_HEADER = 2;
    private static final int SHELF_ITEM = 3;
    private static final int TIME_HEADER = 4;
    private static final int TIME_ITEM = 5;
    private static final int RECOMMEND_HEADER = 6;
    private static final int RECOMMEND_ITEM = 7;

    private Context mContext;
    public Shop mShop;
    private int mReviewCount;
    private int mPostCount;
    private int mPoroductCount;
    /**
     * Passed to the shop header holder's Bind together with mSdp.
     */
    private int mIndex;

    /**
     * One entry per adapter position, holding the view-type code for that row; rebuilt from
     * scratch by serializeType.
     */
    private ArrayList<Integer> mTypeList = new ArrayList<>();
    /**
     * Shelf products, shown three to a row.
     */
    private ArrayList<Product> mProductList;

    private ArrayList<Product> mRecommendProductList;
    private ArrayList<Product> mTimeProductList;

    private ItemClickListener mItemClickListener;

    /**
     * Public so callers can assign it; read only when the shop header row is bound.
     */
    public ShopDetailPrivilege mSdp;

    /**
     * Should be set before rows are created: onCreateViewHolder hands the current listener to each
     * new holder, so holders built earlier keep the old one.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    /**
     * All three lists must be non-null because serializeType calls size() on each; the adapter
     * keeps these references, so later changes to the lists show up only after serializeType runs
     * again.
     */
    public ShowDetailAdapter(Context context, Shop shop, ArrayList<Product> list, ArrayList<Product> timeList, ArrayList<Product> recommendList) {
        this.mContext = context;
        this.mShop = shop;
        this.mProductList = list;
        this.mRecommendProductList = recommendList;
        this.mTimeProductList = timeList;
        serializeType();
    }

    @Override
    public int getItemCount() {
        return mTypeList.size();
    }

    /**
     * Rebuilds mTypeList from the current list sizes; index always equals the last filled slot, so
     * each add(index, ...) appends. Example: 2 sale items, 1 recommended and 7 shelf products give
     * shop header, sale header, 2 sale rows, recommend header, 1 recommend row, shelf header and 3
     * shelf rows, 10 entries.
     */
    public void serializeType() {
        mTypeList.clear();
        mTypeList.add(0, SHOP_HEADER);
        int index = 0;
        if (mTimeProductList.size() > 0) {
            index++;
            mTypeList.add(index, TIME_HEADER);
            for (int i = 0; i < mTimeProductList.size(); i++) {
                index++;
                mTypeList.add(index, TIME_ITEM);
            }
        }
        if (mRecommendProductList.size() > 0) {
            index++;
            mTypeList.add(index, RECOMMEND_HEADER);
            for (int j = 0; j < mRecommendProductList.size(); j++) {
                index++;
                mTypeList.add(index, RECOMMEND_ITEM);
            }
        }
        if (mProductList.size() > 0) {
            index++;
            mTypeList.add(index, SHELF_HEADER);
            // Integer division counts full rows of three, and the remainder check below adds one
            // row for a partial group, so 7 products give 2 + 1 = 3 rows.
            int itemRow = mProductList.size() / 3;
            for (int t = 0; t < itemRow; t++) {
                index++;
                mTypeList.add(index, SHELF_ITEM);
            }
            if (mProductList.size() % 3 > 0) {
                index++;
                mTypeList.add(index, SHELF_ITEM);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mTypeList.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every code serializeType produces has a case here, so holder is set for each position
        // this adapter reports.
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case SHOP_HEADER:
                // attachToRoot is false because RecyclerView attaches the item view itself.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_show_detail_head, parent, false);
                holder = new ShowShopDetailHeadViewHolder(view, mItemClickListener);
                break;
            case SHELF_HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_show_detail_shelf_header, parent, false);
                holder = new ShowShopDetailShelfHeaderViewHolder(view, mItemClickListener);
                break;
            case SHELF_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_show_detail_shelf, parent, false);
                holder = new ShowShopDetailShelfViewHolder(view, mItemClickListener);
                break;

            case TIME_HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_show_detail_sale_header, parent, false);
                holder = new ShowShopSaleProductHeaderViewHolder(view, mItemClickListener);
                break;

            case TIME_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_show_detail_sale_product, parent, false);
                holder = new ShowShopSaleProductViewHolder(view, mItemClickListener);
                break;

            case RECOMMEND_HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_show_detail_recommend_header, parent, false);
                holder = new ShowShopRecommendProductHeaderViewHolder(view, mItemClickListener);
                break;

            case RECOMMEND_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_show_detail_recommend, parent, false);
                holder = new ShowShopDetailRecommendViewHolder(view, mItemClickListener);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the code stored for the position, so the cast in each branch matches the
        // holder onCreateViewHolder built for that same code.
        switch (getItemViewType(position)) {
            case SHOP_HEADER:
                ShowShopDetailHeadViewHolder sdhVH = (ShowShopDetailHeadViewHolder) holder;
                sdhVH.Bind(mContext, mShop, mSdp, mIndex);
                break;
            case SHELF_HEADER:
                ShowShopDetailShelfHeaderViewHolder shelfHeader = (ShowShopDetailShelfHeaderViewHolder) holder;
                shelfHeader.bind(mContext);
                break;
            case SHELF_ITEM:
                ShowShopDetailShelfViewHolder shelfAll = (ShowShopDetailShelfViewHolder) holder;
                // Skip the shop header, shelf header and any sale/recommend sections above the shelf
                int row = position - 2;
                // Each non-empty section above removes its header plus its item rows. With the
                // serializeType example, position 7 gives 7 - 2 = 5, minus 3 for sale gives 2,
                // minus 2 for recommend gives row 0.
                if (mTimeProductList.size() > 0) {
                    row = row - mTimeProductList.size() - 1;
                }

                if (mRecommendProductList.size() > 0) {
                    row = row - 1;
                    row = row - mRecommendProductList.size();
                }
                // row selects a run of three consecutive products; the size checks leave slots
                // null past the end, so the third row of 7 products holds index 6 and two nulls.
                int one = 3 * row + 0;
                int second = 3 * row + 1;
                int third = 3 * row + 2;
                Product oneProduct = null;
                Product twoProduct = null;
                Product threeProduct = null;
                if (mProductList.size() > one) {
                    oneProduct = mProductList.get(3 * row + 0);
                }
                if (mProductList.size() > second) {
                    twoProduct = mProductList.get(3 * row + 1);
                }
                if (mProductList.size() > third) {
                    threeProduct = mProductList.get(3 * row + 2);
                }

                shelfAll.bind(mContext, oneProduct, twoProduct, threeProduct);
                break;

            case TIME_HEADER:
                ShowShopSaleProductHeaderViewHolder timeHeader = (ShowShopSaleProductHeaderViewHolder) holder;
                timeHeader.bind(mContext);
                break;

            case TIME_ITEM:
                ShowShopSaleProductViewHolder spVH = (ShowShopSaleProductViewHolder) holder;
                // Sale rows follow straight after the shop header and sale header, so position 2
                // is sale product 0; no other section ever precedes them.
                spVH.bind(mContext, mTimeProductList.get(position - 2));
                break;

            case RECOMMEND_HEADER:
                ShowShopRecommendProductHeaderViewHolder recommendHeader = (ShowShopRecommendProductHeaderViewHolder) holder;
                recommendHeader.bind(mContext);
                break;

            case RECOMMEND_ITEM:
                ShowShopDetailRecommendViewHolder recommendVH = (ShowShopDetailRecommendViewHolder) holder;

                // Removes the shop and recommend headers, then the sale header and rows when
                // present: with 2 sale items, position 5 gives 5 - 2 - 3 = 0.
                int recommendRow = position - 2;
                if (mTimeProductList.size() > 0) {
                    recommendRow = recommendRow - mTimeProductList.size() - 1;
                }
                recommendVH.bind(mContext, mRecommendProductList.get(recommendRow));
                break;

        }
    }


}
