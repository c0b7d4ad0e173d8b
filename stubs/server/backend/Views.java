// Part of the stand-in for the shop's backend server: the shapes in which the app's models
// (io.almezo.models) read the store's rows. Shared by the route classes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.Set;

import static backend.Backend.num;
import static backend.Backend.obj;
import static backend.Backend.pub;
import static backend.Backend.str;

/** Row to answer: the public fields plus what is computed from the store. */
final class Views {

    /** Coupon states (red bags, product tickets): the client's "10" unused, "20" used, "30" lost. */
    static final String UNUSED = "10";
    static final String USED = "20";
    static final String EXPIRED = "30";

    private Views() {
    }

    /**
     * models.Product: skus as {"count","items"}; price, maxPrice and num (stock) from the SKUs;
     * the shop when the request expands "shop".
     */
    static JsonObject product(Backend b, JsonObject p, Set<String> expand) {
        JsonObject v = pub(p);
        JsonArray skus = v.has("skus") ? v.getAsJsonArray("skus") : new JsonArray();
        if (skus.size() > 0) {
            double min = Double.MAX_VALUE;
            double max = 0;
            int stock = 0;
            for (JsonElement e : skus) {
                double price = num(e.getAsJsonObject(), "price");
                min = Math.min(min, price);
                max = Math.max(max, price);
                stock += (int) num(e.getAsJsonObject(), "num");
            }
            v.addProperty("price", min);
            v.addProperty("maxPrice", max);
            v.addProperty("num", stock);
        }
        v.add("skus", obj("count", skus.size(), "items", skus));
        if (expand.contains("shop")) {
            JsonObject shop = b.find("shops", str(p, "_shop"));
            if (shop != null) {
                v.add("shop", shop(shop));
            }
        }
        return v;
    }

    /** models.Shop. */
    static JsonObject shop(JsonObject s) {
        return pub(s);
    }

    /**
     * models.User: jfMoney from jf (10 jf = 1 yuan), the counts of usable red bags and product
     * tickets, and the user's own shop if there is one.
     */
    static JsonObject user(Backend b, JsonObject u) {
        JsonObject v = pub(u);
        String id = str(u, "id");
        v.addProperty("jfMoney", num(u, "jf") / 10.0);
        v.addProperty("redBagCount", countUnused(b, "redBags", id));
        v.addProperty("productTicketCount", countUnused(b, "productTickets", id));
        JsonObject shop = b.find("shops", str(u, "_shop"));
        if (shop != null) {
            v.add("shop", shop(shop));
        }
        return v;
    }

    /** A coupon's state now: its stored "_state", except that an unused one past endTime is lost. */
    static String couponState(JsonObject row) {
        String state = str(row, "_state");
        Date end = Backend.date(str(row, "endTime"));
        if (UNUSED.equals(state) && end != null && end.before(new Date())) {
            return EXPIRED;
        }
        return state;
    }

    private static int countUnused(Backend b, String table, String userId) {
        int n = 0;
        for (JsonObject row : b.where(table, "_user", userId)) {
            if (UNUSED.equals(couponState(row))) {
                n++;
            }
        }
        return n;
    }
}
