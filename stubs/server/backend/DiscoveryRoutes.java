// Part of the stand-in for the shop's backend server: the city chooser's lists, the product
// search of the home tab, and one product by id (the promo page's add-to-basket reads it).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import static backend.Backend.bool;
import static backend.Backend.list;
import static backend.Backend.num;
import static backend.Backend.obj;
import static backend.Backend.page;
import static backend.Backend.pub;
import static backend.Backend.str;

final class DiscoveryRoutes {

    /** orderBy of /location/product/search, as MarketSearchResultFragment sends it. */
    static final int SORT_TIME = 0;
    static final int SORT_SALES = 1;
    static final int SORT_PRICE_UP = 2;
    static final int SORT_PRICE_DOWN = 3;

    private DiscoveryRoutes() {
    }

    static void register(Backend b) {
        // models.MarketCityList: the cities marked hot, in id order
        b.get("/location/city/hot", r -> {
            List<JsonElement> items = new ArrayList<>();
            for (JsonObject city : b.table("cities")) {
                if (bool(city, "_hot")) {
                    items.add(pub(city));
                }
            }
            return list(items);
        });
        // models.MarketCityAlphaList: every city grouped by its initial "letter", A to Z
        b.get("/location/city/all", r -> {
            Map<String, JsonArray> groups = new TreeMap<>();
            for (JsonObject city : b.table("cities")) {
                String letter = String.valueOf(str(city, "letter")).toUpperCase(Locale.ROOT);
                groups.computeIfAbsent(letter, k -> new JsonArray()).add(pub(city));
            }
            List<JsonElement> items = new ArrayList<>();
            for (Map.Entry<String, JsonArray> e : groups.entrySet()) {
                items.add(obj("initial", e.getKey(), "citys", e.getValue()));
            }
            return list(items);
        });
        // ?keyword=&provinceId=&offset=&limit=&orderBy= -> models.ProductList (one page): the
        // products on sale in the province whose name holds the keyword, sorted by orderBy.
        b.get("/location/product/search", r -> {
            String keyword = r.query("keyword", "").trim().toLowerCase(Locale.ROOT);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : LocationRoutes.products(b, r.query("provinceId"), null)) {
                if (String.valueOf(str(p, "name")).toLowerCase(Locale.ROOT).contains(keyword)) {
                    rows.add(p);
                }
            }
            rows.sort(order(r.intQuery("orderBy", SORT_TIME)));
            return page(r, rows, p -> Views.product(b, p, r.expand()));
        });
    }

    /**
     * Time: newest first (ids are given in the order products were added); sales: most sold
     * first; price up or down by the lowest SKU price. Ties keep the id order.
     */
    private static Comparator<JsonObject> order(int sort) {
        Comparator<JsonObject> byId = Comparator.comparingLong(p -> Long.parseLong(str(p, "id")));
        switch (sort) {
            case SORT_SALES:
                return Comparator.<JsonObject>comparingDouble(p -> -num(p, "sellNum")).thenComparing(byId);
            case SORT_PRICE_UP:
                return Comparator.comparingDouble(DiscoveryRoutes::price).thenComparing(byId);
            case SORT_PRICE_DOWN:
                return Comparator.<JsonObject>comparingDouble(p -> -price(p)).thenComparing(byId);
            default:
                return byId.reversed();
        }
    }

    /** The lowest SKU price, as Views.product shows it. */
    private static double price(JsonObject p) {
        double min = Double.MAX_VALUE;
        if (p.has("skus")) {
            for (JsonElement sku : p.getAsJsonArray("skus")) {
                min = Math.min(min, num(sku.getAsJsonObject(), "price"));
            }
        }
        return min == Double.MAX_VALUE ? num(p, "price") : min;
    }
}
