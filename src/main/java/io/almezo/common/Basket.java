/*
 * Keeps one process-wide shopping basket in static collections and writes it to SharedPreferences.
 * add and nativeAdd copy an incoming Product into a basket line keyed "productId,skuId", register
 * its Shop and record the count in productCounts. The remove methods lower or drop counts and
 * lines, and the getters build lists for display that mix Shop header rows with Product rows and
 * priced summary rows. Most methods that change the basket end in SaveToNative, which serializes
 * allProductList and needs mContext to be set first.
 */
package io.almezo.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import io.almezo.models.Product;
import io.almezo.models.ProductSku;
import io.almezo.models.Shop;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Process-wide basket state, shared by all callers. productCounts maps the "productId,skuId" key to its
 * count, productsByShop maps a shop apiId to that shop's lines, allProductList holds every line, and
 * shopList holds every shop that has lines.
 */
public class Basket {
    /**
     * Must be set before anything reaches SaveToNative (add, remove, removeProduct, Reset,
     * selectAllOrNull), because that method calls getSharedPreferences on it.
     */
    public static Context mContext;
    /**
     * Counts are not clamped: remove can take a value to zero or below, and the key stays until
     * removeProduct, Reset or clear drops it.
     */
    public static HashMap<String, Integer> productCounts = new HashMap<>();
    public static HashMap<String, ArrayList<Product>> productsByShop = new HashMap<>();
    /**
     * add and nativeAdd put the same line object both here and in its shop's list in
     * productsByShop, so a change to basketNum or isSelect on one is seen through the other.
     */
    public static ArrayList<Product> allProductList = new ArrayList<>();
    public static ArrayList<Shop> shopList = new ArrayList<>();

    /**
     * Put the new item into"HashMap" if the item not have been putted, otherwise increase the number of products
     */
    public static void add(Product newProduct, int num) {
        int count = 0;

        // The line is a new Product, so later basket changes do not touch the caller's object. sku
        // is also a new object, but shop and pictureList are shared references.
        Product item = new Product();
        item.shop = newProduct.shop;
        item.mainPicture = newProduct.mainPicture;
        item.unit = newProduct.unit;
        item.name = newProduct.name;
        item.pictureList = newProduct.pictureList;
        item.num = newProduct.num;
        item.limit = newProduct.limit;
        item.price = newProduct.price;
        item.unitPrice = newProduct.unitPrice;

        item.sku = new ProductSku();
        item.sku.name = newProduct.sku.name;
        item.sku.apiID = newProduct.sku.apiID;
        item.sku.price = newProduct.sku.price;

        item.sku.num = newProduct.sku.num;
        item.state = newProduct.state;

        // A line added through this method always starts selected, and an existing line with the
        // same key is selected again further down.
        item.isSelect = true;

        // Key derivation: an apiID that already has a comma is used unchanged; otherwise the sku
        // id is appended, so apiID "12" with sku apiID "3" becomes "12,3". getCount and nativeAdd
        // build the key the same way.
        if (newProduct.apiID.split(",").length > 1) {
            item.apiID = newProduct.apiID;
        } else {
            item.apiID = newProduct.apiID + "," + newProduct.sku.apiID;
        }
        // OriginalID is the part before the first comma, "12" in the example above.
        item.OriginalID = newProduct.apiID.split(",")[0];

        std:
        {
            // The shop is registered before any line is added, so productsByShop.get below never returns
            // null. The Shop object is the caller's own reference, so setting isSelect also
            // changes it on newProduct.shop.
            if (!productsByShop.containsKey(item.shop.apiId)) {
                Shop shop = item.shop;
                shop.isSelect = true;
                shopList.add(shop);
                productsByShop.put(shop.apiId, new ArrayList<Product>());
            } else {
                for (int i = 0; i < shopList.size(); i++) {

                    if (shopList.get(i).apiId.equals(item.shop.apiId)) {
                        shopList.get(i).isSelect = true;
                    }

                }

            }
        }


        // A new key stores num both in productCounts and in the copy's basketNum. Both must stay equal.
        if (!productCounts.containsKey(item.apiID)) {
            /*
            *第一次添加
            * */
            item.basketNum = item.basketNum + num;
            allProductList.add(item);
            productCounts.put(item.apiID, num);
            /*
            * 如果商店已经被添加那么就直接把商品加入到这个商店的list
            * */
            ArrayList<Product> products = productsByShop.get(item.shop.apiId);
            products.add(item);
            productsByShop.put(item.shop.apiId, products);


        } else {
            /*
            * 第二次添加
            * */

            for (int i = 0; i < allProductList.size(); i++) {

                // On a repeat add, the existing stored line is selected again and the new copy is
                // discarded.
                if (allProductList.get(i).apiID.equals(item.apiID)) {
                    allProductList.get(i).isSelect = true;

                }

            }


            // Count and stored basketNum grow by the same amount. A count of 2 plus num 3 stores
            // 5, and the line's basketNum also gains 3.
            count = productCounts.get(item.apiID);
            productCounts.put(item.apiID, count + num);

            for (int i = 0; i < allProductList.size(); i++) {

                if (allProductList.get(i).apiID.equals(item.apiID)) {
                    allProductList.get(i).basketNum = allProductList.get(i).basketNum + num;

                }

            }

        }

        // Every add is persisted straight away.
        SaveToNative();


    }

