/*
 * Keeps one process-wide shopping basket in static collections: per-product quantities keyed by
 * apiID, the distinct products in order of first addition, the shops of those products, and each
 * shop's products. add and remove keep the four collections in step, registering a shop with its
 * first product and dropping it with its last. The read methods flatten this state into shop and
 * product rows, optionally with per-shop subtotal rows, and compute counts and sums, with the
 * isSelect flags on Shop and Product deciding what the selected views include.
 */
package io.almezo.models;

import android.util.Log;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class Basket {
	/**
	 * Holds a key only while its quantity is at least one.
	 */
	private  static HashMap<String, Integer> productCounts = new HashMap<>();
	private static HashMap<String, ArrayList<Product>> productsByShop = new HashMap<>();

	private static ArrayList<Product> productList = new ArrayList<>();
	private static ArrayList<Shop> shopList = new ArrayList<>();

	private Basket() {
	}

	/**
	 * 添加商品到购物车
	 * @param product
	 */
	public  static void add(Product product) {
		if(!productsByShop.containsKey(product.shop.apiId)){
			shopList.add(product.shop);
			productsByShop.put(product.shop.apiId,new ArrayList<Product>());
		}
		// A repeated apiID only raises the count and the passed instance is not stored, so adding
		// two instances with apiID "a" leaves count 2 and one list entry.
		if (!productCounts.containsKey(product.apiID)) {
			productList.add(product);
			productCounts.put(product.apiID, 1);
			ArrayList<Product> plist = productsByShop.get(product.shop.apiId);
			plist.add(product);
			productsByShop.put(product.shop.apiId,plist);
		} else {
			int itemCount = productCounts.get(product.apiID);
			productCounts.put(product.apiID, itemCount + 1);
		}
	}

	/**
	 * 从购物车里移除商品，注意是移除一件！
	 * @param product
	 */
	public static void remove(Product product) {
		if (productCounts.containsKey(product.apiID)) {
			int itemCount = productCounts.get(product.apiID);
			itemCount--;
			if (itemCount == 0) {
				productCounts.remove(product.apiID);

				int index = -1;
				// Matches by apiID rather than identity, keeping the last matching index.
				for (int i = 0; i < productList.size(); i++) {
					if (productList.get(i).apiID.equals(product.apiID)) {
						index = i;
					}
				}
				if (index >= 0) {
					productList.remove(index);
				}

				index = -1;
				ArrayList<Product> plist = productsByShop.get(product.shop.apiId);
				for (int i = 0; i < plist.size(); i++) {
					if (plist.get(i).apiID.equals(product.apiID)) {
						index = i;
					}
				}
				if (index >= 0) {
					plist.remove(index);
				}

				// The return leaves the loop right after removing the shop, so iteration never
				// continues over the modified list, and it also skips putting the emptied list
				// back below.
				if (plist.size() == 0) {
					productsByShop.remove(product.shop.apiId);
					for (Shop pp : shopList) {
						if (pp.apiId.equals(product.shop.apiId)) {
							shopList.remove(pp);
							return;
						}
					}
				}
				productsByShop.put(product.shop.apiId,plist);
			} else {
				productCounts.put(product.apiID, itemCount);
			}
		}
	}

	/**
	 * 直接从购物车里移除商品，多少件都移除！
	 * @param product
	 */
	public static void removeProduct(Product product) {
		// Drops the whole quantity at once; the list removals here go through Product.equals, not
		// apiID matching.
		productList.remove(product);
		productCounts.remove(product.apiID);
		ArrayList<Product> plist = productsByShop.get(product.shop.apiId);
		plist.remove(product);
		if (plist.size() == 0) {
			productsByShop.remove(product.shop.apiId);
			for (Shop pp : shopList) {
				if (pp.apiId.equals(product.shop.apiId)) {
					shopList.remove(pp);
					return;
				}
			}
		}
		productsByShop.put(product.shop.apiId,plist);
	}

	public static Product getProduct(int position) {
		return productList.get(position);
	}

	public static ArrayList<Product> getProducts() {
		return productList;
	}

	/**
	 * Returns null for a shop without products in the basket.
	 */
	public static ArrayList<Product> getProductsByShopID(String ShopID) {
		return productsByShop.get(ShopID);
	}

	public static ArrayList<Shop> getShops(){
		return shopList;
	}
	/**
	 * Lists each shop followed by its products, e.g. shops A and B with a1, b1, b2 give [A, a1, B,
	 * b1, b2]; i always equals ol.size(), so every add appends.
	 */
	public static ArrayList<Object> getAllList(){
		ArrayList<Object> ol = new ArrayList<>();
		int i = -1;
        Log.e("Basket In","shopList.size:"+shopList.size());
		for ( int j = 0;j < shopList.size();j++) {
			i++;
			Shop pp = shopList.get(j);
			ol.add(i,pp);
			ArrayList<Product> pl = getProductsByShopID(pp.apiId);
            if(pl != null && pl.size() != 0) {
                for (Product p : pl) {
                    i++;
                    ol.add(i,p);
                }
            }
		}
		return ol;
	}

	public static ArrayList<Shop> getSelectedShops(){
		ArrayList<Shop> shops = new ArrayList<>();
		for(Shop shop : shopList){
			if(shop.isSelect){
				shops.add(shop);
			}
		}
		return shops;
	}

	/**
	 * Keeps selected shops that have products, their selected products, and a subtotal row after
	 * each such shop, a 0.0 one if none of its products is selected. The subtotal sums count ×
	 * price, rounded to at most two decimals; Locale.US keeps '.' as separator so parseDouble can
	 * read the text back. Example: 2 × 2.5 plus 1 × 1.25 gives 6.25.
	 */
	public static ArrayList<Object> getAllSelectedList(){
		DecimalFormat df=new DecimalFormat("##0.0#", DecimalFormatSymbols.getInstance(Locale.US));

		ArrayList<Object> ol = new ArrayList<>();
		int i = -1;
		Log.e("Basket In","shopList.size:"+shopList.size());
		for ( int j = 0;j < shopList.size();j++) {
			Shop pp = shopList.get(j);
			if(pp.isSelect) {
				ArrayList<Product> pl = getProductsByShopID(pp.apiId);
				if(pl != null && pl.size() != 0) {
					i++;
					ol.add(i, pp);
					BigDecimal bd = BigDecimal.ZERO;
					for (Product p : pl) {
						if (p.isSelect) {
							i++;
							ol.add(i, p);
							int cnt = getCount(p);
							BigDecimal v = new BigDecimal(cnt * p.price);
							bd = bd.add(v);
						}
					}
					i++;
					Product totalRow = new Product();
					totalRow.name = "合计";
					totalRow.price = Double.parseDouble(df.format(bd));
					ol.add(i, totalRow);
				}
			}
		}
		return ol;
	}

	/**
	 * Same sum as the subtotals above but over all selected shops together, formatted with the
	 * default locale's symbols: 6.25 gives "6.25", 5 gives "5.0".
	 */
	public static String getAllSelectedSumPrice(){
		DecimalFormat df=new DecimalFormat("##0.0#");
		ArrayList<Object> ol = new ArrayList<>();
		Log.e("Basket In","shopList.size:"+shopList.size());
		BigDecimal bd = BigDecimal.ZERO;
		for ( int j = 0;j < shopList.size();j++) {
			Shop pp = shopList.get(j);
			if(pp.isSelect) {
				ArrayList<Product> pl = getProductsByShopID(pp.apiId);
				if(pl != null && pl.size() != 0) {
					for (Product p : pl) {
						if (p.isSelect) {
							int cnt = getCount(p);
							BigDecimal v = new BigDecimal(cnt * p.price);
							bd = bd.add(v);
						}
					}
				}
			}
		}
		return df.format(bd);
	}

	/**
	 * A selected shop with no selected products still maps to an empty list.
	 */
	public static HashMap<Shop, ArrayList<Product>> getOrderProductList(){
		HashMap<Shop, ArrayList<Product>> returnMaps = new HashMap<>();
		for(Shop shop : shopList){
			if(shop.isSelect){
				ArrayList<Product> returnProducts = new ArrayList<>();
				for(Product product : productList){
					if(product.isSelect && product.shop.apiId.equals(shop.apiId)){
						returnProducts.add(product);
					}
				}
				returnMaps.put(shop,returnProducts);
			}
		}
		return returnMaps;
	}

	public static int getCount(Product product) {
		if (productCounts.containsKey(product.apiID))
			return productCounts.get(product.apiID);
		else
			return 0;
	}


	public static int getTotalCount() {
		int ii=0;
		for(int i : productCounts.values()){
			ii+=i;
		}
		return ii;
	}



	public static void Reset() {
		productList.clear();
		productCounts.clear();
		productsByShop.clear();
		shopList.clear();
	}

	/**
	 * Unlike the selected totals, covers every product and prefers maxPrice when positive: count
	 * 2, price 3, maxPrice 4 adds 8.
	 */
	public static double getSum() {
		double sum = 0.0D;
		for (Product product : productList) {
			int count = productCounts.get(product.apiID);
			if (product.maxPrice > 0.0D) {
				sum += count * product.maxPrice;
			} else {
				sum += count * product.price;
			}
		}

		return sum;
	}

	/**
	 * 全部选中或全部取消
	 */
	public static void selectAllOrNull(boolean isAll) {
		for (Shop pp : shopList) {
			pp.isSelect = isAll;
		}

		for (Product p : productList) {
			p.isSelect = isAll;
		}
	}

}
