/*
 * Shows one group-buy product. On each resume it fetches the product by ID and fills in the name,
 * stock, pickup window, prices, an image banner with dot indicators and a shop card, then starts a
 * one-second countdown to the product's expiry. A background Timer computes the remaining-time
 * string and posts an empty Message to myHandler, which writes it on the UI thread and clears
 * mCanBuy once the string reports the end. The quantity lives in CurrentProductNum, which the
 * plus/minus buttons, the EditText watcher and updateView share, and it is clamped to stock.
 * Tapping pay builds a single-item Order from that quantity; when Alipay is selected, it creates
 * the order and opens the pay screen with the returned order ID.
 */
package io.almezo.search.market;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import io.almezo.common.util.QmDateFormatter;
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
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MarketGroupProductDetailFragment extends BaseFragment
        implements View.OnClickListener {
    public static final String TAG = MarketGroupProductDetailFragment.class.getSimpleName();

    /**
     * At least one integer digit and one or two decimals: 3 formats as "3.0", 12.5 as "12.5",
     * 7.456 as "7.46".
     */
    private static DecimalFormat priceFormat = new DecimalFormat("##0.0#");
    /** Views */
    private View mBackAction;
    private BannerPager mImagePager;

    /* name text view */
    private TextView mName;

    /* units text view */
    private TextView mUnits;

    /* price text view */
    private TextView mPrice;

    private TextView mOriginPrice;

    /* product description */
    private TextView mDescription;

    private TextView mRemainTime;

    /* shop text views */
    private TextView ShopName;

    private TextView ShopAddress;

    private TextView mProductNum;

    /* delivery time */
    private TextView mDeliveryTime;

    /* images */
    private ImageView ShopImage;

    /**
     * Null until the first successful getData, so handlers that run before then check it first.
     */
    private Product mProduct;

    private View mBuyButton;

    private View mActionContact;

    /* check group rule */
    private View mGroupRuleBtn;

    /* price layout */
    private View mPayView;

    private LinearLayout mAdTipLayout;

    /* shop container */
    private View ShopContainer;

    /* Alipay */
    private View mAliPay;

    /* number plus button */
    private View mAddBtn;

    /* number minus button */
    private View mRemoveBtn;

    private EditText mNumEt;

    /* almezo pay */
    private View mQmRemainPay;

    private View mBgView;

    private View mEnterButton;

    private TextView mActionPay;

    /* 定时器等 */
    private Timer mTimer;
    private TimerTask mTask;

    private SimpleDateFormat pickupStartFormat;
    private SimpleDateFormat pickupEndFormat;

    /* Data */
    private Shop mShop;
    private String mProductID;
    /**
     * True when opened from inside the shop; bindViews then hides the enter-shop button.
     */
    private boolean mInShop;
    /**
     * Set in getData from the product's state and expiry, and cleared by myHandler when the
     * countdown ends; the pay click refuses to order while it is false.
     */
    private boolean mCanBuy;
    /**
     * Written on the timer thread and read on the main thread inside myHandler.
     */
    private String mRemainTimeStr = "";

    private ArrayList<String> mImageUrls = new ArrayList<>();

    // Current product number
    private int CurrentProductNum = 1 ;

    private boolean IsFirstInfo;

    /**
     * Created once and reused for every pay tap; its item list is cleared before each new order is
     * built.
     */
    private Order mOrder ;

    /**
     * The arguments Bundle is restored when the fragment is recreated, and onCreate reads both
     * keys from it.
     */
    public static MarketGroupProductDetailFragment newInstance(String productID, boolean inShop) {
        MarketGroupProductDetailFragment fragment = new MarketGroupProductDetailFragment();
        Bundle args = new Bundle();
        args.putString("ProductID", productID);
        args.putBoolean("InShop",inShop);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrder = new Order();
        mOrder.useType = "Provider";
        // Requires the fragment to have been created through newInstance, since the IDs come only
        // from its arguments.
        mProductID = getArguments().getString("ProductID");
        mInShop = getArguments().getBoolean("InShop");
        SharedPreferences preferences = getActivity().getSharedPreferences("QM",Context.MODE_PRIVATE);
        // The guide dialog appears only while the stored flag is still true. commit writes false
        // synchronously, so later openings skip the dialog.
        IsFirstInfo = preferences.getBoolean("IsFirstInfoGroupBuyProduct",true);
        if(IsFirstInfo){
            new GroupProductGuideDialog(getContext(),this).show();
            SharedPreferences.Editor sp = preferences.edit();
            IsFirstInfo = false;
            sp.putBoolean("IsFirstInfoGroupBuyProduct",IsFirstInfo);
            sp.commit();
        }
        // The start format gives a date only; the end format gives month-day plus hour and minute.
        pickupStartFormat = new SimpleDateFormat("yyyy-MM-dd");
        pickupEndFormat = new SimpleDateFormat("MM-dd HH:mm");
    }

    @Override
    public boolean shouldShowToolbar() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_group_product_detail, container, false);
        bindViews(rootView);
        attachListeners();
        // Set on the activity's window, so the resize mode stays in effect for that window after
        // this fragment is gone.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return rootView;
    }

    private void bindViews(View rootView) {
    	mPrice = rootView.findViewById(R.id.comm_price);
        mOriginPrice = rootView.findViewById(R.id.origin_price);
    	mName = rootView.findViewById(R.id.comm_name);
        mUnits = rootView.findViewById(R.id.product_units);
    	mDescription = rootView.findViewById(R.id.comm_introduce);
        mRemainTime = rootView.findViewById(R.id.time_remain_tv);
        mImagePager = rootView.findViewById(R.id.banner_pager);
        mAdTipLayout = rootView.findViewById(R.id.banner_tip);
    	mBackAction = rootView.findViewById(R.id.back_btn);
    	ShopName = rootView.findViewById(R.id.shop_name);
    	ShopAddress = rootView.findViewById(R.id.shop_address);
        mProductNum = rootView.findViewById(R.id.product_num);
    	mDeliveryTime = rootView.findViewById(R.id.delivery_time_tv);
    	ShopImage = rootView.findViewById(R.id.shop_image);
    	mEnterButton = rootView.findViewById(R.id.action_enter);
    	ShopContainer = rootView.findViewById(R.id.shop_item);
        mBuyButton = rootView.findViewById(R.id.action_buy);
    	mActionContact = rootView.findViewById(R.id.action_contact);
        mGroupRuleBtn = rootView.findViewById(R.id.group_rule_btn);
        mBgView = rootView.findViewById(R.id.veil);
        mNumEt = rootView.findViewById(R.id.num_et);
        mAddBtn = rootView.findViewById(R.id.action_add);
        mRemoveBtn = rootView.findViewById(R.id.action_remove);
        mAliPay = rootView.findViewById(R.id.pay_type_alipay);
	    mQmRemainPay = rootView.findViewById(R.id.pay_type_qm_remain);
        mPayView = rootView.findViewById(R.id.action_pay_view);
        mActionPay = rootView.findViewById(R.id.action_pay);

        // Alipay starts selected, matching the default value of IsAliPay.
        mAliPay.setSelected(true);
        setupViews();
        if (mInShop) mEnterButton.setVisibility(View.GONE);
        else mEnterButton.setVisibility(View.VISIBLE);
    }
    private void setupViews() {
        mImagePager.setAspectRatio(4, 3);
    }

    private void attachListeners() {
        mBackAction.setOnClickListener(this);
        mGroupRuleBtn.setOnClickListener(this);
        mAddBtn.setOnClickListener(this);
        mRemoveBtn.setOnClickListener(this);
        ShopContainer.setOnClickListener(this);
        mBuyButton.setOnClickListener(this);
        mBgView.setOnClickListener(this);
        mAliPay.setOnClickListener(this);
        mActionPay.setOnClickListener(this);
        mActionContact.setOnClickListener(this);
        mEnterButton.setOnClickListener(this);
        // Keeps the dot row in step with the banner: every dot is reset to normal, then the dot
        // for the selected page is highlighted.
        mImagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //获取点点数量
                int count = mAdTipLayout.getChildCount();
                //循环设置点点为正常的样式
                for(int i=0;i<count;i++){
                    ImageView imageView = (ImageView) mAdTipLayout.getChildAt(i);
                    imageView.setImageResource(R.drawable.ad_tip_normal);
                }
                // The page index wraps onto the dot count; with 3 dots, page 7 highlights dot 1.
                position = position % count;
                //position对应的点点设置成高亮样式
                ImageView imageView = (ImageView) mAdTipLayout.getChildAt(position);
                imageView.setImageResource(R.drawable.ad_tip_selected);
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
                // Edits made before the product loads are ignored, because the stock and price
                // checks below need it.
                if (mProduct == null) return;
                if(!s.toString().equals("")){
                    CurrentProductNum = Integer.parseInt(s.toString());
                    // With stock 5, typing 8 shows the stock toast and replaces the text with "5".
                    // The replace fires afterTextChanged again, and "5" then passes the check. The
                    // toast is skipped when stock is 0.
                    if(CurrentProductNum > mProduct.num){
                        if (mProduct.num != 0 && getActivity() != null)
                            Toast.makeText(getActivity(),"数量不能大于商品库存",Toast.LENGTH_LONG).show();
                        CurrentProductNum = mProduct.num;
                        s.replace(0, s.length(), String.valueOf(CurrentProductNum));
                    }
                }else {
                    // An empty field means quantity 0, which the pay click rejects.
                    CurrentProductNum = 0;
                }
                // The pay label shows the total, for example price 12.5 times 3 gives "37.5元
                // 去支付".
                mActionPay.setText(priceFormat.format(mProduct.price*CurrentProductNum) + "元" + "  去支付");
            }
        });
    }

    /**
     * The daemon Timer and task are created only when null, so repeated getData calls while
     * resumed do not stack countdowns; onPause nulls both so the next resume starts afresh.
     */
    private void initTimer() {
        if (mTimer == null){
            mTimer= new Timer(true);
        }

        if (mTask == null){
            mTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread. getData calls initTimer only after checking that
                    // expireTime is non-null.
                    mRemainTimeStr = new QmDateFormatter().getRemainTimeStr(mProduct.expireTime);
                    // The empty message is only a signal; the text itself passes through
                    // mRemainTimeStr.
                    Message msg = new Message();
                    myHandler.sendMessage(msg);
                }
            };
            // three params: task, delay millisecond, period millisecond
            mTimer.schedule(mTask, 0, 1000);
        }

    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * setText runs on the UI thread.
     */
    private Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mRemainTime.setText(mRemainTimeStr);
            // When the end marker appears, buying is disabled and the label turns grey; this
            // overrides getData's value until the next fetch.
            if (mRemainTimeStr.contains("已结束")){
                mCanBuy = false;
                mRemainTime.setBackgroundColor(Color.parseColor("#aaaaaa"));
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so stock, price and expiry are refreshed after returning from
        // another screen.
        getData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The countdown restarts from getData on the next resume.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mTask = null;
        }
        // Drops countdown messages already queued, so no update arrives after pause.
        myHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Loads the product, sets mCanBuy, caches the shop, pushes the quantity into the field and
     * then fills the remaining views.
     */
    private void getData() {
        AlmezoVolleyClient.with(this).getProduct(mProductID,
		        new AlmezoApiHandler<Product>() {
			        @Override
			        public void onSuccess(int statusCode, Product response) {
				        mProduct = response;
                        // mCanBuy is updated only when an expiry exists; otherwise it keeps its
                        // previous value, which starts as false. Buying requires state true and
                        // the current time before expireTime.
                        if(mProduct.expireTime != null){
                            initTimer();
                            if (mProduct.state && (new Date()).compareTo(mProduct.expireTime) < 0){
                                mCanBuy = true;
                            } else {
                                mCanBuy = false;
                            }
                        }
                        if(mProduct != null){
                            mShop = mProduct.shop;
                            if (getContext() != null)
                                DataStore.from(getContext()).StoreShop(mShop);
                            // Setting the field fires the watcher, which rederives
                            // CurrentProductNum. With zero stock the field shows 0, so pay is
                            // refused. If stock drops from 4 to 2 while the quantity is 3, the
                            // watcher clamps it to 2 and shows the toast.
                            if(mProduct.num != 0){
                                updateView(CurrentProductNum);
                            }else {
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

    /**
     * Fills the static product and shop views from mProduct and mShop; the countdown and quantity
     * are handled elsewhere.
     */
    private void updateViews() {
        String shopUrl = null;
	    if (mProduct != null) {
		    mName.setText(mProduct.name);
            mProductNum.setText("剩余：" + mProduct.num);
            // Three cases: with both delivery and end times, it shows start date to end time. With
            // only a delivery time, it shows that date followed by "after". With neither, it shows
            // a note asking the buyer to contact the shop after ordering.
            if(mProduct.deliveryTime != null){
                if(mProduct.endTime != null){
                    mDeliveryTime.setText("提货：" + pickupStartFormat.format(mProduct.deliveryTime) + " 到 " + pickupEndFormat.format(mProduct.endTime));
                }else {
                    mDeliveryTime.setText("提货时间：" + pickupStartFormat.format(mProduct.deliveryTime) + "之后");
                }
            }else {
                mDeliveryTime.setText("商家未填写，请下单后联系");
            }
            if (!TextUtils.isEmpty(mProduct.unit)) {
                mUnits.setText("/" + mProduct.unit);
                mUnits.setVisibility(View.VISIBLE);
            } else {
                mUnits.setVisibility(View.GONE);
            }
		    if(mProduct.description != null)
		        mDescription.setText(mProduct.description);

            // A positive maxPrice shows a range; otherwise a positive price shows a single value.
            // When both are zero the price text is left as it was.
            if (mProduct.maxPrice > 0)
                mPrice.setText(priceFormat.format(mProduct.price) + " ~ " + priceFormat.format(mProduct.maxPrice) + " 元");
            else if (mProduct.price > 0){
                mPrice.setText(priceFormat.format(mProduct.price) + " 元" );
            }
            if (mProduct.originPrice > 0) {
                mOriginPrice.setText(priceFormat.format(mProduct.originPrice) + " 元" );
                // The strike-through flag is OR'd into the existing paint flags, so the old price
                // is shown crossed out.
                mOriginPrice.setPaintFlags(mOriginPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                mOriginPrice.setText("");
            }
		    // Rebuilt on each refresh: the main asset comes first, then every gallery asset, and
		    // null URLs are skipped.
		    mImageUrls.clear();
		    String imageUrl = null;
		    if (mProduct.asset != null) imageUrl = mProduct.asset.remoteUrl;
		    if (imageUrl != null) mImageUrls.add(imageUrl);
            // The dot row is hidden when there are no gallery assets, even if a main image exists.
            if(mProduct.assets == null || mProduct.assets.items == null || mProduct.assets.items.size() == 0)
                mAdTipLayout.setVisibility(View.GONE);
		    if (mProduct.assets != null && mProduct.assets.items != null && mProduct.assets.items.size() > 0) {
                for (Asset asset : mProduct.assets.items) {
		            if (asset.remoteUrl != null) mImageUrls.add(asset.remoteUrl);
		        }
	        }
		    updateImages(mImageUrls);
		    // Uses the shop logo when it has a URL, and otherwise falls back to the grey logo
		    // drawable.
		    if (mShop != null){
                if(mShop.logoAsset != null){
                    shopUrl = mShop.logoAsset.remoteUrl;
                }
                if (shopUrl != null){
                    if (getContext() != null)
                        Glide.with(getContext()).load(shopUrl).into(ShopImage);
                }else {
                    if (getContext() != null)
                        Glide.with(getContext()).load(R.drawable.qm_logo_gray).into(ShopImage);
                }
                ShopName.setText(mShop.name);
                ShopAddress.setText("提货地址：" + mShop.address);
            }
        }
    }

    /**
     * Gives the banner its URLs and builds one unclickable dot per URL, with 8 px padding on each
     * side; the first dot is highlighted. Nothing is done while detached.
     */
    private void updateImages(List<String> imgurls) {
        if (getContext() != null) {
            mImagePager.setUrls(imgurls);
                mAdTipLayout.removeAllViews();
            for (int i = 0; i < imgurls.size(); i++) {
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                imageView.setClickable(false);
                imageView.setFocusableInTouchMode(false);
                imageView.setFocusable(false);
                imageView.setImageResource(R.drawable.ad_tip_normal);
                //给小圆点之间设置间距
                imageView.setPadding(8,0,8,0);
                //通过addView添加到容器中去
                mAdTipLayout.addView(imageView);
            }
            //默认让第一个小圆点高亮显示
            if(mAdTipLayout.getChildAt(0) != null){
                ImageView imageView = (ImageView) mAdTipLayout.getChildAt(0);
                imageView.setImageResource(R.drawable.ad_tip_selected);
            }
            // Applies the same gallery-empty rule as updateViews, since the dot row has just been
            // rebuilt.
            if(mProduct.assets == null || mProduct.assets.items == null || mProduct.assets.items.size() == 0)
                mAdTipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * setText fires the watcher, which updates CurrentProductNum from the text and may clamp it;
     * the pay label is then written with num.
     */
    private void updateView(int num) {
        mNumEt.setText(num + "");
        mActionPay.setText(priceFormat.format(mProduct.price*num) + "元" + "  去支付");
    }

    @Override
    public void onClick(View v) {
        // Each branch is a separate if that tests the clicked view's ID, so exactly the matching
        // branches run.
        if (v.getId() == R.id.back_btn) {
            TransitionHelper.with(this).pop();
        }
        if(v.getId() == mGroupRuleBtn.getId()){
            // The rules page opens through an implicit intent action, with the page address passed
            // in the Url extra.
            Intent intent = new Intent("io.almezo.search.web");
            intent.putExtra("Url","http://www.groupbuy.example/ptgz.html");
            startIntent(intent);
        }

        if (v.getId() == R.id.action_buy){
            // Shows the quantity and payment panel; tapping the veil hides it again.
            mPayView.setVisibility(View.VISIBLE);
        }

        // With stock 3 and quantity 3, a tap raises the quantity to 4, shows the toast and sets it
        // back to 3.
        if (v.getId() == mAddBtn.getId() && mProduct != null){
            CurrentProductNum++;
            if(CurrentProductNum > mProduct.num){
                if (getActivity() != null) Toast.makeText(getActivity(),"数量不能大于商品库存",Toast.LENGTH_LONG).show();
                CurrentProductNum = mProduct.num;
            }
            updateView(CurrentProductNum);
        }

        if (v.getId() == mRemoveBtn.getId()){
            // The minus button never takes the quantity below 1, although clearing the field can
            // still yield 0.
            if(CurrentProductNum <= 1)
                return;
            CurrentProductNum--;
            updateView(CurrentProductNum);
        }

        // The two payment options are exclusive: each tap sets both selection states, the order's
        // payType and IsAliPay.
        if(v.getId() == mAliPay.getId()){
            mAliPay.setSelected(true);
            mQmRemainPay.setSelected(false);
            mOrder.payType = "Alipay";
            IsAliPay = true;
        }
        if(v.getId() == mQmRemainPay.getId()){
            mAliPay.setSelected(false);
            mQmRemainPay.setSelected(true);
            mOrder.payType = "Remain";
            IsAliPay = false;
        }

        if (v.getId() == R.id.action_pay){
            // The order is placed only when the product is loaded, still buyable and the quantity
            // is nonzero.
            if (mProduct == null) return;
            if (!mCanBuy && getActivity() != null){
                Toast.makeText(getActivity(),"商品已过有效期，无法购买",Toast.LENGTH_SHORT).show();
                return;
            }
            if (CurrentProductNum == 0) {
                if (getActivity() != null) Toast.makeText(getActivity(),"商品数量不能为0",Toast.LENGTH_LONG).show();
                return;
            }
            // Clearing first keeps the reused order at exactly one line item.
            mOrder.orderProducts.items.clear();
            // The button stays disabled until one of the callbacks re-enables it, so repeated taps
            // cannot submit while a request is pending.
            mActionPay.setEnabled(false);
            OrderProduct op = new OrderProduct();
            // The line item references the product only by its API ID, together with the quantity
            // and name.
            op.product = new Product();
            op.product.apiID = mProductID;
            op.num = CurrentProductNum;
            op.productName = mProduct.name;
            mOrder.orderProducts.items.add(op);
            if(IsAliPay){
                // The order is created under the shop that getData stored from the product.
                AlmezoVolleyClient.with(getContext()).creatOrder(mShop.apiId, mOrder,
                        new AlmezoApiHandler<Order>() {
                            @Override
                            public void onSuccess(int statusCode, Order response) {
                                mActionPay.setEnabled(true);
                                // On success it copies back the remark, closes the panel and
                                // resets the quantity to 1.
                                mOrder.remark = response.remark;
                                mPayView.setVisibility(View.GONE);
                                CurrentProductNum = 1;
                                updateView(CurrentProductNum);
                                // Only the "Create" status opens the pay screen with the new order
                                // ID; any other status is logged.
                                if (response.status.equals("Create")){
                                    Intent intent = new Intent("io.almezo.order.pay");
                                    intent.putExtra("OrderID", response.apiID);
                                    startIntent(intent);
                                } else {
                                    Log.e(TAG,"Error Status: " + response.status);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, String response) {
                                mActionPay.setEnabled(true);
                                if (getActivity() != null)Toast.makeText(getActivity(),"订单生成失败.",Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }

        if (v.getId() == R.id.veil){
            mPayView.setVisibility(View.GONE);
        }

        if (v.getId() == mActionContact.getId() && mShop != null){
            // The shop's phone number is handed to a call screen through an implicit intent.
            Intent intent = new Intent("io.almezo.search.call");
            intent.putExtra("Number",mShop.telephone);
            startIntent(intent);
        }

        if (v.getId() == ShopContainer.getId() && mShop != null){
        }

        if (v.getId() == mEnterButton.getId() && mShop != null){
        	// Opens the shop's detail screen using the shop's API ID.
        	Intent intent = new Intent("io.almezo.search.shop.detail");
        	intent.putExtra("ShopID",mShop.apiId);
        	startIntent(intent);
        }
    }

    /**
     * Defaults to true, matching the Alipay option that bindViews preselects.
     */
    private boolean IsAliPay = true;

    /**
     * Shows a cancelable hint dialog without a title; its confirm button dismisses it. An empty
     * NoteStr keeps the layout's own text.
     */
    private void ShowDialog(String NoteStr) {
        final AppCompatDialog QmDialog = new AppCompatDialog(getContext());
        QmDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        QmDialog.setContentView(R.layout.dialog_hint);
        QmDialog.setCancelable(true);
        View confirm = QmDialog.findViewById(R.id.btn_confirm);
        TextView Note = QmDialog.findViewById(R.id.content);
        if (!NoteStr.isEmpty()) Note.setText(NoteStr);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QmDialog.dismiss();
            }
        };
        confirm.setOnClickListener(listener);
        QmDialog.show();
    }


}