    /**
     * Unlike add, this keeps the incoming basketNum and isSelect, marks the shop selected only
     * when the line is selected, and never calls SaveToNative.
     */
    public static void nativeAdd(Product product) {
        Product item = new Product();
        item.basketNum = product.basketNum;
        item.shop = product.shop;
        item.mainPicture = product.mainPicture;
        item.unit = product.unit;
        item.name = product.name;
        item.pictureList = product.pictureList;
        item.num = product.num;
        item.limit = product.limit;
        item.price = product.price;
        item.unitPrice = product.unitPrice;

        item.sku = new ProductSku();
        item.sku.name = product.sku.name;
        item.sku.apiID = product.sku.apiID;
        item.sku.price = product.sku.price;
        item.state = product.state;
        item.isSelect = product.isSelect;

        if (product.apiID.split(",").length > 1) {
            item.apiID = product.apiID;
        } else {
            item.apiID = product.apiID + "," + product.sku.apiID;
        }
        item.OriginalID = product.apiID.split(",")[0];


        std:
        {
            if (!productsByShop.containsKey(item.shop.apiId)) {
                Shop shop = item.shop;
                if (item.isSelect)
                    shop.isSelect = true;
                shopList.add(shop);
                productsByShop.put(shop.apiId, new ArrayList<Product>());
            } else {
                for (int i = 0; i < shopList.size(); i++) {

                    if (shopList.get(i).apiId.equals(item.shop.apiId) && item.isSelect) {
                        shopList.get(i).isSelect = true;
                    }

                }

            }
        }

        // 用来保存这次添加后的数量
        int ProductNumber = 0;

        if (!productCounts.containsKey(item.apiID)) {


            // A basketNum of 0 counts as one more unit than the stored count. For a new key
            // getCount returns 0 here, so the line is stored with count 1.
            if (item.basketNum == 0) {

                ProductNumber = getCount(item);

                ProductNumber = ProductNumber + 1;


            } else {
                ProductNumber = item.basketNum;
            }

            item.basketNum = ProductNumber;

            allProductList.add(item);

            productCounts.put(item.apiID, item.basketNum);


            ArrayList<Product> products = productsByShop.get(item.shop.apiId);
            products.add(item);
            productsByShop.put(item.shop.apiId, products);


        } else {


            // For a key already present, only productCounts changes. No line is appended and no stored
            // basketNum is updated.
            if (item.basketNum == 0) {

                // For an existing key, a basketNum of 0 adds one unit (stored 2 becomes 3), and a
                // non-zero basketNum replaces the stored count instead of adding to it.
                ProductNumber = getCount(item);

                ProductNumber = ProductNumber + 1;

            } else {
                ProductNumber = item.basketNum;
            }

            item.basketNum = ProductNumber;

            productCounts.put(item.apiID, item.basketNum);

        }
    }

