// Part of the stand-in for the shop's backend server: the basket's checks (/sku/list, the
// full-down tiers, the hot list), the checkout (addresses, red bags, product tickets, fares, new
// orders) and payment (/mainOrder/{id}, its Alipay sign).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static backend.Backend.bool;
import static backend.Backend.error;
import static backend.Backend.list;
import static backend.Backend.num;
import static backend.Backend.obj;
import static backend.Backend.page;
import static backend.Backend.pub;
import static backend.Backend.str;

final class OrderRoutes {

    private OrderRoutes() {
    }

    static void register(Backend b) {
        // ?ids=a,b -> models.NewOrderProductList: one item per SKU id, in the order sent (the
        // basket pairs them by position); state is the product's on-sale flag
        b.get("/sku/list", r -> {
            List<JsonElement> items = new ArrayList<>();
            for (String id : r.query("ids", "").split(",")) {
                JsonObject product = productOfSku(b, id.trim());
                JsonObject sku = product == null ? obj("id", id.trim(), "num", 0) : sku(product, id.trim());
                items.add(obj("state", product != null && bool(product, "state"),
                        "productName", product == null ? null : str(product, "name"),
                        "product", product == null ? new JsonObject() : Views.product(b, product, r.expand()),
                        "sku", pub(sku)));
            }
            return list(items);
        });
        // models.FullDownList, rising by threshold (the app walks them in this order)
        b.get("/sys/fullDown", r -> {
            List<JsonElement> items = new ArrayList<>();
            for (JsonObject tier : fullDowns(b)) {
                items.add(pub(tier));
            }
            JsonObject answer = list(items);
            answer.addProperty("total", items.size());
            return answer;
        });
        // models.Address: the user's default address; {} when there is none (the checkout then
        // shows its "no address" row)
        b.get("/user/address/default", r -> {
            for (JsonObject a : addresses(b, r.user())) {
                if (bool(a, "isDefault")) {
                    return pub(a);
                }
            }
            return new JsonObject();
        });
        // models.AddressList: the user's addresses, the default first
        b.get("/user/addresss", r -> {
            List<JsonElement> items = new ArrayList<>();
            for (JsonObject a : addresses(b, r.user())) {
                items.add(pub(a));
            }
            return list(items);
        });
        // ?state=&offset=&limit= -> models.RedPacketList: the user's red bags in that state
        b.get("/user/redBags", r -> page(r, coupons(b, "redBags", r.user(), r.query("state")), Backend::pub));
        // ?state=&offset=&limit= -> models.ProductTicketList, each with its product
        b.get("/user/productTickets", r -> page(r, coupons(b, "productTickets", r.user(), r.query("state")), t -> {
            JsonObject v = pub(t);
            JsonObject product = b.find("products", str(t, "_product"));
            v.add("product", product == null ? obj("id", str(t, "_product")) : Views.product(b, product, r.expand()));
            return v;
        }));
        // models.Order -> models.FareList: the fare of each shop in the order
        b.post("/mainOrder/fare", r -> {
            r.user();
            List<JsonElement> items = new ArrayList<>();
            for (JsonObject shopLine : shopLines(r.body())) {
                JsonObject shop = b.require("shops", str(shopLine.getAsJsonObject("shop"), "id"), "店铺不存在");
                items.add(obj("id", str(shop, "id"), "fare", num(shop, "fare")));
            }
            return list(items);
        });
        // models.Order -> the new main order (models.Order: id, price, ...). See newOrder.
        // models.OrderResult {isPay, price, description} (and the order's other fields)
        b.get("/mainOrder/{id}", r -> {
            JsonObject order = ownOrder(b, r.user(), r.param("id"));
            JsonObject v = pub(order);
            v.addProperty("isPay", bool(order, "_paid"));
            if (bool(order, "_paid") && !"Recharge".equals(str(order, "orderType"))) {
                v.addProperty("description", str(b.single("orderSettings"), "afterPayDescription"));
            }
            return v;
        });
        // models.AlipaySign {sign}: the order string Alipay's SDK takes
        b.get("/mainOrder/{id}/sign", r -> {
            JsonObject order = ownOrder(b, r.user(), r.param("id"));
            String biz = "{\"out_trade_no\":\"" + str(order, "id") + "\",\"total_amount\":\""
                    + String.format("%.2f", num(order, "price")) + "\",\"subject\":\"订单" + str(order, "id") + "\"}";
            return obj("sign", "app_id=stand-in&method=alipay.trade.app.pay&charset=utf-8&biz_content=" + biz
                    + "&sign_type=RSA2&sign=" + Integer.toHexString(biz.hashCode()));
        });
    }

