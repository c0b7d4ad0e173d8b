/*
 * Shows one product's details, lets the user choose a quantity bounded by the product's stock and
 * a payment type, and submits an order. Arguments are read in onCreate, views are bound in
 * onCreateView, and each onResume fetches the product again; the success callback fills the views.
 * mProduct, mShop, CurrentProductNum and mOrder are shared between the network callbacks, the
 * quantity text watcher and the single onClick handler. updateView writes the quantity into
 * num_et, which runs the watcher, so clamping to stock and the pay-button label stay in step. A
 * successful order-creation response with status "Create" opens a payment screen through an
 * implicit intent carrying the order id.
 */
package io.almezo.search.market;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BannerPager;
import io.almezo.common.BaseFragment;
import io.almezo.common.TransitionHelper;
import io.almezo.data.DataStore;
import io.almezo.models.Asset;
import io.almezo.models.Order;
import io.almezo.models.OrderProduct;
import io.almezo.models.Product;
import io.almezo.models.Shop;
import io.almezo.search.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every button it binds, so onClick tells the sources apart by view
 * id.
 */
public class MarketProductDetailFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "ProductDetailFragment";

    /**
     * Shared by all instances and prints at least one and at most two decimals, for example 3 as
     * "3.0", 12.25 as "12.25" and 1.999 as "2.0".
     */
    private static DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    private View mGoBackButton, mEnterButton, mBuyButton, mActionContact;

    private LinearLayout mAdTipLayout;
    private View mAliPay, mQmRemainPay;

    private BannerPager mBannerPager;
    private TextView mPrice, mName, mUnits, mDescription;
    private TextView mOriginPrice;

    private View mRemoveBtn, mAddBtn, mBgView;
    private TextView mProductNum;
    private EditText mNumEt;

    private TextView ShopName, ShopAddress, mDeliveryTime;
    private ImageView ShopImage;
    private View ShopContainer;

    private SimpleDateFormat pickupStartFormat, pickupEndFormat;

    private Shop mShop;
    private Product mProduct;
    private Order mOrder;
    /**
     * Selected quantity; it starts at 1 and is clamped to the current stock by the watcher and the
     * add button. It is kept across resumes, so a refetch reapplies it against the new stock.
     */
    private int CurrentProductNum = 1;
    private String mProductID;
    /**
     * When true the enter-shop button is hidden, because the user is already in the shop.
     */
    private boolean mInShop;
    /**
     * Rebuilt from scratch on each updateViews call: the main image comes first, then the gallery
     * images.
     */
    private ArrayList<String> mImageUrls = new ArrayList<>();
    private View mPayView;
    private TextView mActionPay;
    /**
     * Mirrors which payment option is selected; it starts true to match mAliPay being preselected
     * in bindViews.
     */
    private boolean IsAliPay = true;

    /**
     * Puts the id and flag into the fragment arguments, which Android restores when it recreates
     * the fragment, so onCreate can always read them back.
     */
    public static MarketProductDetailFragment newInstance(String productID, boolean inShop) {
        MarketProductDetailFragment fragment = new MarketProductDetailFragment();

        Bundle londer = new Bundle();
        londer.putString("ProductID", productID);
        londer.putBoolean("InShop", inShop);

        fragment.setArguments(londer);
        return fragment;
    }

    /**
     * The toolbar height is ignored; this overload only delegates.
     */
    public static MarketProductDetailFragment newInstance(String productID, boolean inShop, int toolbarHeight) {
        return newInstance(productID, inShop);
    }

    /**
     * The from value is ignored; this overload only delegates.
     */
    public static MarketProductDetailFragment newInstance(String productID, boolean inShop, String from) {
        return newInstance(productID, inShop);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One order object lives for the whole fragment and is reused by every pay attempt; only
        // its product list is reset per attempt.
        mOrder = new Order();
        mOrder.useType = "Provider";

        // getArguments() is non-null only for instances built through newInstance.
        mProductID = getArguments().getString("ProductID");
        mInShop = getArguments().getBoolean("InShop");

        // pickupStartFormat prints the pickup start as a date; pickupEndFormat prints the end as month-day and time.
        pickupStartFormat = new SimpleDateFormat("yyyy-MM-dd");
        pickupEndFormat = new SimpleDateFormat("MM-dd HH:mm");
    }

    @Override
    public boolean shouldShowToolbar() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_product_detail, container, false);

        bindViews(rootView);
        attachListeners();

        // Resizing the activity window keeps the quantity field and pay panel visible above the
        // soft keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return rootView;
    }

    private void bindViews(View rootView) {
        mPrice = rootView.findViewById(R.id.comm_price);
        mOriginPrice = rootView.findViewById(R.id.origin_price);
        mName = rootView.findViewById(R.id.comm_name);
        mUnits = rootView.findViewById(R.id.product_units);
        mDescription = rootView.findViewById(R.id.comm_introduce);
        mBannerPager = rootView.findViewById(R.id.banner_pager);
        mAdTipLayout = rootView.findViewById(R.id.banner_tip);
        mGoBackButton = rootView.findViewById(R.id.back_btn);
        ShopName = rootView.findViewById(R.id.shop_name);
        ShopAddress = rootView.findViewById(R.id.shop_address);
        mProductNum = rootView.findViewById(R.id.product_num);
        mDeliveryTime = rootView.findViewById(R.id.delivery_time_tv);
        ShopImage = rootView.findViewById(R.id.shop_image);
        mEnterButton = rootView.findViewById(R.id.action_enter);
        ShopContainer = rootView.findViewById(R.id.shop_item);
        mBuyButton = rootView.findViewById(R.id.action_buy);
        mActionContact = rootView.findViewById(R.id.action_contact);
        mBgView = rootView.findViewById(R.id.veil);
        mNumEt = rootView.findViewById(R.id.num_et);
        mAddBtn = rootView.findViewById(R.id.action_add);
        mRemoveBtn = rootView.findViewById(R.id.action_remove);
        mAliPay = rootView.findViewById(R.id.pay_type_alipay);
        mQmRemainPay = rootView.findViewById(R.id.pay_type_qm_remain);
        mPayView = rootView.findViewById(R.id.action_pay_view);
        mActionPay = rootView.findViewById(R.id.action_pay);

        // Preselects the first payment option so the UI matches the IsAliPay default of true.
        mAliPay.setSelected(true);

        setupViews();

        if (mInShop)
        {
            mEnterButton.setVisibility(View.GONE);
        }
        else
        {
            mEnterButton.setVisibility(View.VISIBLE);
        }
    }

    private void setupViews() {
        mBannerPager.setAspectRatio(4, 3);
    }

    private void attachListeners() {
        mGoBackButton.setOnClickListener(this);
        mAddBtn.setOnClickListener(this);
        mRemoveBtn.setOnClickListener(this);
        ShopContainer.setOnClickListener(this);
        mBuyButton.setOnClickListener(this);
        mBgView.setOnClickListener(this);
        mAliPay.setOnClickListener(this);
        mActionPay.setOnClickListener(this);
        mActionContact.setOnClickListener(this);
        mEnterButton.setOnClickListener(this);
        mBannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every indicator dot is reset before one is highlighted. The modulo maps pager
                // positions past the image count back onto a dot, for example position 4 with 3
                // dots highlights dot 1.
                int length = mAdTipLayout.getChildCount();
                for (int i = 0; i < length; i++) {
                    ((ImageView) mAdTipLayout.getChildAt(i)).setImageResource(R.drawable.ad_tip_normal);
                }

                int i = position % length;
                ((ImageView) mAdTipLayout.getChildAt(i)).setImageResource(R.drawable.ad_tip_selected);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mNumEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits made before the product has loaded are ignored, and the quantity keeps its
                // previous value.
                if (mProduct == null) {
                    return;
                }
                // An empty field means quantity 0, which the pay click later rejects with a toast.
                if(!s.toString().equals("")) {
                    CurrentProductNum = Integer.parseInt(s.toString());
                    if (CurrentProductNum > mProduct.num)
                    {
                        // The stock warning appears only when stock is nonzero; with zero stock
                        // any typed value is clamped to 0 silently.
                        if (mProduct.num != 0) {
                            if(getActivity() != null){
                                Toast.makeText(getActivity(), "数量不能大于商品库存", Toast.LENGTH_LONG).show();
                            }
                        }

                        CurrentProductNum = mProduct.num;
                        // Replacing the text runs this watcher again. With stock 5, typing 8 shows
                        // the toast, sets the quantity to 5 and rewrites the field to "5"; the
                        // second pass finds 5 is not above 5 and stops.
                        s.replace(0, s.length(), String.valueOf(CurrentProductNum));

                    }
                }
                else
                {
                    CurrentProductNum = 0;
                }
                // The label is price times quantity, for example a price of 2.5 and quantity 3
                // give "7.5元  去支付".
                mActionPay.setText(priceFormat.format(mProduct.price * CurrentProductNum) + "元  去支付");
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume means stock and prices are refreshed after returning from the
        // payment or shop screens.
        getData();
    }

    private void getData() {
        AlmezoVolleyClient.with(this).getProduct(mProductID, new AlmezoApiHandler<Product>() {
            @Override
            public void onSuccess(int statusCode, Product response) {
                // The stored product is replaced even when the response is null; updateViews then
                // changes nothing.
                mProduct = response;
                if (mProduct != null) {
                    mShop = mProduct.shop;
                    if (getContext() != null) {
                        // The shop is cached in DataStore only while the fragment still has a
                        // context.
                        DataStore.from(getContext()).StoreShop(mShop);
                    }

                    // updateView sets the field text, so the watcher clamps the kept quantity to
                    // the new stock. For example, a previous quantity of 4 with new stock 2
                    // becomes 2 and shows the warning. Stock 0 forces the field to "0".
                    if (mProduct.num != 0) {
                        updateView(CurrentProductNum);
                    } else {
                        //当商品的库存为0的时候
                        updateView(0);
                    }
                }
                updateViews();
            }

            @Override
            public void onFailure(int statusCode, String response) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "商品加载失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onBackClicked() {
        return super.onBackClicked();
    }

    private void updateViews() {

        if (mProduct != null) {
            mName.setText(mProduct.name);
            mProductNum.setText("剩余：" + mProduct.num);

            // With both start and end the text shows a range; with only a start it shows "after"
            // that date; with no start it shows a fixed note to contact the merchant after
            // ordering.
            if (mProduct.deliveryTime != null){
                if (mProduct.endTime != null){
                    mDeliveryTime.setText("提货：" + pickupStartFormat.format(mProduct.deliveryTime) + " 到 " + pickupEndFormat.format(mProduct.endTime));
                }
                else {
                    mDeliveryTime.setText("提货时间："+ pickupStartFormat.format(mProduct.deliveryTime) + "之后");
                }
            }
            else {
                mDeliveryTime.setText("商家未填写，请下单后联系");
            }

            if (!TextUtils.isEmpty(mProduct.unit)) {
                mUnits.setText("/" + mProduct.unit);
                mUnits.setVisibility(View.VISIBLE);
            } else {
                mUnits.setVisibility(View.GONE);
            }

            if (mProduct.description != null) {
                mDescription.setText(mProduct.description);
            }
            // A positive maxPrice shows a price range; otherwise a positive price shows a single
            // price; if neither is positive the label keeps its previous text.
            if (mProduct.maxPrice > 0) {
                mPrice.setText(priceFormat.format(mProduct.price) + " ~ " + priceFormat.format(mProduct.maxPrice) + " 元");
            } else if (mProduct.price > 0) {
                mPrice.setText(priceFormat.format(mProduct.price) + " 元");
            }

            if (mProduct.originPrice > 0) {
                mOriginPrice.setText(priceFormat.format(mProduct.originPrice) + " 元");
                // The strike-through flag is ORed into the existing paint flags so other flags are
                // kept; the else branch only blanks the text.
                mOriginPrice.setPaintFlags(mOriginPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                mOriginPrice.setText("");
            }

            mImageUrls.clear();
            // The main image is optional; gallery entries with a null URL are skipped below.
            String imageUrl = mProduct.asset != null ? mProduct.asset.remoteUrl : null;
            if (imageUrl != null)
            {
                mImageUrls.add(imageUrl);
            }
            // The indicator row is hidden when there are no gallery items, even if a main image
            // exists.
            if (mProduct.assets == null || mProduct.assets.items == null || mProduct.assets.items.size() == 0)
            {
                mAdTipLayout.setVisibility(View.GONE);
            }
            if (mProduct.assets != null && mProduct.assets.items != null && mProduct.assets.items.size() > 0)
            {
                for (Asset asset:mProduct.assets.items)
                {
                    if (asset.remoteUrl != null)
                        mImageUrls.add(asset.remoteUrl);
                }
            }
            updateImages(mImageUrls);

            if (mShop != null) {
                // Falls back to a bundled gray logo when the shop has no logo URL; Glide is used
                // only while a context is available.
                String ShopUrl = mShop.logoAsset != null ? mShop.logoAsset.remoteUrl : null;

                if (ShopUrl != null) {
                    if (getContext() != null) {
                        Glide.with(getContext()).load(ShopUrl).into(ShopImage);
                    }
                } else {
                    if (getContext() != null) {
                        Glide.with(getContext()).load(R.drawable.qm_logo_gray).into(ShopImage);
                    }
                }
                ShopName.setText(mShop.name);
                ShopAddress.setText("提货地址：" + mShop.fullAddress);
            }
        }
    }

    /**
     * Builds one indicator dot per URL and marks the first as selected. The whole body needs a
     * context because the dots are new ImageViews; without one, neither the pager nor the dots
     * change.
     */
    private void updateImages(List<String> imgurls) {
        if (getContext() != null) {
            mBannerPager.setUrls(imgurls);

            // Old dots are removed first so the count always equals the current URL count.
            mAdTipLayout.removeAllViews();
            for (int i = 0; i < imgurls.size(); i++) {
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                imageView.setClickable(false);
                imageView.setFocusableInTouchMode(false);
                imageView.setFocusable(false);
                imageView.setImageResource(R.drawable.ad_tip_normal);
                imageView.setPadding(8, 0, 8, 0);
                mAdTipLayout.addView(imageView);
            }
            // The check covers an empty URL list, in which case there is no first dot to
            // highlight.
            if (mAdTipLayout.getChildAt(0) != null) {
                ((ImageView) mAdTipLayout.getChildAt(0)).setImageResource(R.drawable.ad_tip_selected);
            }

            // Uses the same gallery-empty rule as updateViews to hide the dots.
            if (mProduct.assets == null || mProduct.assets.items == null || mProduct.assets.items.size() == 0)
            {
                mAdTipLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * setText runs the watcher first, which may clamp CurrentProductNum. The label below then
     * reads the field value rather than num, so it shows the clamped total.
     */
    private void updateView(int num) {
        mNumEt.setText(""+num);
        mActionPay.setText(priceFormat.format(mProduct.price * CurrentProductNum) + "元  去支付");
    }

    @Override
    public void onClick(View v) {

        // The checks are separate ifs rather than else-ifs; each id matches one branch, and an
        // early return leaves the whole method.
        if (v.getId() == R.id.back_btn) {
            TransitionHelper.with(this).pop();
        }
        if (v.getId() == R.id.action_buy)
        {
            mPayView.setVisibility(View.VISIBLE);
        }
        if (v.getId() == mAddBtn.getId())
        {
            if (mProduct == null)
                return;
            // The quantity is incremented and then clamped, so with stock 3 a click at 3 becomes
            // 4, shows the warning, and falls back to 3.
            CurrentProductNum++;
            if (CurrentProductNum > mProduct.num)
            {
                if(getActivity() != null){
                    Toast.makeText(getActivity(), "数量不能大于商品库存", Toast.LENGTH_LONG).show();
                }
                CurrentProductNum = mProduct.num;
            }
            updateView(CurrentProductNum);
        }
        if (v.getId() == mRemoveBtn.getId())
        {
            // This button never lowers the quantity below 1; only typing can reach 0.
            if (CurrentProductNum <= 1)
                return;

            CurrentProductNum--;
            updateView(CurrentProductNum);
        }
        if (v.getId() == mAliPay.getId())
        {
            mAliPay.setSelected(true);
            mQmRemainPay.setSelected(false);
            // The payment type string goes into the shared order, and the flag decides whether a
            // request is sent on pay.
            mOrder.payType = "Alipay";
            IsAliPay = true;
        }
        if (v.getId() == mQmRemainPay.getId())
        {
            mAliPay.setSelected(false);
            mQmRemainPay.setSelected(true);
            mOrder.payType = "Remain";
            IsAliPay = false;
        }

        if (v.getId() == R.id.action_pay)
        {
            if (mProduct == null)
                return;

            // A quantity of 0 comes from an empty field or zero stock and is rejected before any
            // request is made.
            if (CurrentProductNum == 0)
            {
                if(getActivity() != null) {
                    Toast.makeText(getActivity(), "商品数量不能为0", Toast.LENGTH_LONG).show();
                }
                return;
            }

            // The list is cleared so a repeated attempt holds exactly one line item. The product
            // is sent by id with the chosen count and name.
            mOrder.orderProducts.items.clear();
            // The pay button stays disabled until one of the callbacks re-enables it, so repeated
            // taps cannot start a second request while one is pending.
            mActionPay.setEnabled(false);
            OrderProduct op = new OrderProduct();
            op.product = new Product();
            op.product.apiID = mProductID;
            op.num = CurrentProductNum;
            op.productName = mProduct.name;
            mOrder.orderProducts.items.add(op);

            // A create-order request is sent only while IsAliPay is true.
            if (IsAliPay) {
                AlmezoVolleyClient.with(getContext()).creatMarketOrder(mOrder, new AlmezoApiHandler<Order>() {

                    @Override
                    public void onSuccess(int statusCode, Order response) {
                        // On success the panel closes and the quantity resets to 1. Only status
                        // "Create" opens the payment screen with the returned order id; any other
                        // status is just logged.
                        mActionPay.setEnabled(true);
                        mOrder.remark = response.remark;
                        mPayView.setVisibility(View.GONE);
                        CurrentProductNum = 1;
                        updateView(CurrentProductNum);

                        if (response.status.equals("Create")) {
                            Intent intent = new Intent("io.almezo.order.pay");
                            intent.putExtra("OrderID", response.apiID);
                            startIntent(intent);

                        } else {
                            Log.e(TAG,"Error Status: "+response.status);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        mActionPay.setEnabled(true);
                        if(getActivity() != null){
                            Toast.makeText(getActivity(),"订单生成失败.",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
        if (v.getId() == R.id.veil)
        {
            // Tapping the veil behind the pay panel closes the panel without changing the quantity
            // or the order.
            mPayView.setVisibility(View.GONE);
        }
        if (v.getId() == mActionContact.getId())
        {
            // The shop comes from the loaded product, so contact and enter-shop do nothing until a
            // fetch has succeeded.
            if (mShop == null)
                return;
            // The shop's telephone is passed to the call screen under the key "Number".
            Intent intent = new Intent("io.almezo.search.call");
            intent.putExtra("Number",mShop.telephone);
            startIntent(intent);
        }
        if (v.getId() == R.id.shop_item)
        {
            if(mShop == null) {
                return;
            }
        }
        if (v.getId() == R.id.action_enter)
        {
            if(mShop == null){
                return;
            }
            // Opens the shop detail screen for the loaded shop's id.
            Intent intent = new Intent("io.almezo.search.shop.detail");
            intent.putExtra("ShopID", mShop.apiId);
            startIntent(intent);
        }
    }

    /**
     * Shows a titleless, cancelable hint dialog whose confirm button only dismisses it.
     */
    private void ShowDialog(String content){
        AppCompatDialog dialog = new AppCompatDialog(getContext());
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_hint);
        dialog.setCancelable(true);
        View bind = dialog.findViewById(R.id.btn_confirm);
        TextView contentTv = dialog.findViewById(R.id.content);
        // An empty string keeps the layout's default content text.
        if (!content.isEmpty()) {
            contentTv.setText(content);
        }
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        bind.setOnClickListener(clickListener);
        dialog.show();
    }
}
