/*
 * Keeps a static single-shop basket: quantities keyed by product apiID in menu and the distinct
 * products in order of first addition in productList. add, remove and change adjust quantities,
 * with remove dropping a product once it reaches zero; getAllList turns the contents into a shop
 * header, product rows and a subtotal row for display.
 */
package io.almezo.models;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * 单店购物车
 */
public class ShopBasket {
	private  static HashMap<String, Integer> menu = new HashMap<>();
	private static ArrayList<Product> productList = new ArrayList<>();
	private ShopBasket() {
	}

	/**
	 * 添加商品到购物车
	 * @param product
	 */
	public  static void add(Product product) {
		// A repeated apiID only raises the count; the first instance added stays in productList.
		if (!menu.containsKey(product.apiID)) {
			productList.add(product);
			menu.put(product.apiID, 1);
		} else {
			int itemCount = menu.get(product.apiID);
			menu.put(product.apiID, itemCount + 1);
		}
	}

	/**
	 * 从购物车里移除商品，注意是移除一件！
	 * @param product
	 */
	public static void remove(Product product) {
		if (menu.containsKey(product.apiID)) {
			int itemCount = menu.get(product.apiID);
			itemCount--;
			if (itemCount == 0) {
				menu.remove(product.apiID);

				int index = -1;
				for (int i = 0; i < productList.size(); i++) {
					if (productList.get(i).apiID.equals(product.apiID)) {
						index = i;
					}
				}
				if (index >= 0) {
					productList.remove(index);
				}
			} else {
				menu.put(product.apiID, itemCount);
			}
		}
	}

	/**
	 * Only overwrites the quantity of a product already in the basket; an absent product is not
	 * added.
	 */
	public static void change(Product product,int num) {
		if (menu.containsKey(product.apiID)) {
			menu.put(product.apiID, num);
		}
	}

	public static Product getProduct(int position) {
		return productList.get(position);
	}

	public static ArrayList<Product> getProducts() {
		return productList;
	}


	public static int getCount(Product product) {
		if (menu.containsKey(product.apiID))
			return menu.get(product.apiID);
		else
			return 0;
	}


	public static int getTotalCount() {
		int ii=0;
		for(int i : menu.values()){
			ii+=i;
		}
		return ii;
	}



	public static void Reset() {
		productList.clear();
		menu.clear();
	}

	/**
	 * Prefers maxPrice when positive, e.g. count 2, price 3, maxPrice 4 adds 8.
	 */
	public static double getSum() {
		double sum = 0.0D;
		for (Product product : productList) {
			int count = menu.get(product.apiID);
			if (product.maxPrice > 0.0D) {
				sum += count * product.maxPrice;
			} else {
				sum += count * product.price;
			}
		}

		return sum;
	}
	public static ArrayList<Object> getAllList(){
		DecimalFormat df=new DecimalFormat("##0.0#", DecimalFormatSymbols.getInstance(Locale.US));
		ArrayList<Object> ol = new ArrayList<>();
		int i = -1;
		if(productList.size() != 0){
			// The header shop comes from the first product, so the rows treat every product as
			// belonging to that shop. The subtotal uses price only, e.g. counts 2 and 1 at 2.5 and
			// 1.25 give a 6.25 row; an empty basket yields an empty list.
			Shop pp = productList.get(0).shop;
			i++;
			ol.add(i,pp);
			BigDecimal bd = BigDecimal.ZERO;
			for (Product p : productList) {
				i++;
				ol.add(i,p);
				int cnt = getCount(p);
				BigDecimal v = new BigDecimal(cnt * p.price);
				bd = bd.add(v);
			}
			i++;
			Product totalRow = new Product();
			totalRow.name = "合计";
			totalRow.price = Double.parseDouble(df.format(bd));
			ol.add(i, totalRow);
		}
		return ol;
	}

}
