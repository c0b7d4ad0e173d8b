// Part of the stand-in for the shop's backend server: the product page (/product/{id}, and the
// one-product order it places through /mainOrder/new and pays through /mainOrder/{id}/sign) and
// the shop page (/shop/{id}, its browse counter and its products).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Backend.bool;
import static backend.Backend.error;
import static backend.Backend.num;
import static backend.Backend.obj;
import static backend.Backend.page;
import static backend.Backend.str;

final class ProductShopRoutes {

    private ProductShopRoutes() {
    }

    static void register(Backend b) {
        // ?expand=...,shop -> models.Product with asset, assets and the shop
        b.get("/product/{id}", r -> product(b, b.require("products", r.param("id"), "商品不存在"), r));
        // models.Shop with logoAsset, bannerAsset and fullAddress
        b.get("/shop/{id}", r -> shop(b, b.require("shops", r.param("id"), "店铺不存在")));
        // One more visit: browseCount goes up by one; answers the shop.
        b.get("/shop/{id}/browse", r -> {
            JsonObject s = b.require("shops", r.param("id"), "店铺不存在");
            s.addProperty("browseCount", (int) num(s, "browseCount") + 1);
            return shop(b, s);
        });
        // ?provinceId=&offset=&expand=shop -> models.ProductList: the shop's products on sale, in
        // their sort order. A product's province is its shop's, so provinceId narrows nothing here.
        b.get("/shop/{id}/products", r -> {
            String shopId = str(b.require("shops", r.param("id"), "店铺不存在"), "id");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : LocationRoutes.products(b, null, null)) {
                if (shopId.equals(str(p, "_shop"))) {
                    rows.add(p);
                }
            }
            return page(r, rows, p -> product(b, p, r));
        });
        // models.Order {orderProducts:{items:[{product:{id}, num}]}, useType, payType} (the product
        // page) -> the stored order, status "Create", priced at the product's price; the checkout's
        // order {orders:{items:[...]}} goes to OrderRoutes.newOrder. Needs the token.
        b.post("/mainOrder/new", r -> {
            JsonObject user = r.user();
            JsonObject body = r.body();
            if (body.has("userAddress")) {
                // the checkout's order, one line a shop
                return OrderRoutes.newOrder(b, user, body);
            }
            JsonArray lines = body.has("orderProducts") && body.getAsJsonObject("orderProducts").has("items")
                    ? body.getAsJsonObject("orderProducts").getAsJsonArray("items") : new JsonArray();
            if (lines.size() == 0) {
                throw error("请选择商品");
            }
            JsonArray items = new JsonArray();
            double total = 0;
            String shopId = null;
            for (JsonElement e : lines) {
                JsonObject line = e.getAsJsonObject();
                String productId = line.has("product") ? str(line.getAsJsonObject("product"), "id") : null;
                JsonObject p = b.require("products", productId, "商品不存在");
                JsonObject view = Views.product(b, p, new java.util.HashSet<>());
                int n = (int) num(line, "num");
                if (!bool(p, "state")) {
                    throw error("该商品已下架");
                }
                if (n <= 0 || n > num(view, "num")) {
                    throw error("商品库存不足");
                }
                double price = num(view, "price");
                total += price * n;
                shopId = str(p, "_shop");
                items.add(obj("id", String.valueOf(items.size() + 1), "productName", str(p, "name"),
                        "unit", str(p, "unit"), "num", n, "price", price, "type", str(p, "productType"),
                        "_product", str(p, "id")));
            }
            JsonObject order = obj("status", "Create", "price", Math.round(total * 100) / 100.0,
                    "orderType", "Market", "useType", str(body, "useType"), "payType", str(body, "payType"),
                    "remark", str(body, "remark"), "createTime", Backend.now(),
                    "orderProducts", obj("items", items), "_user", str(user, "id"), "_shop", shopId);
            b.insert("mainOrders", order);
            return Backend.pub(order);
        });
    }

    /** models.Product: the row's view plus asset (mainPicture), assets (pictureList), and the shop's view. */
    static JsonObject product(Backend b, JsonObject p, Backend.Req r) {
        JsonObject v = Views.product(b, p, r.expand());
        if (str(p, "mainPicture") != null) {
            v.add("asset", obj("remoteUrl", str(p, "mainPicture")));
        }
        JsonArray assets = new JsonArray();
        String pictures = str(p, "pictureList");
        if (pictures != null) {
            for (String url : pictures.split(",")) {
                if (!url.trim().isEmpty()) {
                    assets.add(obj("remoteUrl", url.trim()));
                }
            }
        }
        v.add("assets", obj("count", assets.size(), "items", assets));
        JsonObject shop = b.find("shops", str(p, "_shop"));
        if (v.has("shop") && shop != null) {
            v.add("shop", shop(b, shop));
        }
        return v;
    }

    /** models.Shop: the row plus logoAsset, bannerAsset and fullAddress (province name + address). */
    static JsonObject shop(Backend b, JsonObject s) {
        JsonObject v = Views.shop(s);
        if (str(s, "logo") != null) {
            v.add("logoAsset", obj("remoteUrl", str(s, "logo")));
        }
        if (str(s, "banner") != null) {
            v.add("bannerAsset", obj("remoteUrl", str(s, "banner")));
        }
        String province = str(b.find("provinces", str(s, "_province")), "name");
        v.addProperty("fullAddress", (province == null ? "" : province) + str(s, "address"));
        return v;
    }
}
