/*
 * Shows one product's details with up to five tiered prices, a quantity field and a pay panel, and
 * creates an order from them. The arguments from newInstance give the product id and say whether
 * the enter-shop button is hidden. Each onResume loads the product and stores its shop, then loads
 * the tier list, and updateViews redraws the page both before and after the tiers arrive. The
 * quantity lives in CurrentProductNum: the +/- buttons and each reload write it back to the text
 * field, whose watcher clamps it to stock and asks the server for the unit price at that quantity
 * to label the pay button. Tapping buy reveals the pay panel, and pay sends a one-line order built
 * from the current quantity.
 */
package io.almezo.search.market;

import android.content.Intent;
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
import io.almezo.models.LadderPrice;
import io.almezo.models.LadderPriceList;
import io.almezo.models.Order;
import io.almezo.models.OrderProduct;
import io.almezo.models.Product;
import io.almezo.models.Shop;
import io.almezo.search.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Handles every click itself through onClick, which tells views apart by id; the page-change and
 * text watchers are anonymous classes set up in attachListeners.
 */
public class MarketLadderProductDetailFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Used as the log tag when a created order comes back with an unexpected status.
     */
    public static final String TAG ="MarketLadderProductDetailFragment";
    /**
     * Shared by all instances. It prints at least one integer digit and one or two fraction
     * digits, so 12 shows as 12.0 and 2.456 as 2.46.
     */
    private static DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    private Product mProduct;
    /**
     * Reused across pay taps: its product list is cleared before each submit, and payType is set
     * by the payment-option clicks.
     */
    private Order mOrder;
    private Shop mShop;
    /**
     * Read from the arguments in onCreate and used for the product, tier and per-quantity price
     * requests, and as the ordered product's id.
     */
    private String mProductID;

    private View mBuyButton;
    private View mGoBackButton;
    private View mEnterButton;
    private TextView mPrice;
    private TextView mPrice2;
    private TextView mPrice3;
    private TextView mPrice4;
    private TextView mPrice5;
    /**
     * Null until the tier request succeeds; while it is null or empty, updateViews shows the
     * product's own price.
     */
    private LadderPriceList mLadderPriceList;
    private TextView mName;
    private TextView mUnits;
    /**
     * Decides in bindViews whether the enter-shop button is hidden.
     */
    private boolean mInShop;
    private BannerPager mBannerPager;
    private LinearLayout mAdTipLayout;
    private View mPayView;
    private View mBgView;
    private View mAliPay;
    private View mQmRemainPay;
    private View mActionContact;
    private TextView mActionPay;
    /**
     * The pay handler sends the order-creation request only while this is true.
     */
    private boolean IsAliPay = true;  //是支付宝的标识位

    private TextView mDescription;
    private TextView ShopName;
    private TextView ShopAddress;
    private TextView mProductNum;
    private TextView mDeliveryTime;
    private ImageView ShopImage;
    private View ShopContainer;
    private EditText mNumEt;
    private View mAddBtn;
    private View mRemoveBtn;
    private TextView mLadder;
    private TextView mLadder2;
    private TextView mLadder3;
    private TextView mLadder4;
    private TextView mLadder5;
    private View mLadderLayout2;
    private View mLadderLayout3;
    private View mLadderLayout4;
    private View mLadderLayout5;

    /**
     * Set only when the loaded product has an expireTime; otherwise it keeps its earlier value,
     * which is false before the first load.
     */
    private boolean mCanBuy;//能否购买
    /**
     * Kept in step with the text field: button taps write it and call updateView, and the field's
     * watcher reads it back and clamps it.
     */
    private int CurrentProductNum = 1;//当前要购买的数量
    private SimpleDateFormat pickupStartFormat;//转换样式1
    private SimpleDateFormat pickupEndFormat;//转换样式2
    /**
     * Rebuilt on each updateViews call: the main asset comes first, then the gallery assets that
     * have a URL.
     */
    private ArrayList<String> mImageUrls = new ArrayList<>();


    /**
     * Packs both values under the keys that onCreate reads back, so they survive the system
     * recreating the fragment.
     */
    public static MarketLadderProductDetailFragment newInstance(String productID, boolean inShop) {
        MarketLadderProductDetailFragment f = new MarketLadderProductDetailFragment();
        Bundle args = new Bundle();
        args.putString("ProductID", productID);
        args.putBoolean("InShop", inShop);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One order per fragment instance, marked with use type Provider before any pay tap fills
        // it.
        mOrder = new Order();
        mOrder.useType = "Provider";
        mProductID = getArguments().getString("ProductID");
        mInShop = getArguments().getBoolean("InShop");
        // pickupStartFormat prints a date only and pickupEndFormat prints month, day and time;
        // updateViews uses them for the pickup window.
        pickupStartFormat=new SimpleDateFormat("yyyy-MM-dd");
        pickupEndFormat = new SimpleDateFormat("MM-dd HH:mm");
    }

    @Override
    public boolean shouldShowToolbar() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ladder_product_detail, container, false);
        bindViews(rootView);
        attachListeners();
        // Changes the hosting activity's window, not only this fragment, so the layout shrinks
        // above the keyboard while the quantity is typed.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return rootView;
    }

    private void bindViews(View rootView) {
        //阶梯价格
        mLadderLayout2 = rootView.findViewById(R.id.ladder_layout2);
        mLadderLayout3 = rootView.findViewById(R.id.ladder_layout3);
        mLadderLayout4 = rootView.findViewById(R.id.ladder_layout4);
        mLadderLayout5 = rootView.findViewById(R.id.ladder_layout5);

        mPrice = rootView.findViewById(R.id.price1);
        mLadder = rootView.findViewById(R.id.ladder1);
        mPrice2 = rootView.findViewById(R.id.price2);
        mLadder2 = rootView.findViewById(R.id.ladder2);
        mPrice3 = rootView.findViewById(R.id.price3);
        mLadder3 = rootView.findViewById(R.id.ladder3);
        mPrice4 = rootView.findViewById(R.id.price4);
        mLadder4 = rootView.findViewById(R.id.ladder4);
        mPrice5 = rootView.findViewById(R.id.price5);
        mLadder5 = rootView.findViewById(R.id.ladder5);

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

        // The Alipay option starts highlighted, matching the initial true value of IsAliPay.
        mAliPay.setSelected(true);
        setupViews();
        if (mInShop) {
            mEnterButton.setVisibility(View.GONE);
        } else {
            mEnterButton.setVisibility(View.VISIBLE);
        }
    }

    private void setupViews() {
        // Keeps the banner at a 4:3 width-to-height ratio.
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
        // Moves the highlighted dot along with the banner page.
        mBannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                int length = mAdTipLayout.getChildCount();
                for (int i = 0; i < length; i++) {
                    ((ImageView) mAdTipLayout.getChildAt(i)).setImageResource(R.drawable.ad_tip_normal);
                }

                // The modulo maps the page index onto a dot index; with three dots, page 4
                // highlights dot 1.
                int pos = position % length;
                ((ImageView) mAdTipLayout.getChildAt(pos)).setImageResource(R.drawable.ad_tip_selected);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        //设置文本框的改变监听器
        mNumEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text is parsed as an int and capped at stock, and the field is set back
                // to the capped count. An empty field counts as 0, which the pay button refuses.
                if (!s.toString().equals("")) {
                    // Each edit re-enters this watcher, including the rewrite below. After the
                    // rewrite the count is within stock, so the second pass only refreshes the
                    // price.
                    CurrentProductNum = Integer.parseInt(s.toString());
                    if(mProduct != null && CurrentProductNum > mProduct.num){
                        // With stock 5 and input 8, a toast shows and the field becomes 5; with
                        // stock 0 the count becomes 0 without a toast.
                        if(mProduct.num != 0 && getActivity() != null){
                            Toast.makeText(getActivity(), "数量不能大于商品库存", Toast.LENGTH_LONG).show();
                        }
                        CurrentProductNum = mProduct.num;
                        s.replace(0, s.length(), String.valueOf(CurrentProductNum));
                    }
                } else {
                    CurrentProductNum = 0;//如果输入为空，则默认为数量为0
                }

                //更新支付按钮上的文字和金额
                AlmezoVolleyClient.with(MarketLadderProductDetailFragment.this).getLadderProductPriceByNum(mProductID, CurrentProductNum, new AlmezoApiHandler<Product>() {
                    @Override
                    public void onSuccess(int statusCode, Product response) {
                        mActionPay.setText(priceFormat.format(response.price * CurrentProductNum)+"元  去支付");
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {}
                });

            }
        });



    }

    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    private void getData() {
        AlmezoVolleyClient.with(this).getProduct(mProductID, new AlmezoApiHandler<Product>() {
            @Override
            public void onSuccess(int statusCode, Product response) {
                mProduct = response;

                //商品有效且未过期时canBuy为true，否则为false
                if (mProduct.expireTime != null) {
                    // Buyable only when state is true and the current time is before expireTime.
                    if (mProduct.state && new Date().compareTo(mProduct.expireTime) < 0){
                        mCanBuy = true;
                    } else {
                        mCanBuy = false;
                    }
                }
                if (mProduct != null) {
                    mShop = mProduct.shop;
                    if(getContext() != null){
                        // Caches the shop locally only while the fragment is attached to a
                        // context.
                        DataStore.from(getContext()).StoreShop(mShop);
                    }

                    // Tiers are requested after the product arrives, and their success runs
                    // updateViews a second time. The updateViews call below redraws in the
                    // meantime with whatever tier list is already held.
                    AlmezoVolleyClient.with(MarketLadderProductDetailFragment.this).getLadderProductPrices(response.apiID, new AlmezoApiHandler<LadderPriceList>() {
                        @Override
                        public void onSuccess(int statusCode, LadderPriceList response) {
                            if (response != null) {
                                mLadderPriceList = response;
                                updateViews();
                            }
                        }
                        @Override
                        public void onFailure(int statusCode, String response) {
                        }
                    });

                    //库存为0时数量显示为0
                    if(mProduct.num != 0){
                        // Writing the field runs its watcher, which sets CurrentProductNum, clamps
                        // it and fetches the price for the pay label.
                        updateView(CurrentProductNum);
                    }else{
                        updateView(0);
                    }
                }
                updateViews();
            }

            @Override
            public void onFailure(int statusCode, String response) {
                // The toast is skipped when the fragment is no longer attached.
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

    /**
     * Fills every product and shop view from mProduct, mLadderPriceList and mShop. It does nothing
     * until a product has loaded, and it can run repeatedly because each section is reset or
     * overwritten.
     */
    private void updateViews() {//读product
        if (mProduct != null) {
            mName.setText(mProduct.name);
            mProductNum.setText("剩余："+mProduct.num);
            // With both times, the label runs from the start date to the end month, day and time.
            // With only deliveryTime it reads "after" that date. With no deliveryTime it asks the
            // buyer to get in touch after ordering.
            if(mProduct.deliveryTime != null){
                if(mProduct.endTime != null){
                    mDeliveryTime.setText("提货：" + pickupStartFormat.format(mProduct.deliveryTime) + " 到 " + pickupEndFormat.format(mProduct.endTime));
                }else{
                    mDeliveryTime.setText("提货时间：" + pickupStartFormat.format(mProduct.deliveryTime) + "之后");
                }
            }else{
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

            //将阶梯价格全部隐藏
            mLadder.setVisibility(View.GONE);
            mLadderLayout2.setVisibility(View.GONE);
            mLadderLayout3.setVisibility(View.GONE);
            mLadderLayout4.setVisibility(View.GONE);
            mLadderLayout5.setVisibility(View.GONE);
            //初始化价格数据
            mPrice.setText(priceFormat.format(mProduct.price) + " 元");

            // Items fill up to five rows in list order, and the first tier's price replaces the
            // base price. For example, tiers (1, 10.0) and (10, 9.5) with unit 箱 show 10.0 元 /1箱起
            // and 9.5 元 /10箱起; items past the fifth are not shown.
            if(mLadderPriceList!=null && mLadderPriceList.items.size()>0) {
                ArrayList<LadderPrice> list = mLadderPriceList.items;
                for (int i=0; i < list.size(); i++){
                    if(i==0){
                        mPrice.setText(priceFormat.format(list.get(i).price) + " 元");
                        mLadder.setText("/"+list.get(0).num+mProduct.unit+"起");
                        mLadder.setVisibility(View.VISIBLE);
                    }
                    if(i==1){
                        mLadderLayout2.setVisibility(View.VISIBLE);
                        mPrice2.setText(priceFormat.format(list.get(i).price) + " 元");
                        mLadder2.setText("/"+list.get(i).num+mProduct.unit+"起");
                        mLadder.setVisibility(View.VISIBLE);
                    }
                    if(i==2){
                        mLadderLayout3.setVisibility(View.VISIBLE);
                        mPrice3.setText(priceFormat.format(list.get(i).price) + " 元");
                        mLadder3.setText("/"+list.get(i).num+mProduct.unit+"起");
                    }
                    if(i==3){
                        mLadderLayout4.setVisibility(View.VISIBLE);
                        mPrice4.setText(priceFormat.format(list.get(i).price) + " 元");
                        mLadder4.setText("/"+list.get(i).num+mProduct.unit+"起");
                    }
                    if(i==4){
                        mLadderLayout5.setVisibility(View.VISIBLE);
                        mPrice5.setText(priceFormat.format(list.get(i).price) + " 元");
                        mLadder5.setText("/"+list.get(i).num+mProduct.unit+"起");
                    }
                }
            }


            String imageUrl = (mProduct.asset != null ? mProduct.asset.remoteUrl : null);
            mImageUrls.clear();
            if (imageUrl != null) {
                mImageUrls.add(imageUrl);
            }
            // The dot row is hidden when there are no gallery assets, even if a main image exists.
            if(mProduct.assets == null || mProduct.assets.items == null || mProduct.assets.items.size() == 0){
                mAdTipLayout.setVisibility(View.GONE);
            }
            if (mProduct.assets != null && mProduct.assets.items != null && mProduct.assets.items.size() > 0) {
                for (Asset asset : mProduct.assets.items) {
                    if (asset.remoteUrl != null) {
                        mImageUrls.add(asset.remoteUrl);
                    }
                }
            }

            updateImages(mImageUrls);
            // The shop logo falls back to a bundled gray logo when the shop has no logo URL; Glide
            // loads are skipped while detached.
            if (mShop!= null){
                imageUrl = mShop.logoAsset != null ? mShop.logoAsset.remoteUrl : null;
                if(imageUrl != null){
                    if(getContext() != null){
                        Glide.with(getContext()).load(imageUrl).into(ShopImage);
                    }
                }else{
                    if(getContext() != null){
                        Glide.with(getContext()).load(R.drawable.qm_logo_gray).into(ShopImage);
                    }
                }
                ShopName.setText(mShop.name);
                ShopAddress.setText("提货地址："+mShop.address);
            }
        }
    }

    private void updateImages(List<String> imgurls) {//更新轮播图片和指示点
        if(getContext() != null){
            mBannerPager.setUrls(imgurls);

            // Rebuilds one unselected dot per URL with 8 px side padding, then marks the first dot
            // selected to match page 0.
            mAdTipLayout.removeAllViews();
            for (int i = 0; i < imgurls.size(); ++i) {
                ImageView imageView = new ImageView(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(layoutParams);
                imageView.setClickable(false);
                imageView.setFocusableInTouchMode(false);
                imageView.setFocusable(false);
                imageView.setImageResource(R.drawable.ad_tip_normal);
                imageView.setPadding(8, 0, 8, 0);
                mAdTipLayout.addView(imageView);
            }

            if(mAdTipLayout.getChildAt(0) != null) {
                ((ImageView) mAdTipLayout.getChildAt(0)).setImageResource(R.drawable.ad_tip_selected);
            }

            if(mProduct.assets == null || mProduct.assets.items == null || mProduct.assets.items.size() == 0){
                mAdTipLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only writes the text; the field's watcher does the clamping, the count update and the price
     * refresh.
     */
    private void updateView(int num) {
        mNumEt.setText("" + num);
    }



    /**
     * Each id is checked in turn without else, so a tap runs only the branch whose id matches; the
     * early return in the remove branch ends the handler.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            TransitionHelper.with(this).pop();
        }

        //当点击立即购买界面时是从根部弹出一个面板
        if (v.getId() ==R.id.action_buy){
            mPayView.setVisibility(View.VISIBLE);
        }

        //商品数量增加
        if(v.getId() == mAddBtn.getId() && mProduct != null){
            CurrentProductNum ++;
            if(CurrentProductNum > mProduct.num){
                if(getActivity() != null){
                    Toast.makeText(getActivity(), "数量不能大于商品库存", Toast.LENGTH_LONG).show();
                }
                CurrentProductNum = mProduct.num;
            }
            updateView(CurrentProductNum);
        }

        //商品数量减少
        if(v.getId() == mRemoveBtn.getId()){
            // This button never takes the count below 1; at 1 the tap is ignored.
            if(CurrentProductNum <= 1)
                return;
            else CurrentProductNum --;
            updateView(CurrentProductNum);
        }

        //选择支付宝支付
        if (v.getId() == mAliPay.getId()){
            mAliPay.setSelected(true);
            mQmRemainPay.setSelected(false);
            mOrder.payType = "Alipay";
            IsAliPay = true;
        }

        //选择钱墨钱包支付
        if (v.getId() == mQmRemainPay.getId()){
            mAliPay.setSelected(false);
            mQmRemainPay.setSelected(true);
            mOrder.payType = "Remain";
            IsAliPay = false;
        }


        if(v.getId() == R.id.action_pay ){

            // Checks run in order: the product must be loaded, still buyable, and the quantity
            // nonzero.
            if (mProduct == null)
                return;

            if(!mCanBuy && getActivity() != null){
                Toast.makeText(getActivity(), "商品已过有效期，无法购买", Toast.LENGTH_SHORT).show();
                return;
            }

            // A zero count comes from an empty field or from zero stock.
            if(CurrentProductNum == 0){
                if(getActivity() != null) {
                    Toast.makeText(getActivity(), "商品数量不能为0", Toast.LENGTH_LONG).show();
                }
                return;
            }


            // Clearing first keeps the order to a single line item even after an earlier submit.
            mOrder.orderProducts.items.clear();
            // The button stays disabled while the request runs, so a second tap cannot send
            // another order; both callbacks enable it again.
            mActionPay.setEnabled(false);
            OrderProduct op = new OrderProduct();
            op.product = new Product();
            op.product.apiID = mProductID;
            op.num = CurrentProductNum;
            op.productName = mProduct.name;
            mOrder.orderProducts.items.add(op);
            if(IsAliPay) {//当选择支付宝支付时，就从市场页面进入的详情页面创建订单
                AlmezoVolleyClient.with(getContext()).creatOrder(mShop.apiId, mOrder, new AlmezoApiHandler<Order>() {
                    @Override
                    public void onSuccess(int statusCode, Order response) {
                        mActionPay.setEnabled(true);
                        mOrder.remark = response.remark;
                        mPayView.setVisibility(View.GONE);
                        // Resetting to 1 also rewrites the field, which triggers a price refresh
                        // for one unit.
                        CurrentProductNum = 1;
                        updateView(CurrentProductNum);

                        // Only a Create status opens the payment screen with the new order id; any
                        // other status is just logged.
                        if (response.status.equals("Create")) {
                            Intent intent = new Intent("io.almezo.order.pay");
                            intent.putExtra("OrderID", response.apiID);
				            startIntent(intent);
                        }else{
                            Log.e(TAG, "Error Status: " + response.status );
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        mActionPay.setEnabled(true);
                        if(getActivity()!=null)
                            Toast.makeText(getActivity(), "订单生成失败.", Toast.LENGTH_SHORT).show();
                    }
                });
            }

        }
        // Tapping the veil behind the panel closes it without submitting.
        if(v.getId() == R.id.veil){
            mPayView.setVisibility(View.GONE);
        }

        //打电话给商家
        if(v.getId() == mActionContact.getId() && mShop != null){
            // Hands the shop's telephone number to the call screen through the intent extra.
            Intent intent = new Intent("io.almezo.search.call");
            intent.putExtra("Number", mShop.telephone);
            startIntent(intent);
        }
        if(v.getId() == R.id.shop_item){
            if(mShop != null){

            }
        }
        if (v.getId() == R.id.action_enter){
            if(mShop != null){
                // Opens the shop detail by the product's shop id; this button is hidden when the
                // page was opened from within a shop.
                Intent intent = new Intent("io.almezo.search.shop.detail");
                intent.putExtra("ShopID",mShop.apiId);
                startIntent(intent);
            }
        }
    }

    /**
     * Shows a cancelable dialog with no title. An empty content string keeps the layout's own
     * text, and the confirm button dismisses the dialog.
     */
    private void ShowDialog(String content) {
        final AppCompatDialog dlg = new AppCompatDialog(getContext());
        dlg.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.dialog_hint);
        dlg.setCancelable(true);
        View default_btn_confirm = dlg.findViewById(R.id.btn_confirm); //默认确定按钮
        TextView txt=dlg.findViewById(R.id.content);
        if(!content.isEmpty()){
            txt.setText(content);
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        };
        default_btn_confirm.setOnClickListener(listener);
        dlg.show();
    }
}
