/*
 * Keeps one process-wide static list of review entries built from order lines.
 */
package io.almezo.models;

import java.util.ArrayList;

/**
 * 订单评价类
 */

public class OrderRemark {
    /**
     * Static, so entries persist across screens and calls until Reset clears them.
     */
    private static ArrayList<RemarkBean> list = new ArrayList<RemarkBean>();

    public static ArrayList getRemarksProductList() {
        return list;
    }

    public static void Reset(){
        list.clear();
    }

    /**
     * Wraps the order line in a RemarkBean and copies its product id, so orderProduct.product must
     * be non-null.
     */
    public static void add(OrderProduct orderProduct){
        RemarkBean remarkBean=new RemarkBean();
        remarkBean.orderProduct = orderProduct;
        remarkBean.product.apiID = orderProduct.product.apiID;
        list.add(remarkBean);
    }

}
