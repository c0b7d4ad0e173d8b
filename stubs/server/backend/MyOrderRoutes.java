// Part of the stand-in for the shop's backend server: the buyer's orders (the list by state, the
// logistics trace, confirm receipt, review), the hot products shown beside the trace, and /upload
// (the pictures of a review; the server keeps them and serves them under /img/).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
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

/**
 * Orders are rows of "orders", one per shop of a checkout: "_user", "_shop", "status",
 * "createTime", and "orderProducts": {"items": [{..., "_product", "_sku"}]}; "logistics" (company),
 * "waybill" and "_trace" (the courier's entries) once shipped. The state the app asks for is read
 * from the status: "10" Pay/RefundApplication/Refunding (待发货), "20" Ship (待收货), "30" Confirm
 * (待评价), "40" Review/RefundFinish (已完成); other statuses (Create, Cancel) are in no state.
 */
final class MyOrderRoutes {

    private MyOrderRoutes() {
    }

    static void register(Backend b) {
        // ?state=&offset=&limit= -> models.OrderList of the user's orders in that state, newest first
        b.get("/user/orders", r -> {
            String user = str(r.user(), "id");
            String state = r.query("state", "");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : b.where("orders", "_user", user)) {
                if (state.equals(stateOf(str(o, "status")))) {
                    rows.add(o);
                }
            }
            rows.sort(Comparator.comparing((JsonObject o) -> String.valueOf(str(o, "createTime"))).reversed()
                    .thenComparing(o -> -num(o, "id")));
            return page(r, rows, o -> order(b, o));
        });
        // models.LogisticsList: the courier's entries, newest first
        b.get("/order/{id}/logistics", r -> {
            JsonObject o = own(b, r);
            List<JsonObject> trace = new ArrayList<>();
            JsonElement t = o.get("_trace");
            if (t != null && t.isJsonArray()) {
                for (JsonElement e : t.getAsJsonArray()) {
                    JsonObject entry = e.getAsJsonObject().deepCopy();
                    entry.addProperty("Waybill_No", str(o, "waybill"));
                    trace.add(entry);
                }
            }
            trace.sort(Comparator.comparing((JsonObject e) -> String.valueOf(str(e, "Upload_Time"))).reversed());
            return list(trace);
        });
        // models.Result: a shipped order is received and waits for its review
        b.post("/order/{id}/confirm", r -> {
            JsonObject o = own(b, r);
            if (!"Ship".equals(str(o, "status"))) {
                throw error("订单当前不能确认收货");
            }
            o.addProperty("status", "Confirm");
            o.addProperty("confirmTime", Backend.now());
            return obj("result", 1);
        });
        // models.OrderRemarkList {items: [{product: {id}, content, pictureList}]} -> models.Result
        // with jf, the coins credited (orderSettings._reviewJf per reviewed product)
        b.post("/order/{id}/review", r -> {
            JsonObject o = own(b, r);
            JsonObject user = r.user();
            if (!"Confirm".equals(str(o, "status"))) {
                throw error("订单当前不能评价");
            }
            List<String> products = new ArrayList<>();
            for (JsonElement e : o.getAsJsonObject("orderProducts").getAsJsonArray("items")) {
                products.add(str(e.getAsJsonObject(), "_product"));
            }
            JsonArray items = r.body().has("items") ? r.body().getAsJsonArray("items") : new JsonArray();
            List<JsonObject> reviews = new ArrayList<>();
            for (JsonElement e : items) {
                JsonObject item = e.getAsJsonObject();
                String product = item.has("product") ? str(item.getAsJsonObject("product"), "id") : null;
                String content = str(item, "content");
                if (!products.contains(product)) {
                    throw error("订单中没有这件商品");
                }
                if (content == null || content.trim().isEmpty()) {
                    throw error("请先评价一条商品");
                }
                reviews.add(obj("content", content, "pictureList", str(item, "pictureList"),
                        "time", Backend.now(), "_user", str(user, "id"), "_product", product,
                        "_order", str(o, "id")));
            }
            if (reviews.isEmpty()) {
                throw error("请先评价一条商品");
            }
            for (JsonObject review : reviews) {
                b.insert("reviews", review);
            }
            int jf = (int) num(b.single("orderSettings"), "_reviewJf") * reviews.size();
            user.addProperty("jf", (int) num(user, "jf") + jf);
            o.addProperty("status", "Review");
            return obj("result", 1, "jf", jf);
        });
        // ?provinceId= -> models.ProductList: the hot products on sale in the province
        b.get("/location/product/hot", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : LocationRoutes.products(b, r.query("provinceId"), null)) {
                if (bool(p, "_hot")) {
                    rows.add(p);
                }
            }
            return page(r, rows, p -> Views.product(b, p, r.expand()));
        });
        // multipart/form-data with one file -> models.AssetResult {url}; the file is served at the url
        b.post("/upload", r -> {
            r.user();
            byte[] file = filePart(r);
            String name = "upload-" + (b.files.size() + 1) + ".jpg";
            b.files.put(name, new Backend.Raw(file, "image/jpeg"));
            return obj("url", b.baseUrl() + "/img/" + name);
        });
    }

    /** The app's state code for an order status, or null when the order is in none. */
    static String stateOf(String status) {
        if (status == null) {
            return null;
        }
        switch (status) {
            case "Pay":
            case "RefundApplication":
            case "Refunding":
                return "10";
            case "Ship":
                return "20";
            case "Confirm":
                return "30";
            case "Review":
            case "RefundFinish":
                return "40";
            default:
                return null;
        }
    }

    /** The order of the path's id, if it is the logged-in user's (else 404). */
    private static JsonObject own(Backend b, Backend.Req r) {
        JsonObject o = b.require("orders", r.param("id"), "订单不存在");
        if (!str(r.user(), "id").equals(str(o, "_user"))) {
            throw error(404, "订单不存在");
        }
        return o;
    }

    /** models.Order: the shop, each line's product, and whether the trace can be shown. */
    static JsonObject order(Backend b, JsonObject o) {
        JsonObject v = pub(o);
        JsonObject shop = b.find("shops", str(o, "_shop"));
        if (shop != null) {
            v.add("shop", Views.shop(shop));
        }
        JsonArray lines = new JsonArray();
        for (JsonElement e : o.getAsJsonObject("orderProducts").getAsJsonArray("items")) {
            JsonObject line = pub(e.getAsJsonObject());
            JsonObject product = b.find("products", str(e.getAsJsonObject(), "_product"));
            if (product != null) {
                line.add("product", Views.product(b, product, Collections.emptySet()));
            }
            lines.add(line);
        }
        v.add("orderProducts", obj("items", lines));
        String waybill = str(o, "waybill");
        v.addProperty("isShowLogistics", waybill != null && !waybill.isEmpty());
        return v;
    }

    /** The bytes of the first part of a multipart body. */
    private static byte[] filePart(Backend.Req r) {
        String type = r.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            throw error("没有上传文件");
        }
        byte[] body = r.bytes();
        byte[] boundary = ("\r\n--" + type.substring(at + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        int end = start < 0 ? -1 : indexOf(body, boundary, start + 4);
        if (end < 0) {
            throw error("没有上传文件");
        }
        byte[] file = new byte[end - start - 4];
        System.arraycopy(body, start + 4, file, 0, file.length);
        return file;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
