/*
 * Builds the checkout screen for the products in the static Basket. onCreate creates a fresh Order
 * with the pay type preset and an adapter that shares that Order object. Row clicks from the
 * adapter open the address screen, set self-pickup on the Order, or add and remove one unit of a
 * basket product. Removing a unit leaves the screen once the basket is empty. The pay button
 * copies each basket product into the Order's product lines.
 */
package io.almezo.order;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.common.TransitionHelper;
import io.almezo.models.Address;
import io.almezo.models.Basket;
import io.almezo.models.Order;
import io.almezo.models.OrderProduct;
import io.almezo.models.Product;
import io.almezo.order.submit.OrderSubmitAdapter;

import java.text.DecimalFormat;

public class OrderSubmitFragment extends BaseFragment implements View.OnClickListener, ItemClickListener {


    public static final String TAG = OrderSubmitFragment.class.getSimpleName();

    private Order mOrder;
    private Address mAddress;

    private OrderSubmitAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;

    private View order_product_goto_pay;
    private TextView total_need_pay;
    /**
     * "##0.0#" prints one or two decimals, for example 12 becomes "12.0" and 3.456 becomes "3.46".
     */
    private final static DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    public static OrderSubmitFragment newInstance() {
        OrderSubmitFragment fragment = new OrderSubmitFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return "结算";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each onCreate starts a new Order, so selections from an earlier instance are not carried
        // over; the pay type defaults to "Alipay".
        mOrder = new Order();
        mOrder.payType = "Alipay";

        // The adapter holds this same Order object, so changes such as isSelfTake made in
        // onItemClick are visible to it; mAddress is still null here.
        mAdapter = new OrderSubmitAdapter(getContext(), mAddress, mOrder);
        mAdapter.setItemClickListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_submit, container, false);

        bindViews(rootView);
        attachListeners();

        return rootView;
    }

    private void bindViews(View rootView) {
        mRecyclerView = rootView.findViewById(R.id.recyclerView);
        total_need_pay = rootView.findViewById(R.id.total_need_pay);
        order_product_goto_pay = rootView.findViewById(R.id.order_product_goto_pay);

        setupViews();
    }

    private void setupViews() {
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);
    }

    private void attachListeners() {
        order_product_goto_pay.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }

    private void updateView() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.order_product_goto_pay) {
            // Clearing first means repeated taps rebuild the product lines from the current basket
            // instead of appending to the old ones.
            mOrder.orderProducts.items.clear();

            for (int i = 0; i < Basket.getProducts().size(); i++) {
                OrderProduct op = new OrderProduct();
                Product p = Basket.getProduct(i);
                // Each line gets a new Product carrying only the apiID, plus the basket count and
                // the product name, rather than a reference to the basket's Product.
                op.product = new Product();
                op.product.apiID = p.apiID;
                op.num = Basket.getCount(p);
                op.productName = p.name;

                mOrder.orderProducts.items.add(op);
            }
        }

    }

    @Override
    public void onItemClick(View view, int position) {

        if (view.getId() == R.id.map_btn) {
            // Starts the address screen with NeedPopBack set to true.
            Intent intent = new Intent("io.almezo.order.address");
            //判断由何而来
            intent.putExtra("NeedPopBack", true);
            startIntent(intent);
        }

        if (view.getId() == R.id.toggle_get) {
            ToggleButton toggle = (ToggleButton) view;
            // The toggle's checked state is stored directly on the shared Order.
            mOrder.isSelfTake = toggle.isChecked();
            if (mOrder.isSelfTake) {
            }

            updateView();
        }

        if (view.getId() == R.id.order_product_count_cut_down) {
            // Adapter positions are offset by three from basket indices: position 3 maps to basket
            // product 0 and position 4 to product 1; a null result makes the click do nothing.
            Product product = Basket.getProduct(position - 3);
            if (product != null) {
                Basket.remove(product);
                // If removing this unit empties the basket, the screen is popped instead of being
                // refreshed.
                if (Basket.getTotalCount() > 0)
                    updateView();
                else {
                    TransitionHelper.with(this).pop();
                }
            }
        }

        if (view.getId() == R.id.order_product_count_cut_up) {
            Product product = Basket.getProduct(position - 3);
            if (product != null) {
                Basket.add(product);
                if (Basket.getTotalCount() > 0)
                    updateView();
                else {
                    TransitionHelper.with(this).pop();
                }
            }
        }

    }
}
