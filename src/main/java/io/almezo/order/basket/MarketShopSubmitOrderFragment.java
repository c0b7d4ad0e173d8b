/*
 * Checkout screen for the shop basket: it lists the basket rows, shows the stored receiver
 * address, the delivery fare and the payable total, and submits the order. Each onResume resets
 * the choice to delivery, reloads the user from DataStore, fetches the fare and refills mList from
 * ShopBasket. The total always follows from ShopBasket.getSum(), the fare and the delivery choice.
 * Row controls change basket counts and recompute the total through updateToolbar. The address
 * dialog saves the receiver on the server and then locally, and the pay button sends an Order
 * built from the user and basket, then opens the pay screen with the returned id.
 */
package io.almezo.order.basket;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.data.DataStore;
import io.almezo.models.Fare;
import io.almezo.models.NewOrderProduct;
import io.almezo.models.Order;
import io.almezo.models.OrderShop;
import io.almezo.models.Product;
import io.almezo.models.Result;
import io.almezo.models.Shop;
import io.almezo.models.ShopBasket;
import io.almezo.models.User;
import io.almezo.order.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 商品订单结算
 */
public class MarketShopSubmitOrderFragment extends BaseFragment implements ItemClickListener,View.OnClickListener{
    public static final String TAG = "SubmitOrderFragment";
    /**
     * mList is handed to the adapter in onCreate and afterwards only cleared and refilled, never
     * reassigned.
     */
    private MarketShopSubmitOrderAdapter mAdapter;
    private ArrayList<Object> mList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private View mPayBtn;
    public View mHaveAddress;
    public View mHaveNoAddress;
    private TextView mReceiver;
    public TextView mPhone;
    private TextView mAddress;
    private ImageView mSendChecbox;
    private ImageView mTakeChecbox;
    private TextView mSendPrice;
    private TextView mFreeFareTv;
    private TextView mSumPrice;
    private TextView mFareNote;
    private View mAddressBtn;
    /**
     * True while the delivery option is selected, where the fare may be added; false for the other
     * option, which never adds the fare. onResume resets it to true, and the pay button copies it
     * into Order.isDelivery.
     */
    private boolean isSend;
    /**
     * Read from DataStore for AppState.Username; null when nothing is stored, which the pay button
     * treats as a missing address.
     */
    private User mUser;
    /**
     * Null until getSysFare succeeds; updateToolbar does nothing while it is null, and the
     * delivery toggle then adds no fare.
     */
    private Fare mFare;
    @Override
    public String getTitle() {
        return "提交订单";
    }
    public static MarketShopSubmitOrderFragment newInstance() {
        MarketShopSubmitOrderFragment fragment = new MarketShopSubmitOrderFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built once per fragment instance with this fragment as its click
        // listener, so it outlives view recreation and is simply reattached in onCreateView.
        mAdapter = new MarketShopSubmitOrderAdapter(this, mList);
        mAdapter.initViewType();
        mAdapter.setItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shop_submit_order, container, false);
        mPayBtn = rootView.findViewById(R.id.pay_btn);
        mHaveAddress = rootView.findViewById(R.id.prepay_have_address);
        mHaveNoAddress = rootView.findViewById(R.id.prepay_haveno_address);
        mReceiver = rootView.findViewById(R.id.receiver_txt);
        mPhone = rootView.findViewById(R.id.phone_txt);
        mAddress = rootView.findViewById(R.id.address_txt);
        mSendChecbox = rootView.findViewById(R.id.qm_send_checbox);
        mTakeChecbox = rootView.findViewById(R.id.i_take_checbox);
        mFreeFareTv = rootView.findViewById(R.id.free_Fare_tv);
        mSendPrice = rootView.findViewById(R.id.qm_send_price);
        mSumPrice = rootView.findViewById(R.id.sum_price);
        mFareNote = rootView.findViewById(R.id.send_price);
        mAddressBtn = rootView.findViewById(R.id.address_btn);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView = rootView.findViewById(R.id.basket_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        initListener();
        return rootView;
    }
    private void initListener() {
        mPayBtn.setOnClickListener(this);
        mAddressBtn.setOnClickListener(this);
        mSendChecbox.setOnClickListener(this);
        mTakeChecbox.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the user, fare and rows whenever the fragment comes
        // back, but it also resets the delivery choice to delivery.
        getData();
    }

