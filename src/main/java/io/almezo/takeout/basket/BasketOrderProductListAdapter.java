/*
 * Lists the basket products of a prepaid order, one row per entry in the supplied list. Each row
 * shows the name with its unit, the quantity held in Basket for that product, and a line total.
 * The list is kept by reference, so the row count follows its current size. Quantities are looked
 * up from Basket at bind time rather than stored in the rows.
 */
package io.almezo.takeout.basket;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Basket;
import io.almezo.models.Product;
import io.almezo.takeout.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class BasketOrderProductListAdapter extends RecyclerView.Adapter<BasketOrderProductListAdapter.MyViewHolder> {

    //价格格式，小数点后保留一到两位
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");
    private ArrayList<Product> mList;
    private ItemClickListener mItemClickListener;
    private Context context;
    private SimpleDateFormat sdf;


    public BasketOrderProductListAdapter(Context context, ArrayList<Product> products) {
        this.context = context;
        mList = products;
        sdf = new SimpleDateFormat("yy/MM/dd HH:mm");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_order_prepay, parent, false);
        return new MyViewHolder(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // A null entry still occupies a row but leaves that row's views as they were.
        Product p = mList.get(position);
        if (p != null) {
            holder.mProductName.setText(p.name + "/" + p.unit);
            holder.mProductNum.setText("" + Basket.getCount(p));
            // The line total is the count times the unit price, turned into text by plain
            // concatenation, so 2 units at 3.5 show as 7.0.
            holder.mProductPrice.setText(Basket.getCount(p) * p.price + "");
        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds the three text views of an item_order_prepay row, looked up once for each inflated
     * view.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView mProductName;
        private TextView mProductNum;
        private TextView mProductPrice;

        public MyViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            mProductName = itemView.findViewById(R.id.product_name);
            mProductNum = itemView.findViewById(R.id.product_num);
            mProductPrice = itemView.findViewById(R.id.product_price);
        }
    }
}