    /**
     * product.apiID is used as the key unchanged, so the caller must pass the full
     * "productId,skuId" form. Both the count and the matching lines' basketNum drop by num. An
     * unknown key returns without saving.
     */
    public static void remove(Product product, int num) {

        int count = 0;
        String ID;
        ID = product.apiID;
        if (!productCounts.containsKey(ID)) {
            return;
        } else {
            count = productCounts.get(ID);
            count = count - num;
            productCounts.put(ID, count);

            for (int i = 0; i < allProductList.size(); i++) {

                Product item2 = allProductList.get(i);

                if (item2.apiID.equals(ID)) {

                    item2.basketNum = item2.basketNum - num;

                }
            }
        }
        SaveToNative();

    }

    /**
     * Same as remove(product, num) with num fixed at 1.
     */
    public static void remove(Product product) {

        int count = 0;
        String ID;
        ID = product.apiID;
        if (!productCounts.containsKey(ID)) {
            return;
        } else {
            count = productCounts.get(ID);
            count = count - 1;
            productCounts.put(ID, count);

            for (int i = 0; i < allProductList.size(); i++) {

                Product item2 = allProductList.get(i);

                if (item2.apiID.equals(ID)) {

                    item2.basketNum = item2.basketNum - 1;

                }
            }
        }
        SaveToNative();


    }

    /**
     * Drops every line with this key from allProductList and from the shop's list, deletes the
     * count, and removes the shop once it has no lines. The key is product.apiID as given.
     */
    public static void removeProduct(Product product) {


        String Menuid = product.apiID;


        for (int i = 0; i < allProductList.size(); i++) {
            Product itemproduct = allProductList.get(i);

            if (itemproduct.apiID.equals(Menuid)) {
                allProductList.remove(itemproduct);

            }


        }


        productCounts.remove(Menuid);

        ArrayList<Product> products = productsByShop.get(product.shop.apiId);


        // A shop with no registered list returns here. By then the count key and the
        // allProductList lines are already removed, and nothing is saved.
        if (products == null) {
            return;
        }

        // Matching lines are collected first and removed afterwards, because removing from
        // products while a for-each loop walks it would throw ConcurrentModificationException.
        ArrayList<Product> productList = new ArrayList<>();

        for (Product item2 : products) {

            if (item2.apiID.equals(product.apiID)) {
                productList.add(item2);

            }
        }

        for (Product item2 : productList) {
            products.remove(item2);
        }

        // A shop left with no lines leaves both productsByShop and shopList.
        if (products.size() == 0) {

            productsByShop.remove(product.shop.apiId);


            for (int i = 0; i < shopList.size(); i++) {
                Shop shop = shopList.get(i);
                if (shop.apiId.equals(product.shop.apiId)) {
                    shopList.remove(shop);
                }
            }
        } else {
            productsByShop.put(product.shop.apiId, products);

        }


        SaveToNative();

    }


    /**
     * Builds a copy whose apiID is in the full "productId,skuId" form, so a product that carries
     * only its product id still matches the stored line in removeProduct.
     */
    public static void removeNativeProduct(Product product) {

        Product item = new Product();
        item.basketNum = product.basketNum;
        item.shop = product.shop;
        item.mainPicture = product.mainPicture;
        item.unit = product.unit;
        item.name = product.name;
        item.pictureList = product.pictureList;
        item.num = product.num;
        item.limit = product.limit;
        item.price = product.price;
        item.unitPrice = product.unitPrice;

        item.sku = new ProductSku();
        item.sku.name = product.sku.name;
        item.sku.apiID = product.sku.apiID;
        item.sku.price = product.sku.price;
        item.state = product.state;
        item.isSelect = product.isSelect;

        if (product.apiID.split(",").length > 1) {
            item.apiID = product.apiID;
        } else {
            item.apiID = product.apiID + "," + product.sku.apiID;
        }

        item.OriginalID = product.apiID.split(",")[0];

        removeProduct(item);

    }