    /**
     * Checks and stores a new order and answers it with the price left to pay: the products at
     * their SKU prices, less the full-down tier (when the settings turn it on), the member
     * discount, the red bag (its firstValue, when its threshold secondValue is 0 or at most the
     * products' sum) and the product ticket (its price, at most one unit of its product), never
     * below 0; plus the shops' fares; less the coins (10 jf = 1 yuan) when isUseJf. Stock, coins
     * and coupons are taken at once; an order with nothing left to pay is paid. One row per shop
     * goes into "orders" (the buyer's order list), status "Pay" when paid, else "Create".
     */
    static JsonObject newOrder(Backend b, JsonObject user, JsonObject body) {
        JsonObject address = ownAddress(b, user, str(body.getAsJsonObject("userAddress"), "id"));
        List<JsonObject> shopLines = shopLines(body);
        if (shopLines.isEmpty()) {
            throw error("请选择商品");
        }
        double sum = 0;
        double fares = 0;
        List<JsonObject[]> lines = new ArrayList<>();
        for (JsonObject shopLine : shopLines) {
            JsonObject shop = b.require("shops", str(shopLine.getAsJsonObject("shop"), "id"), "店铺不存在");
            fares += Math.max(0, num(shop, "fare"));
            for (JsonElement e : items(shopLine.getAsJsonObject("orderProducts"))) {
                JsonObject line = e.getAsJsonObject();
                String skuId = str(line.getAsJsonObject("sku"), "id");
                JsonObject product = productOfSku(b, skuId);
                int count = (int) num(line, "num");
                if (product == null || !bool(product, "state")) {
                    throw error("有商品已下架");
                }
                JsonObject sku = sku(product, skuId);
                if (count <= 0 || count > num(sku, "num")) {
                    throw error(str(product, "name") + "库存不足");
                }
                sum += num(sku, "price") * count;
                lines.add(new JsonObject[]{shop, product, sku, line});
            }
        }
        double price = sum;
        if (bool(b.single("settings"), "isOpenFullDown")) {
            JsonObject tier = null;
            for (JsonObject t : fullDowns(b)) {
                if (num(t, "full") <= sum) {
                    tier = t;
                }
            }
            if (tier != null) {
                price -= num(tier, "down");
            }
        }
        price -= Math.floor((1 - num(user, "discount")) * price * 10) / 10.0;
        JsonObject redBag = usableCoupon(b, "redBags", user, body.getAsJsonObject("redBag"));
        if (redBag != null) {
            if (num(redBag, "secondValue") > 0 && num(redBag, "secondValue") > sum) {
                throw error("红包未满足使用条件");
            }
            price -= num(redBag, "firstValue");
        }
        JsonObject ticket = usableCoupon(b, "productTickets", user, body.getAsJsonObject("productTicket"));
        if (ticket != null) {
            JsonObject[] line = null;
            for (JsonObject[] l : lines) {
                if (str(l[1], "id").equals(str(ticket, "_product"))) {
                    line = l;
                }
            }
            if (line == null) {
                throw error("商品券不适用于所选商品");
            }
            price -= Math.min(num(ticket, "price"), num(line[2], "price"));
        }
        double total = Math.max(0, price) + fares;
        double coins = 0;
        if (bool(body, "isUseJf")) {
            coins = Math.min(num(user, "jf") / 10.0, total);
            total -= coins;
        }
        total = Math.round(total * 100) / 100.0;
        boolean paid = total <= 0;

        // Stored only now that every check has passed.
        for (JsonObject[] l : lines) {
            l[2].addProperty("num", num(l[2], "num") - num(l[3], "num"));
        }
        user.addProperty("jf", num(user, "jf") - Math.round(coins * 10));
        if (redBag != null) {
            redBag.addProperty("_state", Views.USED);
        }
        if (ticket != null) {
            ticket.addProperty("_state", Views.USED);
        }
        JsonObject order = b.insert("mainOrders", obj("price", total, "orderType", "Market",
                "payType", str(body, "payType"), "receiver", str(address, "receiver"),
                "telephone", str(address, "telephone"), "address", str(address, "address"),
                "isUseJf", bool(body, "isUseJf"), "createTime", Backend.now(),
                "_user", str(user, "id"), "_paid", paid, "_sum", sum, "_fare", fares, "_coins", coins,
                "_redBag", redBag == null ? null : str(redBag, "id"),
                "_productTicket", ticket == null ? null : str(ticket, "id")));
        for (JsonObject shopLine : shopLines) {
            JsonObject shop = b.find("shops", str(shopLine.getAsJsonObject("shop"), "id"));
            JsonArray products = new JsonArray();
            double shopSum = 0;
            for (JsonObject[] l : lines) {
                if (l[0] == shop) {
                    products.add(obj("id", str(l[2], "id"), "productName", str(l[1], "name"),
                            "skuName", str(l[2], "name"), "unit", str(l[1], "unit"), "num", num(l[3], "num"),
                            "price", num(l[2], "price"), "type", str(l[1], "productType"), "_product", str(l[1], "id")));
                    shopSum += num(l[2], "price") * num(l[3], "num");
                }
            }
            b.insert("orders", obj("status", paid ? "Pay" : "Create", "price", shopSum + Math.max(0, num(shop, "fare")),
                    "orderType", "Market", "payType", str(body, "payType"), "receiver", str(address, "receiver"),
                    "telephone", str(address, "telephone"), "address", str(address, "address"),
                    "remark", str(shopLine, "remark"), "createTime", Backend.now(),
                    "orderProducts", obj("items", products), "_user", str(user, "id"), "_shop", str(shop, "id"),
                    "_main", str(order, "id"), "_state", paid ? Views.UNUSED : "0"));
        }
        return pub(order);
    }

