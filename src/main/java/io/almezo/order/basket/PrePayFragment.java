/*
 * Drives the checkout screen for the items selected in Basket: it lists them, prices the order and
 * submits it for payment. Creating the view loads the user's member discount and coin balance,
 * then the system settings and full-down tiers. Each resume re-reads the chosen red packet,
 * product ticket and address and refetches coins, and an address lookup leads to a fare request.
 * These callbacks lead back to DoCalculate, which prices from the basket sum, the best full-down
 * tier, the member discount and the summed fares, and stores the result in mFinalBd for the coin
 * toggle. Pay builds an Order from the selected shops and products and sends it, then either
 * finishes a zero-price order by clearing those products from the basket or opens the Alipay or
 * WeChat Pay screen.
 */
package io.almezo.order.basket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.umeng.analytics.MobclickAgent;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.Basket;
import io.almezo.common.ItemClickListener;
import io.almezo.common.util.ToastUtil;
import io.almezo.models.Address;
import io.almezo.models.Fare;
import io.almezo.models.FareList;
import io.almezo.models.FullDown;
import io.almezo.models.FullDownList;
import io.almezo.models.NewOrderProduct;
import io.almezo.models.Order;
import io.almezo.models.OrderShop;
import io.almezo.models.Product;
import io.almezo.models.ProductSku;
import io.almezo.models.ProductTicket;
import io.almezo.models.RedPacket;
import io.almezo.models.Result;
import io.almezo.models.Shop;
import io.almezo.models.SysSet;
import io.almezo.models.User;
import io.almezo.order.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own click listener for every tappable view; onClick tests the view against each
 * field in turn instead of switching on one ID.
 */