    public static ArrayList<Product> getProducts() {
        for (int i = 0; i < allProductList.size(); i++) {
            Product product = allProductList.get(i);

        }
        // Returns the live list, not a copy, so callers that change it change the basket.
        return allProductList;
    }

    public static ArrayList<Product> getProductsByShopID(String id) {
        // Returns null for a shop id that has no list.
        return productsByShop.get(id);
    }

    public static ArrayList<Shop> getShops() {
        return shopList;
    }


    /**
     * Flattens the basket into display order: each shop header is followed by its lines. Shop A
     * with lines p1 and p2 plus shop B with no lines gives [A, p1, p2, B].
     */
    public static ArrayList<Object> getAllList() {
        ArrayList<Object> pos = new ArrayList<>();

        int index = -1;

        for (int i = 0; i < shopList.size(); i++) {

            index++;

            Shop shop = shopList.get(i);

            // index always equals the current size, so add(index, ...) appends.
            pos.add(index, shop);

            ArrayList<Product> products = getProductsByShopID(shop.apiId);

            if (products == null || products.size() == 0) {
                continue;
            }
            for (int j = 0; j < products.size(); j++) {

                Product product = products.get(j);

                index++;

                pos.add(index, product);
            }
        }
        return pos;
    }

    public static ArrayList<Shop> getSelectedShops() {
        ArrayList<Shop> pos = new ArrayList<>();

        for (int i = 0; i < shopList.size(); i++) {
            Shop shop = shopList.get(i);
            if (shop.isSelect) {
                pos.add(shop);
            }
        }
        return pos;
    }

    /**
     * For each selected shop that has selected lines, emits the shop, its selected lines, a fare
     * row, the shop again and a subtotal row. A selected shop whose lines are all unselected is
     * left out.
     */
    public static ArrayList<Object> getAllSelectedList() {
        DecimalFormat df = new DecimalFormat("##0.0#", DecimalFormatSymbols.getInstance(Locale.US));
        ArrayList<Object> pos = new ArrayList<>();

        int index = -1;

        for (int i = 0; i < shopList.size(); i++) {

            Shop shop = shopList.get(i);

            if (!shop.isSelect) {
                continue;
            }

            ArrayList<Product> products = getProductsByShopID(shop.apiId);

            if (products == null || products.size() == 0) {
                continue;
            }
            index++;
            pos.add(index, shop);
            boolean isSelectProduct = false;
            BigDecimal price = BigDecimal.ZERO;

            for (int j = 0; j < products.size(); j++) {

                Product product = products.get(j);
                if (product.isSelect) {
                    isSelectProduct = true;

                    index++;

                    pos.add(index, product);

                    // The quantity comes from productCounts, not from the line's basketNum.
                    int count = getCount(product);
                    price = price.add(new BigDecimal(count * product.sku.price));
                }
            }
            if (isSelectProduct) {
                index++;
                Product product = new Product();
                product.name = "运费";
                Log.e("BasketFare", shop.fare + "");
                // Locale.US keeps '.' as the decimal separator so that Double.parseDouble can read
                // the text back. The pattern "##0.0#" rounds to at most two decimals and keeps at
                // least one, so a fare of 5 becomes 5.0.
                product.price = Double.parseDouble(df.format(new BigDecimal(shop.fare)));
                pos.add(index, product);
                index++;
                pos.add(index, shop);

                index++;

                Product subtotalRow = new Product();
                subtotalRow.name = "小计";
                if (new BigDecimal(shop.fare).compareTo(BigDecimal.ZERO) > 0) {
                    subtotalRow.price = Double.parseDouble(df.format(price.add(new BigDecimal(shop.fare))));
                } else {
                    subtotalRow.price = Double.parseDouble(df.format(price));
                }

                pos.add(index, subtotalRow);
            } else {
                // no selected product in this shop: drop the shop header again
                pos.remove(index);
                // Removing the header just added brings index back to the last element, which
                // keeps the append-by-index scheme valid.
                index--;
            }
        }
        return pos;
    }