    private void getData() {
        // The two icons are set to match isSend, because onClick relies on isSend alone to decide
        // whether a toggle changes anything.
        isSend = true;
        mSendChecbox.setImageResource(R.drawable.icon_selected);
        mTakeChecbox.setImageResource(R.drawable.icon_unselected);
        mUser = DataStore.from(this).GetUser(AppState.Username);
        // Any of the three fields being null counts as no address; an empty string passes here,
        // but the pay button rejects it.
        if(mUser==null||mUser.address==null||mUser.telephone==null||mUser.receiver==null) {
            mHaveAddress.setVisibility(View.GONE);
            mHaveNoAddress.setVisibility(View.VISIBLE);
        } else {
            mHaveAddress.setVisibility(View.VISIBLE);
            mHaveNoAddress.setVisibility(View.GONE);
            mAddress.setText("收货地址："+mUser.address);
            mPhone.setText(mUser.telephone);
            mReceiver.setText("联系人："+mUser.receiver);
        }
        // The fare arrives asynchronously, so mSumPrice is only set once this succeeds; on failure
        // the response text is shown as a toast and the total stays as it was.
        AlmezoVolleyClient.with(getContext()).getSysFare(new AlmezoApiHandler<Fare>() {
            @Override
            public void onSuccess(int statusCode, Fare response) {
                mFare = response;
                mFreeFareTv.setText("(消费满"+mFare.freeMax+"元免配送费)");
                mSendPrice.setText(mFare.fare+"元");
                mFareNote.setText("(配送费:"+ mFare.fare+")");
                // Comparing as BigDecimal: a sum equal to freeMax already earns free delivery. For
                // example, with freeMax 50 and fare 5, a sum of 50 shows 50.0, while 49.5 shows
                // 54.5.
                double sum = ShopBasket.getSum();
                BigDecimal bd = new BigDecimal(sum);
                if(bd.compareTo(new BigDecimal(mFare.freeMax))!=-1) {
                    mFareNote.setPaintFlags(mFareNote.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    mSumPrice.setText(new DecimalFormat("##0.0#").format(bd));
                }else {
                    mFareNote.setPaintFlags(mFareNote.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    DecimalFormat df = new DecimalFormat("##0.0#");
                    bd = bd.add(new BigDecimal(mFare.fare));
                    mSumPrice.setText(df.format(bd));
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                // getContext() is null once the fragment is detached, so a late failure shows
                // nothing.
                if(getContext()!=null)
                    Toast.makeText(getContext(),response,Toast.LENGTH_SHORT).show();
            }
        });

        // Rows are refilled from ShopBasket on every resume, and initViewType is rerun on the new
        // contents before the adapter is notified.
        mList.clear();
        mList.addAll(ShopBasket.getAllList());
        mAdapter.initViewType();
        mAdapter.notifyDataSetChanged();
    }
    private void updateView(int num) {

    }

    @Override
    public void onClick(final View v) {
        // The four blocks each compare the clicked view's id, so a click acts only in the block
        // for that control.
        if(v.getId() == mSendChecbox.getId()) {
           // Already on delivery, so there is nothing to recompute.
           if(isSend) {
               return;
           }else {
               DecimalFormat priceFormat = new DecimalFormat("##0.0#");
               double sum = ShopBasket.getSum();
               // With freeMax 50, fare 5 and a sum of 30, this shows 35.0; at a sum of 50 or more,
               // or before the fare has loaded, it shows the sum alone.
               if(mFare!=null&&new BigDecimal(sum).compareTo(new BigDecimal(mFare.freeMax))==-1) {
                   // Clearing the strike-through flag makes the fare read as
                   // charged.
                   mFareNote.setPaintFlags(mFareNote.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                   mSumPrice.setText(priceFormat.format(new BigDecimal(sum).add(new BigDecimal(mFare.fare))));
               } else {
                   mFareNote.setPaintFlags(mFareNote.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                   mSumPrice.setText(priceFormat.format(new BigDecimal(sum)));
               }
               isSend = true;
                mSendChecbox.setImageResource(R.drawable.icon_selected);
               mTakeChecbox.setImageResource(R.drawable.icon_unselected);
           }
        }
        if(v.getId() == mTakeChecbox.getId()) {
           if(!isSend) {
               return;
           }else {
               // Switching to the other option always strikes the fare and shows the bare sum,
               // whatever freeMax is.
               mFareNote.setPaintFlags(mFareNote.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
               DecimalFormat priceFormat = new DecimalFormat("##0.0#");
               double sum = ShopBasket.getSum();
               mSumPrice.setText(priceFormat.format(new BigDecimal(sum)));
               isSend = false;
               mSendChecbox.setImageResource(R.drawable.icon_unselected);
               mTakeChecbox.setImageResource(R.drawable.icon_selected);
           }
        }
        if(v.getId() == mPayBtn.getId()) {
            // A missing receiver, phone or address blocks the order with a toast; empty strings
            // count as missing here.
            if((mUser==null||TextUtils.isEmpty(mUser.receiver)||TextUtils.isEmpty(mUser.telephone)||TextUtils.isEmpty(mUser.address))&&getContext()!=null){
                Toast.makeText(getContext(),"请先填写收货地址",Toast.LENGTH_SHORT).show();
                return;
            }
            Order payload = new Order();
            if(isSend) {
                payload.isDelivery = true;
            } else {
                payload.isDelivery = false;
            }
            //收货人，联系电话，地址
            payload.receiver = mUser.receiver;
            payload.telephone = mUser.telephone;
            payload.address = mUser.address;
            // The payment type is fixed to Alipay for every order.
            payload.payType = "Alipay";

            // All basket products go into one OrderShop whose shop id comes from the first
            // product. With an empty basket the order is still sent, with no shops in it.
            ArrayList<Product> list = ShopBasket.getProducts();
            if(list.size()!=0) {
                Shop shop = list.get(0).shop;
                OrderShop os = new OrderShop();
                os.shop = new Shop();
                os.shop.apiId = shop.apiId;

                for (Product p : list) {
                    NewOrderProduct nop = new NewOrderProduct();
                    // Each entry sends a fresh Product carrying only the id, plus the name and the
                    // basket count; a product held 3 times gets num 3.
                    nop.product = new Product();
                    nop.product.apiID = p.apiID;
                    nop.productName = p.name;
                    nop.num = ShopBasket.getCount(p);
                    os.orderProducts.items.add(nop);
                }
                payload.orders.items.add(os);
            }
            AlmezoVolleyClient.with(getContext()).creatMarketOrder(payload, new AlmezoApiHandler<Order>() {
                @Override
                public void onSuccess(int statusCode, Order response) {
                    // The pay screen is opened by intent action, with the created order's apiID as
                    // OrderID and OrderTAG set to 1.
                    Intent intent = new Intent("io.almezo.order.pay");
                    intent.putExtra("OrderID",response.apiID);
                    intent.putExtra("OrderTAG",1);
                    startIntent(intent);
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    // The failure body is read as Result JSON. A body Gson cannot parse is dropped
                    // without a message, and of the modelState errors only the first is shown.
                    Gson gson = new Gson();
                    Result result;
                    try {
                        result = gson.fromJson(response,Result.class);
                    } catch (JsonParseException e) {
                        return;
                    }
                    if(result!=null&&result.modelState!= null &&result.modelState.error!=null&&result.modelState.error.size()>0) {
                        if(getContext()!=null)
                            Toast.makeText(getContext(),result.modelState.error.get(0).toString(),Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        if(v.getId() == mAddressBtn.getId()) {
            final AppCompatDialog dialog = new AppCompatDialog(getContext());
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_prepay_edit_address);
            // The dialog is not cancelable, so only the cancel button or a successful save closes
            // it.
            dialog.setCancelable(false);

            final EditText nameEt = dialog.findViewById(R.id.name_et);
            final EditText addressEt = dialog.findViewById(R.id.address_et);
            final EditText phoneEt = dialog.findViewById(R.id.telephone_et);
            // The user is reread from DataStore so the fields show the stored values, dropping any
            // edits an earlier failed save left in mUser.
            mUser = DataStore.from(this).GetUser(AppState.Username);
            // Without a stored user the fields start empty and the confirm fills a new one.
            if (mUser == null) {
                mUser = new User();
                mUser.username = AppState.Username;
            }
            if(mUser.receiver!=null) {
                nameEt.setText(mUser.receiver);
            }
            if(mUser.address!=null) {
                addressEt.setText(mUser.address);
            }
            if (mUser.telephone!=null) {
                phoneEt.setText(mUser.telephone);
            }
            View confim = dialog.findViewById(R.id.confirm);
            confim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = nameEt.getText().toString().trim();
                    String address = addressEt.getText().toString().trim();
                    String phone = phoneEt.getText().toString().trim();
                    // Fields are checked in the order receiver, phone, address; the first empty
                    // one gets a toast and the dialog stays open.
                    if(name!=null&&!TextUtils.isEmpty(name)) {
                        if(phone!=null&&!TextUtils.isEmpty(phone)){
                            if(address!=null&&!TextUtils.isEmpty(address)) {
                                // mUser is changed before the server call, so after a failed save
                                // it holds the new values in memory while DataStore keeps the old
                                // ones.
                                mUser.receiver = name;
                                mUser.address = address;
                                mUser.telephone = phone;
                            } else {
                                Toast.makeText(getActivity(), "请先输入详细地址", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }else {
                            Toast.makeText(getActivity(), "请先输入联系电话", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }else {
                        Toast.makeText(getActivity(), "请先输入收货人名称", Toast.LENGTH_LONG).show();
                        return;
                    }
                    AlmezoVolleyClient.with(MarketShopSubmitOrderFragment.this).updateUserAddress(name, address, phone, new AlmezoApiHandler<User>() {
                        @Override
                        public void onSuccess(int statusCode, User response) {
                            // Only after the server accepts the address is mUser stored and set as
                            // AppState.User, and the header switched to the filled layout.
                            DataStore.from(getActivity()).StoreUser(mUser);
                            AppState.User = mUser;
                            mHaveAddress.setVisibility(View.VISIBLE);
                            mHaveNoAddress.setVisibility(View.GONE);
                            mAddress.setText("收货地址："+mUser.address);
                            mPhone.setText(mUser.telephone);
                            mReceiver.setText("联系人："+mUser.receiver);

                            dialog.dismiss();
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            if(getContext()!=null)
                                Toast.makeText(getContext(),response,Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
            dialog.show();
            View cancel = dialog.findViewById(R.id.cancel_btn);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }
    /**
     * Recomputes the total after a basket change with the same rule as getData and the toggles.
     * With delivery chosen and the sum below freeMax, the fare is added and shown as charged;
     * otherwise the bare sum is shown with the fare struck. It acts only once mFare has loaded, so
     * an earlier count change leaves the old total text.
     */
    private void updateToolbar() {
        if(mFare!=null) {
            DecimalFormat priceFormat = new DecimalFormat("##0.0#");
            if(isSend) {
                double sum = ShopBasket.getSum();
                if(new BigDecimal(sum).compareTo(new BigDecimal(mFare.freeMax))==-1) {
                    mFareNote.setPaintFlags(mFareNote.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    mSumPrice.setText(priceFormat.format(new BigDecimal(sum).add(new BigDecimal(mFare.fare))));
                }else {
                    mFareNote.setPaintFlags(mFareNote.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    mSumPrice.setText(priceFormat.format(new BigDecimal(sum)));
                }
            }else {
                mFareNote.setPaintFlags(mFareNote.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                double sum = ShopBasket.getSum();
                mSumPrice.setText(priceFormat.format(new BigDecimal(sum)));
            }
        }
    }

    /**
     * product.num is the stock cap: with num 3 and a basket count of 3, the toast is shown and the
     * count stays at 3.
     */
    private void add(Product product) {
        int buynum = ShopBasket.getCount(product);
        if(buynum>=product.num&&getActivity()!=null)
            Toast.makeText(getActivity(),"数量不能大于商品库存",Toast.LENGTH_LONG).show();
        else {
            ShopBasket.add(product);
            mList.clear();
            mList.addAll(ShopBasket.getAllList());

            // The total and the rows are both refreshed after mList is refilled, so they reflect
            // the same basket state.
            updateToolbar();
            mAdapter.notifyDataSetChanged();
        }
    }

    private void remove(Product product) {
        ShopBasket.remove(product);
        mList.clear();
        mList.addAll(ShopBasket.getAllList());

        updateToolbar();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the count to num directly instead of stepping it; the dialog in onItemClick has already
     * rejected empty input and 0.
     */
    private void change(Product product, int num) {
        ShopBasket.change(product, num);
        mList.clear();
        mList.addAll(ShopBasket.getAllList());

        updateToolbar();
        mAdapter.notifyDataSetChanged();
    }
    /**
     * Adapter positions are shifted down by one before indexing the basket, so row 1 is basket
     * product 0. The view id tells which control in the row was tapped.
     */
    @Override
    public void onItemClick(View v, final int position) {
        if (v.getId() == R.id.add_btn) {
            Product product = ShopBasket.getProduct(position - 1);
            add(product);
        }
        if (v.getId() == R.id.remove_btn) {
            Product product = ShopBasket.getProduct(position - 1);
            remove(product);
        }
        if (v.getId() == R.id.product_num_et) {
            final Product product = ShopBasket.getProduct(position - 1);
            final AppCompatDialog dialog = new AppCompatDialog(getContext());
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_order_submit_change_num);
            dialog.setCancelable(false);
            // The field starts with the current count, with the cursor at its end.
            final EditText numEt = dialog.findViewById(R.id.num_after_change);
            numEt.setText(""+ShopBasket.getCount(product));
            numEt.setSelection(numEt.getText().length());
            View confim = dialog.findViewById(R.id.confirm_btn);
            confim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty input and 0 each close the dialog with a toast and leave the count
                    // unchanged; any other number, such as 5, replaces the count via change.
                    if(TextUtils.isEmpty(numEt.getText().toString())) {
                        Toast.makeText(getContext(),"数量不能为空",Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    } else {
                        int cnt = Integer.parseInt(numEt.getText().toString());
                        if (cnt==0){
                            Toast.makeText(getContext(),"数量不能为0",Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }else {
                            change(product, cnt);
                            dialog.dismiss();
                        }
                    }
                }
            });
            dialog.show();
            View cancel = dialog.findViewById(R.id.cancel_btn);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }
}