public class PrePayFragment extends BaseFragment implements ItemClickListener, View.OnClickListener {
    public static final String TAG = "PrePayFragment";
    /**
     * onCreate reads the flag back under the same IsBasket key; true builds the list and the order
     * from Basket's selected shops and products, false leaves the listed rows and the order's shop
     * entries empty.
     */
    public static PrePayFragment newInstance(boolean isBasket) {
        PrePayFragment fragmeng = new PrePayFragment();
        Bundle args = new Bundle();
        args.putBoolean("IsBasket", isBasket);
        if(isBasket){
            Log.e(TAG, "true");
        }else {
            Log.e(TAG, "false");
        }
        fragmeng.setArguments(args);
        return fragmeng;
    }

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private PrePayAdapter mAdapter;
    /**
     * Null until the address button is tapped; it then holds at most the current address ID and
     * goes to the address screen, and upDateAddress reads its first entry on the next resume.
     */
    private ArrayList<String> addressList;
    private Address mMyAddress;
    /**
     * Only isSend gets an initializer; isBasket and isUseJf start false, and isUseJf follows the
     * coin toggle and is copied into each Order sent.
     */
    private boolean isBasket, isUseJf,isSend = true;
    public View mHaveAddress, mHaveNoAddress;
    private View mPayBtn, mProductTicketBtn, mAddressBtn, mRedPacketBtn, mActionRecharge, mDiscountLayout, mFullDownLayout;
    public TextView mPhone;
    private TextView mReceiver, mAddress, mSumPrice, mTotalPriceTv, mFinalPriceTv,
            mDiscountContentTv, mFullDownContentTv, mDiscountNumTv, mRedPacketNumTv, mRedPacketCountTv, mFullDownNumTv,
            mProductTicketCountTv, mProductTicketNumTv, mProductTicketNameTv;
    private ArrayList<Object> mList = new ArrayList<>();
    /**
     * mPrice is a working value: the basket sum at the start of DoCalculate and the final payable,
     * fare included, at its end. mTotalPrice is the undiscounted goods sum, set only in getData,
     * and is also the Price handed to the red packet picker.
     */
    private double mPrice,mTotalPrice;
    private RedPacket mRedPacket;
    private String mRedPacketJson = "";
    private ArrayList<String> mRedPacketJsonList = new ArrayList<>();
    // 产品券
    private ProductTicket mProductTicket;
    private String mProductTicketJson = "";
    private ArrayList<String> mProductTicketJsonList=new ArrayList<>();
    private TextView mTotalJfTv,mJfTv,mJfMoneyTv;
    /**
     * Sum of the positive fares from the last fare response; added to both the total line and the
     * final price.
     */
    private double mFareSumPrice;
    /**
     * One decimal place for every yuan amount shown.
     */
    DecimalFormat df = new DecimalFormat("##0.0");
    /**
     * Mirrors the system setting; while it is false the tier list is never loaded, so no full-down
     * applies.
     */
    private boolean mIsOpenFullDown=true;
    private SharedPreferences sp;
    private ArrayList<FullDown> mFullDownList=new ArrayList<>();
    /**
     * Tier chosen by DoCalculate, or null when the price is below every threshold.
     */
    private FullDown mFulldown;
    /**
     * Fraction of the price the member pays, such as 0.95; the discount taken off is one minus
     * this, times the base price.
     */
    private double mVipDiscount;
    private int mUserClass;
    /**
     * Coin balance and its yuan value as the server reports them; getJf compares a new balance
     * with mJf to skip work when nothing changed.
     */
    private int mJf;
    private double mJfMoney;
    private View mJfLayout,mDiscountAndFulldownLayout;
    /**
     * Payable after full-down, member discount and fare but before coins; seeded in getData so the
     * coin toggle never reads null.
     */
    private BigDecimal mFinalBd;
    private ToggleButton mToggleBtn;
    private View mAliPayView,mWXPayView;
    /**
     * 0 selects Alipay and 1 WeChat Pay; persisted under PayType in the QM preferences.
     */
    private int mPayType;
    /**
     * Holds the single WeChat result receiver, so a later payment attempt can unregister the
     * earlier one first.
     */
    private BroadcastReceiver mBroadcastReceiver;
    private boolean mUsable=true,mProductTicketUsable=true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isBasket = this.getArguments().getBoolean("IsBasket");
        mList.clear();
        // The adapter is built once over mList; later code refills mList in place and calls
        // initViewType and notifyDataSetChanged instead of making a new adapter.
        mAdapter = new PrePayAdapter(this, mList,isBasket);
        mAdapter.setItemClickListener(this);
        // Only the PayType entry of these preferences is read or written here.
        sp = getActivity().getSharedPreferences("QM", Context.MODE_PRIVATE);


    }


    @Override
    public String getTitle() {
        return "结算";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_prepay, container, false);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView = view.findViewById(R.id.basket_list);
        mPayBtn = view.findViewById(R.id.pay_btn);
        mHaveAddress = view.findViewById(R.id.prepay_have_address);
        mHaveNoAddress = view.findViewById(R.id.prepay_haveno_address);
        mReceiver = view.findViewById(R.id.receiver_txt);
        mPhone = view.findViewById(R.id.phone_txt);
        mAddress = view.findViewById(R.id.address_txt);
        mTotalJfTv = view.findViewById(R.id.total_jf_tv);
        mSumPrice = view.findViewById(R.id.sum_price);
        //优惠金额
        mDiscountAndFulldownLayout=view.findViewById(R.id.discont_and_fulldown_layout);
        mTotalPriceTv = view.findViewById(R.id.total_price_tv);
        mFinalPriceTv = view.findViewById(R.id.final_price_tv);
        mDiscountContentTv = view.findViewById(R.id.discont_content_tv);
        mDiscountNumTv = view.findViewById(R.id.discont_num_tv);
        mFullDownContentTv = view.findViewById(R.id.full_down_content_tv);
        mFullDownNumTv = view.findViewById(R.id.down_num_tv);
        mFullDownLayout=view.findViewById(R.id.full_down_layout);
        mDiscountLayout = view.findViewById(R.id.discont_layout);

        mActionRecharge = view.findViewById(R.id.action_recharge);
        //红包券
        mRedPacketBtn=view.findViewById(R.id.red_packet_layout);
        mRedPacketCountTv = view.findViewById(R.id.can_use_count);
        mRedPacketNumTv = view.findViewById(R.id.red_packet_num_tv);
        //产品券
        mProductTicketBtn=view.findViewById(R.id.product_ticket_layout);
        mProductTicketCountTv = view.findViewById(R.id.product_ticket_use_count);
        mProductTicketNumTv = view.findViewById(R.id.product_ticket_num_tv);
        mProductTicketNameTv= view.findViewById(R.id.product_ticket_name);
        mAddressBtn = view.findViewById(R.id.address_btn);
        mAliPayView=view.findViewById(R.id.pay_type_alipay);
        mWXPayView=view.findViewById(R.id.pay_type_wx);
        mToggleBtn = view.findViewById(R.id.toggle_bt);
        mJfLayout=view.findViewById(R.id.jf_layout);
        mJfTv = view.findViewById(R.id.jf_tv);
        mJfMoneyTv = view.findViewById(R.id.jf_money_tv);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        initListener();
        // Any stored value other than 1, including the default 0, shows Alipay as selected.
        mPayType=sp.getInt("PayType",0);
        if (mPayType==1){
            mAliPayView.setSelected(false);
            mWXPayView.setSelected(true);
        }else {
            mAliPayView.setSelected(true);
            mWXPayView.setSelected(false);
        }
        // getData starts the user and settings requests; their callbacks, not this call, run the
        // price calculation.
        getData();
        return view;
    }

    private void initListener() {
        mRedPacketBtn.setOnClickListener(this);
        mProductTicketBtn.setOnClickListener(this);
        mActionRecharge.setOnClickListener(this);
        // Recomputes only the payable label from the cached mFinalBd; it does not rerun
        // DoCalculate, so the breakdown lines stay unchanged.
        mToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isUseJf=isChecked;
                // Coins are capped at the amount due: with 25.0 due and 10.0 of coin value the
                // label shows 15.0元, and with 8.0 due it shows 0.0元.
                double finalPrice = mFinalBd.doubleValue();
                //优惠后价格
                if (finalPrice > 0) {
                    if (isChecked) {
                        if (finalPrice < mJfMoney) {
                            mSumPrice.setText(df.format(0) + "元");
                            return;
                        } else {
                            finalPrice = finalPrice - mJfMoney;
                        }
                    }
                    mSumPrice.setText(df.format(finalPrice) + "元");
                } else {//原价
                    // When mFinalBd is zero or less, the undiscounted basket sum becomes the base
                    // for the same coin deduction.
                    String sumPrice=isBasket ? Basket.getAllSelectedSumPrice() : "";
                    double price =Double.parseDouble(sumPrice);
                    if (isChecked) {
                        if (price < mJfMoney) {
                            mSumPrice.setText(df.format(0) + "元");
                            return;
                        } else {
                            price = price - mJfMoney;
                        }
                    }
                    mSumPrice.setText(df.format(price) + "元");
                }
            }
        });
        mPayBtn.setOnClickListener(this);
        mAddressBtn.setOnClickListener(this);
        mAliPayView.setOnClickListener(this);
        mWXPayView.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pay button is disabled while an order is submitted; coming back to this screen
        // enables it again.
        if(mPayBtn!=null) {
            mPayBtn.setEnabled(true);
        }
        // The red packet and product ticket pickers write their choice (one JSON entry, or none)
        // into the lists this screen passed them; it is read back here when they pop.
        mRedPacketJson = mRedPacketJsonList.size() > 0 ? mRedPacketJsonList.get(0) : "";
        mRedPacket = mRedPacketJson.isEmpty() ? null : new Gson().fromJson(mRedPacketJson, RedPacket.class);
        mRedPacketNumTv.setText(mRedPacket == null ? "" : mRedPacket.name);
        mProductTicketJson = mProductTicketJsonList.size() > 0 ? mProductTicketJsonList.get(0) : "";
        mProductTicket = mProductTicketJson.isEmpty() ? null : new Gson().fromJson(mProductTicketJson, ProductTicket.class);
        mProductTicketNameTv.setText(mProductTicket == null ? "" : mProductTicket.productName);
        // All three run on every resume; DoCalculate here uses whatever tiers, discount and fare
        // have arrived so far, and the async callbacks recalculate once their data lands.
        getJf();
        upDateAddress();
        DoCalculate();
    }

    /**
     * Rebuilds every price label from scratch, starting again from Basket's sum each time, so
     * repeated calls do not stack discounts: sum, minus the chosen full-down, minus the member
     * discount, plus fares, then the coin offer and the payable amount.
     */
    private void DoCalculate() {
        mPrice=Double.parseDouble(Basket.getAllSelectedSumPrice());
        // The total line is goods plus fare before any discount.
        mTotalPriceTv.setText(df.format(mPrice+mFareSumPrice) + "元");
        DecimalFormat format=new DecimalFormat("#0.0");
        /**判断全减*/
        for (int i = 0; i < mFullDownList.size(); i++) {
            // Picks the last tier the price reaches, which works only if tiers are ordered by
            // ascending threshold. With tiers (100, 10) and (200, 30): 150 stops at i=1 and takes
            // (100, 10), 250 runs to the end and takes (200, 30), 50 stops at i=0 and takes none.
            // An empty list leaves mFulldown as it was.
            FullDown fullDown =mFullDownList.get(i);
            if (!(mPrice - fullDown.full < 0)) {
                if (i== mFullDownList.size()-1){
                    mFulldown =mFullDownList.get(i);
                }
            } else {
                if (i==0) {
                    mFulldown =null;
                }else {
                    mFulldown =mFullDownList.get(i-1);
                }
                break;
            }
        }
        //计算会员折扣的金额
        double huiYuanZheKou = ((int)((1- mVipDiscount)*mTotalPrice*10))/10.0;
        /**计算全减*/
        if (mFulldown !=null) {
            // With a tier the member discount is recomputed on the reduced price: 150 with tier
            // (100, 10) becomes 140, and a discount factor of 0.75 then takes 0.25 × 140 = 35.0
            // off.
            mPrice =mPrice - mFulldown.down;
            mDiscountAndFulldownLayout.setVisibility(View.VISIBLE);
            mFullDownLayout.setVisibility(View.VISIBLE);
            mFullDownContentTv.setText("实付满"+ mFulldown.full+"减"+ mFulldown.down+"元");
                mFullDownNumTv.setText("-"+ mFulldown.down+"元");
            //计算全减后的会员折扣金额
            huiYuanZheKou = ((int)((1- mVipDiscount)*mPrice*10))/10.0;
        }else {
            mFullDownLayout.setVisibility(View.GONE);
        }
        // The discount is truncated, not rounded, to one decimal: factor 0.95 on 123.4 gives 6.17,
        // so 6.1 is taken off. The member line shows only for a positive amount, so a factor of 1
        // hides it.
        if(huiYuanZheKou>0) {
            if ( mFulldown !=null) {
                mDiscountContentTv.setText("V"+ mUserClass+"会员折扣(满减后)");
            }else {
                mDiscountContentTv.setText("V"+ mUserClass+"会员折扣");
            }
            mPrice =mPrice -huiYuanZheKou;
            mDiscountNumTv.setText("-" +huiYuanZheKou+ "元");
            mDiscountLayout.setVisibility(View.VISIBLE);
        }else {
            mDiscountLayout.setVisibility(View.GONE);
        }
        // This can only show the coin row, and only while no red packet or product ticket is
        // chosen; hiding it is done in getData.
        if (mProductTicket==null&&mRedPacket==null&&mJf>0){
            mJfLayout.setVisibility(View.VISIBLE);
        }
        //最终价格
        mPrice += mFareSumPrice;
        // Fare is added after the full-down and member discount, so neither counts shipping. new
        // BigDecimal(double) keeps the exact binary value; only the formatter rounds it to one
        // decimal.
        mFinalBd =new BigDecimal(mPrice);
        mFinalPriceTv.setText(df.format(mFinalBd)+"元");
        // When the amount due is below the coin value, the offer is limited to the amount due at
        // ten coins per yuan: 3.5 due with 10.0 available reads 35.0 coins and 3.5元.
        if (mFinalBd.doubleValue()<mJfMoney){
            mJfTv.setText("可使用"+format.format(mFinalBd.doubleValue()*10)+"阡陌币抵扣");
            mJfMoneyTv.setText(format.format(mFinalBd.doubleValue())+"元");
        }else {
            mJfTv.setText("可使用"+mJf+"阡陌币抵扣");
            mJfMoneyTv.setText(format.format(mJfMoney)+"元");
        }
        // Same capped deduction as the toggle listener, applied to the freshly computed mFinalBd.
        if (mToggleBtn.isChecked()){
            if (mFinalBd.doubleValue()<mJfMoney){
                mSumPrice.setText(df.format(0) + "元");
            }else {
                mSumPrice.setText(df.format(mFinalBd.doubleValue()-mJfMoney) + "元");
            }
        }else {
            mSumPrice.setText(df.format(mFinalBd.doubleValue()) + "元");
        }

    }

    /**
     * Loads the full-down switch and, when it is on, the tier list; both paths end in DoCalculate.
     * A null settings object or any failure leaves the prices as last computed.
     */
    private void getSysSet() {
        AlmezoVolleyClient.with(this).getSysSet(new AlmezoApiHandler<SysSet>() {
            @Override
            public void onSuccess(int statusCode, SysSet sysSet) {
                if (sysSet!=null) {
                    mIsOpenFullDown = sysSet.isOpenFullDown;
                    if (mIsOpenFullDown){
                        AlmezoVolleyClient.with(getContext()).getFullDownList(new AlmezoApiHandler<FullDownList>() {
                            @Override
                            public void onSuccess(int statusCode, FullDownList fullDownList) {
                                // A response without items keeps the current tiers but still
                                // recalculates.
                                if (fullDownList.items!=null){
                                    // Tiers replace the earlier ones, so a reload does not repeat them.
                                    mFullDownList.clear();
                                    mFullDownList.addAll(fullDownList.items);
                                }
                                DoCalculate();
                            }

                            @Override
                            public void onFailure(int statusCode, String responseBody) {

                            }
                        });
                    }else {
                        //关闭了全减功能
                        DoCalculate();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String responseBody) {

            }
        });
    }

    /**
     * Builds an Order from mMyAddress and the selected basket items and asks the server for each
     * shop's fare. mMyAddress must already be set, which both address callbacks do just before
     * calling this. Only the coin flag and payment type are attached, not the red packet or
     * product ticket.
     */
    private void getFareByAddress() {
        final Order order = new Order();
        order.isUseJf=isUseJf;
        Address adr = new Address();
        adr.apiID = mMyAddress.apiID;
        order.userAddress = adr;
        order.receiver = mMyAddress.receiver;
        order.telephone = mMyAddress.telephone;
        order.address = mMyAddress.address;
        // A pay type other than 0 or 1 leaves order.payType unset.
        if (mPayType==0){
            Log.e("mPayType",""+mPayType);
            order.payType = AppState.PAY_TYPE_ALIPAY;
        }else if(mPayType==1){
            Log.e("mPayType",""+mPayType);
            order.payType = AppState.PAY_TYPE_WEIXIN;
        }
        // onClick repeats this shop and product assembly for the real order, so the two stay in
        // step only if edited together.
        if (isBasket) {
            ArrayList<Shop> shops = Basket.getSelectedShops();
            for (int i = 0; i < shops.size(); i++) {
                Shop shop = shops.get(i);
                OrderShop orderShop = new OrderShop();
                orderShop.shop = new Shop();
                orderShop.shop.apiId = shop.apiId;
                orderShop.remark = shop.remark;
                ArrayList<Product> products = Basket.getProductsByShopID(shop.apiId);
                // A selected shop with no products aborts with a toast and no fare request, so
                // fares and totals keep their previous values.
                if (products == null || products.size() <= 0) {
                    ToastUtil.toast(getContext(), "数据异常，请尝试重新生成订单");
                    return;
                }

                for (int j = 0; j < products.size(); j++) {
                    Product product = products.get(j);
                    // Only products that are both selected and in a true state are included, sent
                    // under OriginalID; shops left with no products are dropped from the order.
                    if (product.state && product.isSelect) {
                        NewOrderProduct orderProduct = new NewOrderProduct();
                        orderProduct.product = new Product();
                        orderProduct.product.apiID = product.OriginalID;
                        orderProduct.productName = product.name;
                        orderProduct.num = Basket.getCount(product);
                        orderProduct.sku = new ProductSku();
                        orderProduct.sku.apiID = product.sku.apiID;
                        orderShop.orderProducts.items.add(orderProduct);
                    }
                }
                if (orderShop.orderProducts.items.size() > 0) {
                    order.orders.items.add(orderShop);
                }
            }
        }
        AlmezoVolleyClient.with(getContext()).getFareByAddress(order, new AlmezoApiHandler<FareList>() {
            @Override
            public void onSuccess(int statusCode, FareList fares) {
                ArrayList<Shop> shops = Basket.getSelectedShops();
                // The sum is reset first, so a repeated response replaces rather than adds; fares
                // of zero or less stay out of the sum but are still copied to their shop.
                mFareSumPrice = 0;
                for (Fare fare : fares.items) {
                    if (fare.fare > 0) {
                        mFareSumPrice+= fare.fare;
                    }
                    // Each fare's apiID is matched against the shop apiId to store that shop's
                    // fare on the Shop object before the list is rebuilt.
                    for (Shop shop : shops) {
                        if (shop.apiId.equals(fare.apiID)) {
                            shop.fare = fare.fare;
                            break;
                        }
                    }
                }
                // The list is rebuilt after the shop fares are stored, with initViewType called
                // before notifyDataSetChanged as in getData.
                mList.clear();
                if (isBasket) {
                    mList.addAll(Basket.getAllSelectedList());
                    mAdapter.initViewType();
                    mAdapter.notifyDataSetChanged();
                }
                DoCalculate();
            }

            @Override
            public void onFailure(int statusCode, String responseBody) {

            }
        });
    }
    /**
     * Refreshes the coin balance on each resume; it acts only when the balance is positive and
     * differs from mJf, so an unchanged balance triggers no recalculation.
     */
    private void getJf() {
        AlmezoVolleyClient.with(getContext()).getUserFull(new AlmezoApiHandler<User>() {
            @Override
            public void onSuccess(int statusCode, User obj) {
                if (obj.jf>0&&obj.jf!=mJf) {
                    mJf=obj.jf;
                    mJfMoney=obj.jfMoney;
                    // mPrice here is the payable from the last DoCalculate; these labels are
                    // provisional, and DoCalculate rewrites them from mFinalBd right after.
                    if (mPrice< mJfMoney){//余额大于支付金额余额
                        DecimalFormat format=new DecimalFormat("#0.0");
                        mJfTv.setText("可使用"+format.format(mPrice*10)+"阡陌币抵扣");
                        mJfMoneyTv.setText(format.format(mPrice)+"元");
                    }else {
                        mJfTv.setText("可使用"+ obj.jf+"阡陌币抵扣");
                        mJfMoneyTv.setText(obj.jfMoney+"元");
                    }
                    mTotalJfTv.setText("(余"+ obj.jf+")");
                    mJfLayout.setVisibility(View.VISIBLE);
                    DoCalculate();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseBody) {
            }
        });
    }

    /**
     * Seeds the price fields from the basket sum before any request, fills the list, and fetches
     * the user's discount, class and coins. Its success callback continues to getSysSet in both
     * branches, which is what leads to the first full calculation.
     */
    private void getData() {
        String sumPrice=Basket.getAllSelectedSumPrice();
        mPrice=Double.parseDouble(sumPrice);
        // Set only here, so it stays the undiscounted goods sum for the whole visit.
        mTotalPrice=Double.parseDouble(sumPrice);
        // Seeded now so the coin toggle has a value before the first DoCalculate.
        mFinalBd=new BigDecimal(mPrice);
        AlmezoVolleyClient.with(getContext()).getUserFull(new AlmezoApiHandler<User>() {
            @Override
            public void onSuccess(int statusCode, User obj) {
                mVipDiscount=obj.discount;
                mUserClass=obj.userClass;
                if (obj.jf>0) {
                    mJf=obj.jf;
                    mJfMoney=obj.jfMoney;
                    if (mPrice< mJfMoney){//余额大于支付金额余额
                        DecimalFormat format=new DecimalFormat("#0.0");
                        mJfTv.setText("可使用"+format.format(mPrice*10)+"阡陌币抵扣");
                        mJfMoneyTv.setText(format.format(mPrice)+"元");
                    }else {
                        mJfTv.setText("可使用"+ obj.jf+"阡陌币抵扣");
                        mJfMoneyTv.setText(obj.jfMoney+"元");
                    }
                    mTotalJfTv.setText("(余"+ obj.jf+")");
                    getSysSet();
                }else {
                    getSysSet();
                    // With no coins the row is hidden; DoCalculate shows it again only once mJf
                    // turns positive, which happens through getJf.
                    mJfLayout.setVisibility(View.GONE);

                }
            }

            @Override
            public void onFailure(int statusCode, String responseBody) {

            }
        });
        // Runs at once, without waiting for the user request above.
        mList.clear();
        if (isBasket) {
            mList.addAll(Basket.getAllSelectedList());
        }
        mAdapter.initViewType();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the first ID in addressList after the address screen, or the default address when the
     * list was never created or came back empty. Either path sets mMyAddress and requests fares.
     */
    private void upDateAddress() {
        if (addressList != null) {
            if (addressList.size() == 0) {
                getDefaultAddress();
                return;
            }
            final String apiID = addressList.get(0);
            AlmezoVolleyClient.with(getContext()).getAddressByID(apiID, new AlmezoApiHandler<Address>() {
                @Override
                public void onSuccess(int statusCode, Address obj) {
                    Address address = obj;
                    // mMyAddress is set and fares requested before the fields are checked, so an
                    // address missing a receiver, phone or text still drives the fare while the
                    // screen shows the no-address panel.
                    mMyAddress=address;
                    getFareByAddress();
                    if (address.receiver != null && address.telephone != null && address.address != null) {

                        mHaveAddress.setVisibility(View.VISIBLE);
                        mHaveNoAddress.setVisibility(View.GONE);
                        if (address.receiver != null) {
                            mReceiver.setText("联系人：" + address.receiver);
                        }
                        if (address.telephone != null) {
                            mPhone.setText("" + address.telephone);
                        }
                        if (address.address != null) {
                            mAddress.setText("收货地址：" + address.address);
                        }
                    } else {
                        mHaveAddress.setVisibility(View.GONE);
                        mHaveNoAddress.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(int statusCode, String responseBody) {

                }
            });
        } else {
            getDefaultAddress();
        }
    }

    /**
     * Same handling as the lookup by ID, used when no address has been picked on this screen.
     */
    private void getDefaultAddress() {
        AlmezoVolleyClient.with(getContext()).getDefaultAddress(new AlmezoApiHandler<Address>() {
            @Override
            public void onSuccess(int statusCode, Address obj) {
                Address address = obj;
                mMyAddress = obj;
                getFareByAddress();
                if (address.receiver != null && address.telephone != null && address.address != null) {
                    mHaveAddress.setVisibility(View.VISIBLE);
                    mHaveNoAddress.setVisibility(View.GONE);
                    if (address.receiver != null) {
                        mReceiver.setText("联系人：" + address.receiver);
                    }
                    if (address.telephone != null) {
                        mPhone.setText("" + address.telephone);
                    }
                    if (address.address != null) {
                        mAddress.setText("收货地址：" + address.address);
                    }
                } else {
                    mHaveAddress.setVisibility(View.GONE);
                    mHaveNoAddress.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onFailure(int statusCode, String responseBody) {

            }
        });
    }

    /**
     * Row taps need no action on this screen.
     */
    @Override
    public void onItemClick(View view, int position) {
    }
    /**
     * 通知刷新标签栏
     */
    private void updateTabbar() {
        Intent tabbarIntent = new Intent("io.almezo.order.update");
        startIntent(tabbarIntent);
    }
    /**
     * The branches are separate ifs, not else-ifs; payment views are matched by reference and the
     * pay and address buttons by ID.
     */
    @Override
    public void onClick(View view) {
        if (view==mAliPayView){
            // Tapping the method already chosen does nothing; otherwise the choice is saved with
            // commit, which writes synchronously, and the two views swap their selected state.
            if (mPayType==0){
                return;
            }else {
                mPayType=0;
                SharedPreferences.Editor payTypeEditor=sp.edit();
                payTypeEditor.putInt("PayType",mPayType);
                payTypeEditor.commit();
                mAliPayView.setSelected(true);
                mWXPayView.setSelected(false);
            }
        }
        if (view==mWXPayView){
            if (mPayType==1){
                return;
            }else {
                mPayType=1;
                SharedPreferences.Editor payTypeEditor=sp.edit();
                payTypeEditor.putInt("PayType",mPayType);
                payTypeEditor.commit();
                mWXPayView.setSelected(true);
                mAliPayView.setSelected(false);
            }
        }
        // Pay needs an address with a server ID. The button is disabled at once so repeated taps
        // cannot send a second order; a failure callback or onResume enables it again.
        if (view.getId() == mPayBtn.getId()) {
            if (mMyAddress == null || mMyAddress.apiID == null) {
                ToastUtil.toast(getContext(), "请先选择地址");
                return;
            }
            mPayBtn.setEnabled(false);
            // The analytics event records the amount cast to int, so 59.9 is reported as 59.
            double value=isBasket ? Double.parseDouble(Basket.getAllSelectedSumPrice()) : Basket.getSum();
            HashMap<String, String> hashMap = new HashMap<String, String>();
            MobclickAgent.onEventValue(getContext(), "zfje", hashMap, (int) value);
            final Order order = new Order();
            order.isUseJf=isUseJf;
            Address adr = new Address();
            adr.apiID = mMyAddress.apiID;
            order.userAddress = adr;
            order.receiver = mMyAddress.receiver;
            order.telephone = mMyAddress.telephone;
            order.address = mMyAddress.address;
            // The red packet and product ticket are sent by apiID only.
            if (mRedPacket!=null){
                RedPacket redPacket=new RedPacket();
                redPacket.apiID=mRedPacket.apiID;
                order.redBag=redPacket;
            }
            if (mProductTicket!=null){
                ProductTicket productTicket=new ProductTicket();
                productTicket.apiID=mProductTicket.apiID;
                order.productTicket=productTicket;
            }
            if (mPayType==0){
                Log.e("mPayType",""+mPayType);
                order.payType = AppState.PAY_TYPE_ALIPAY;
            }else if(mPayType==1){
                Log.e("mPayType",""+mPayType);
                order.payType = AppState.PAY_TYPE_WEIXIN;
            }
            if (isBasket) {
                ArrayList<Shop> shops = Basket.getSelectedShops();
                for (int i = 0; i < shops.size(); i++) {
                    Shop shop = shops.get(i);
                    OrderShop orderShop = new OrderShop();
                    orderShop.shop = new Shop();
                    orderShop.shop.apiId = shop.apiId;
                    orderShop.remark = shop.remark;
                    ArrayList<Product> products = Basket.getProductsByShopID(shop.apiId);
                    // Returning here leaves the pay button disabled until the next onResume.
                    if (products == null || products.size() <= 0) {
                        ToastUtil.toast(getContext(), "数据异常，请尝试重新生成订单");
                        return;
                    }

                    for (int j = 0; j < products.size(); j++) {
                        Product product = products.get(j);
                        if (product.state && product.isSelect) {
                            NewOrderProduct orderProduct = new NewOrderProduct();
                            orderProduct.product = new Product();
                            orderProduct.product.apiID = product.OriginalID;
                            orderProduct.productName = product.name;
                            orderProduct.num = Basket.getCount(product);
                            orderProduct.sku = new ProductSku();
                            orderProduct.sku.apiID = product.sku.apiID;
                            orderShop.orderProducts.items.add(orderProduct);
                        }
                    }
                    if (orderShop.orderProducts.items.size() > 0) {
                        order.orders.items.add(orderShop);
                    }
                }
            }
            mPayBtn.setEnabled(false);
            Log.e("payload",""+order.payType);
            AlmezoVolleyClient.with(getContext()).creatMarketOrder(order, new AlmezoApiHandler<Order>() {
                @Override
                public void onSuccess(int statusCode, Order orderCallBack) {
                    // The new order ID is kept in AppState for the success screen and the WeChat
                    // receiver; onDestroy clears it.
                    AppState.OrderID=orderCallBack.apiID;
                    // A price of zero or less leaves nothing to pay, so the success screen opens
                    // directly and no payment screen is shown.
                    if (orderCallBack.price <= 0) {
                        Intent intent = new Intent("io.almezo.order.pay.success");
                        intent.putExtra("isBasket", isBasket);
                        intent.putExtra("OrderID", AppState.OrderID);
                        startIntent(intent);

                        if (isBasket) {

                            // Removes each selected product and deselects its shop. i and k step
                            // back after a removal because the list is fetched from Basket again
                            // on each pass and the next product moves into slot i; this relies on
                            // removeProduct shrinking that same list.
                            int k = Basket.getProducts().size();
                            for (int i = 0; i < k; i++) {

                                Product product = Basket.getProducts().get(i);
                                if (product.isSelect) {
                                    ArrayList<Shop> allShop = Basket.getShops();

                                    for (Shop tempShop : allShop) {
                                        if (product.shop.apiId.equals(tempShop.apiId)) {
                                            tempShop.isSelect = false;
                                            break;
                                        }
                                    }

                                    Basket.removeProduct(product);
                                    k--;
                                    i--;
                                }
                            }

                            updateTabbar();
                        }

                    } else {
                        //0 支付宝支付,1微信支付
                        if (mPayType==0){
                            Intent intent = new Intent("io.almezo.order.Alipay");
                            intent.putExtra("OrderID", orderCallBack.apiID);
                            startIntent(intent);
                        }else if (mPayType==1){
                            // Keeps one receiver registered: the one left from an earlier attempt
                            // is removed first.
                            if (mBroadcastReceiver != null) {
                                getActivity().unregisterReceiver(mBroadcastReceiver);
                            }
                            // Any broadcast with the io.almezo.broadcast action opens the success
                            // screen for the ID in AppState.OrderID; the intent's extras are not
                            // checked.
                            mBroadcastReceiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    final Intent successIntent = new Intent("io.almezo.order.pay.success");
                                    successIntent.putExtra("OrderID", AppState.OrderID);
                                    startIntent(successIntent);
                                }
                            };
                            IntentFilter filter = new IntentFilter("io.almezo.broadcast");
                            // RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from
                            // reaching this receiver.
                            ContextCompat.registerReceiver(getActivity(), mBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
                            Intent intent = new Intent("io.almezo.order.WxPay");
                            intent.putExtra("OrderID", orderCallBack.apiID);
                            startIntent(intent);
                        }

                    }
                }
                @Override
                public void onFailure(int statusCode, String responseBody) {
                    // The button comes back so the user can retry. The body is parsed as a Result,
                    // and the first model-state error is shown only while the fragment still has a
                    // context; a body that fails to parse is only logged.
                    mPayBtn.setEnabled(true);
                    Result message = null;
                    try {
                        message = new Gson().fromJson(responseBody, Result.class);
                    } catch (JsonParseException e) {
                        Log.e(TAG, "order failure body", e);
                    }
                    if (message != null && message.modelState != null && message.modelState.error != null && PrePayFragment.this.getContext() != null) {
                        Toast.makeText(PrePayFragment.this.getContext(), message.modelState.error.get(0).toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        if (view.getId() == mAddressBtn.getId()) {
            final Intent intent = new Intent("io.almezo.order.address");
            // A new list holding the current address ID, if any, goes to the address screen; an
            // empty list on return falls back to the default address.
            addressList = new ArrayList<String>();
            if (mMyAddress != null && mMyAddress.apiID != null) {
                addressList.add(mMyAddress.apiID);
            }
            intent.putStringArrayListExtra("list", addressList);
            startIntent(intent);
        }
        if (view == mActionRecharge) {
            startIntent(new Intent("io.almezo.order.recharge"));
        }
        if (view==mRedPacketBtn){
            Intent intent=new Intent("io.almezo.order.redPacket");
            // The picker gets the list for its choice and the undiscounted goods sum as Price.
            intent.putExtra("RedPacketJsonList",mRedPacketJsonList);
            intent.putExtra("Price",mTotalPrice);
            startIntent(intent);
        }
        if (view==mProductTicketBtn){
            Intent intent=new Intent("io.almezo.order.productTicket");
            intent.putExtra("ProductTicketJsonList",mProductTicketJsonList);
            startIntent(intent);
        }
    }

    @Override
    public void onDestroy() {
        // Clears the order ID shared through AppState when the screen goes away.
        AppState.OrderID = null;
        super.onDestroy();
    }
}