    /**
     * The same selected-line sum as the subtotals, without fares, returned as text: 2 × 3.5 + 1 ×
     * 4.0 gives "11.0".
     */
    public static String getAllSelectedSumPrice() {
        DecimalFormat df = new DecimalFormat("##0.0#", DecimalFormatSymbols.getInstance(Locale.US));
        BigDecimal price = BigDecimal.ZERO;

        for (int i = 0; i < shopList.size(); i++) {
            Shop shop = shopList.get(i);

            if (!shop.isSelect) {
                continue;
            }

            ArrayList<Product> products = getProductsByShopID(shop.apiId);

            if (products == null || products.size() == 0) {
                continue;
            }
            for (int j = 0; j < products.size(); j++) {
                Product product = products.get(j);
                if (product.isSelect) {
                    int num = getCount(product);
                    price = price.add(new BigDecimal(num * product.sku.price));
                }
            }
        }

        return df.format(price);
    }

    /**
     * Looks up the count under the "productId,skuId" key, using the same derivation as add, and
     * gives 0 for any product not in the basket.
     */
    public static int getCount(Product product) {
        String ProductID;

        if (product.apiID.split(",").length > 1) {
            ProductID = product.apiID;
        } else {
            ProductID = product.apiID + "," + product.sku.apiID;
        }
        /**
         * 从HashMap里面返回所需要的商品数量
         */
        if (productCounts.containsKey(ProductID)) {
            return productCounts.get(ProductID);
        } else {
            return 0;
        }
    }

    /**
     * Sums every stored count, including zeros and negatives left behind by remove.
     */
    public static int getTotalCount() {
        int count = 0;
        /**
         * 返回所有商品的总的数量
         */
        for (int num : productCounts.values()) {
            count += num;
        }
        return count;
    }

    /**
     * Unlike clear, this also writes the now-empty list to storage.
     */
    public static void Reset() {

        /**
         * 清空购物车
         */

        productCounts.clear();
        productsByShop.clear();
        shopList.clear();
        allProductList.clear();

        SaveToNative();



        return;
    }

    /**
     * @return basketList 's sumPrice
     */
    public static double getSum() {
        // The unit price is sku.price when positive, otherwise product.price. Every line's key
        // must be in productCounts, because unboxing a missing (null) count throws
        // NullPointerException.
        double sumPrice = 0;

        for (Product product : allProductList) {
            String productID = product.apiID.split(",").length > 0
                    ? product.apiID
                    : product.apiID + "," + product.sku.apiID;
            int count = productCounts.get(productID);
            sumPrice += count * (product.sku.price > 0 ? product.sku.price : product.price);
        }

        return sumPrice;
    }


    public static void selectAllOrNull(boolean bo) {

        // Every shop takes the new flag first. Lines then follow it only when their state is true.
        for (int i = 0; i < shopList.size(); i++) {
            Shop item = shopList.get(i);
            item.isSelect = bo;

        }

        for (int i = 0; i < allProductList.size(); i++) {

            Product item = allProductList.get(i);

            // Lines whose state is false keep their old selection. A line's shop is the object it
            // was added with, which is usually the same object held in shopList.
            if (item.state) {
                item.isSelect = bo;
                item.shop.isSelect = bo;
            }
        }


        SaveToNative();


    }

    /**
     * Only allProductList is serialized; productCounts, productsByShop and shopList are not
     * written.
     */
    public static void SaveToNative() {

        Gson gson = new Gson();
        //转换成json数据
        String json = gson.toJson(allProductList);
        Log.e("BasketList", json);
        SharedPreferences settings = Basket.mContext.getSharedPreferences("QM", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The basket is stored in the "QM" preferences under the current AppState.Username value.
        // commit writes synchronously before returning.
        editor.putString(AppState.Username, json);
        editor.commit();
    }

    /**
     * Empties memory only; the stored JSON is left as it was.
     */
    public static void clear() {

        allProductList.clear();
        productCounts.clear();
        productsByShop.clear();
        shopList.clear();
    }

    /**
     * Overwrites the count without touching any line's basketNum, so getCount and basketNum can
     * differ after this.
     */
    public static void putProductCount(String id, int count) {

        productCounts.put(id, count);
    }

}