    /** The product that has a SKU with this id, or null. */
    private static JsonObject productOfSku(Backend b, String skuId) {
        for (JsonObject p : b.table("products")) {
            if (p.has("skus") && sku(p, skuId) != null) {
                return p;
            }
        }
        return null;
    }

    private static JsonObject sku(JsonObject product, String skuId) {
        for (JsonElement e : product.getAsJsonArray("skus")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(skuId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<JsonObject> fullDowns(Backend b) {
        List<JsonObject> tiers = new ArrayList<>(b.table("fullDowns"));
        tiers.sort(Comparator.comparingDouble(t -> num(t, "full")));
        return tiers;
    }

    /** The user's addresses that are not deleted, the default first. */
    private static List<JsonObject> addresses(Backend b, JsonObject user) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : b.where("addresses", "_user", str(user, "id"))) {
            if (!bool(a, "isDelete")) {
                rows.add(a);
            }
        }
        rows.sort(Comparator.comparing(a -> !bool(a, "isDefault")));
        return rows;
    }

    private static JsonObject ownAddress(Backend b, JsonObject user, String id) {
        JsonObject a = b.find("addresses", id);
        if (a == null || bool(a, "isDelete") || !str(user, "id").equals(str(a, "_user"))) {
            throw error("请先选择收货地址");
        }
        return a;
    }

    private static JsonObject ownOrder(Backend b, JsonObject user, String id) {
        JsonObject o = b.find("mainOrders", id);
        if (o == null || !str(user, "id").equals(str(o, "_user"))) {
            throw error(404, "订单不存在");
        }
        return o;
    }

    /** The user's coupons whose state now (see Views.couponState) is the one asked for. */
    private static List<JsonObject> coupons(Backend b, String table, JsonObject user, String state) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : b.where(table, "_user", str(user, "id"))) {
            if (state == null || state.isEmpty() || state.equals(Views.couponState(c))) {
                rows.add(c);
            }
        }
        return rows;
    }

    /** The coupon the order names ({"id": ...}), if any; it must be the user's and unused. */
    private static JsonObject usableCoupon(Backend b, String table, JsonObject user, JsonObject named) {
        String id = str(named, "id");
        if (id == null) {
            return null;
        }
        JsonObject c = b.find(table, id);
        if (c == null || !str(user, "id").equals(str(c, "_user")) || !Views.UNUSED.equals(Views.couponState(c))) {
            throw error("优惠券不可用");
        }
        return c;
    }

    private static List<JsonObject> shopLines(JsonObject order) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : items(order.getAsJsonObject("orders"))) {
            rows.add(e.getAsJsonObject());
        }
        return rows;
    }

    private static JsonArray items(JsonObject listObject) {
        return listObject != null && listObject.has("items") ? listObject.getAsJsonArray("items") : new JsonArray();
    }
}
