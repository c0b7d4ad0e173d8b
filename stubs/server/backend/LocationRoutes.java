// Part of the stand-in for the shop's backend server: /location (the city from coordinates, the
// home screen's tags, ads and product lists).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static backend.Backend.bool;
import static backend.Backend.list;
import static backend.Backend.num;
import static backend.Backend.obj;
import static backend.Backend.page;
import static backend.Backend.pub;
import static backend.Backend.str;
import static backend.Backend.strings;

final class LocationRoutes {

    private LocationRoutes() {
    }

    static void register(Backend b) {
        // ?latitude=&longitude= -> models.MarketProvince {provinceId, info = the city's name}
        b.get("/location/province", r -> {
            JsonObject city = nearestCity(b, r.doubleQuery("latitude", 0), r.doubleQuery("longitude", 0));
            return obj("provinceId", str(city.getAsJsonObject("province"), "id"), "info", str(city, "name"));
        });
        // models.TagList, in the tags' order
        b.get("/location/tags", r -> {
            List<JsonElement> items = new ArrayList<>();
            for (JsonObject tag : sorted(b.table("tags"))) {
                items.add(pub(tag));
            }
            return list(items);
        });
        // models.AdList: the ads that are shown, by their "order"
        b.get("/location/ads", r -> {
            List<JsonObject> ads = new ArrayList<>();
            for (JsonObject ad : b.table("ads")) {
                if (bool(ad, "isShow")) {
                    ads.add(ad);
                }
            }
            ads.sort(Comparator.comparingDouble(ad -> num(ad, "order")));
            List<JsonElement> items = new ArrayList<>();
            for (JsonObject ad : ads) {
                items.add(pub(ad));
            }
            return list(items);
        });
        // ?provinceId=&offset=&limit=&expand=shop -> models.ProductList (one page)
        b.get("/location/product/all", r ->
                page(r, products(b, r.query("provinceId"), null), p -> Views.product(b, p, r.expand())));
        b.get("/location/tag/{id}/products", r -> {
            String tagId = b.require("tags", r.param("id"), "标签不存在").get("id").getAsString();
            return page(r, products(b, r.query("provinceId"), tagId), p -> Views.product(b, p, r.expand()));
        });
    }

    /**
     * The products on sale (state true) whose shop is in the province and which carry the tag
     * (either may be null: no filter), in their sort order.
     */
    static List<JsonObject> products(Backend b, String provinceId, String tagId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : b.table("products")) {
            if (!bool(p, "state")) {
                continue;
            }
            if (provinceId != null && !provinceId.isEmpty()
                    && !provinceId.equals(str(b.find("shops", str(p, "_shop")), "_province"))) {
                continue;
            }
            if (tagId != null && !strings(p, "_tags").contains(tagId)) {
                continue;
            }
            rows.add(p);
        }
        return sorted(rows);
    }

    /** Rows by "_sort", then by id (shorter first, so numeric ids keep their order). */
    static List<JsonObject> sorted(List<JsonObject> rows) {
        List<JsonObject> copy = new ArrayList<>(rows);
        copy.sort(Comparator.<JsonObject>comparingDouble(o -> num(o, "_sort"))
                .thenComparingInt(o -> String.valueOf(str(o, "id")).length())
                .thenComparing(o -> String.valueOf(str(o, "id"))));
        return copy;
    }

    /**
     * The seeded city nearest to the coordinates; (0, 0), i.e. no fix, gives the settings'
     * "_defaultCity".
     */
    static JsonObject nearestCity(Backend b, double lat, double lng) {
        JsonObject best = null;
        if (lat != 0 || lng != 0) {
            double bestDistance = Double.MAX_VALUE;
            double cos = Math.cos(Math.toRadians(lat));
            for (JsonObject city : b.table("cities")) {
                double dLat = num(city, "_lat") - lat;
                double dLng = (num(city, "_lng") - lng) * cos;
                double distance = dLat * dLat + dLng * dLng;
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = city;
                }
            }
        }
        if (best == null) {
            best = b.find("cities", str(b.single("settings"), "_defaultCity"));
        }
        if (best == null) {
            throw Backend.error(404, "没有开通的城市");
        }
        return best;
    }
}
