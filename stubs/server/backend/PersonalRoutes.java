// Part of the stand-in for the shop's backend server: the personal centre (profile changes, order
// counts, applications), the user's delivery addresses with the province / city / area / street
// tree they are picked from, feedback, and /upload (a picture kept by the server and served by
// ImageRoutes).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static backend.Backend.bool;
import static backend.Backend.error;
import static backend.Backend.list;
import static backend.Backend.obj;
import static backend.Backend.pub;
import static backend.Backend.str;

final class PersonalRoutes {

    /** User fields the app may change through POST /user. */
    private static final List<String> USER_FIELDS = Arrays.asList("nickname", "logo", "alipayAccount", "alipayName", "gender", "coverImage", "headImage");

    private PersonalRoutes() {
    }

    static void register(Backend b) {
        // models.User with only the changed fields set -> the stored user (models.User)
        b.post("/user", r -> {
            JsonObject user = r.user();
            JsonObject body = r.body();
            for (String field : USER_FIELDS) {
                String value = str(body, field);
                if (value != null) {
                    if (value.trim().isEmpty()) {
                        throw error("nickname".equals(field) ? "昵称不能为空" : "参数错误");
                    }
                    user.addProperty(field, value);
                }
            }
            return Views.user(b, user);
        });
        // models.OrderCount: the user's orders by status (Pay: paid, not shipped; Ship: shipped;
        // Confirm: received, not reviewed)
        b.get("/user/order/num", r -> {
            String id = str(r.user(), "id");
            int pay = 0;
            int ship = 0;
            int confirm = 0;
            for (JsonObject order : b.where("orders", "_user", id)) {
                String status = str(order, "status");
                if ("Pay".equals(status)) {
                    pay++;
                } else if ("Ship".equals(status)) {
                    ship++;
                } else if ("Confirm".equals(status)) {
                    confirm++;
                }
            }
            return obj("payNum", pay, "shipNum", ship, "confirmNum", confirm);
        });
        // models.PostModel {type} -> models.Result; the application is kept
        b.post("/user/application", r -> {
            JsonObject user = r.user();
            String type = str(r.body(), "type");
            if (type == null || type.isEmpty()) {
                throw error("申请类型不能为空");
            }
            b.insert("applications", obj("type", type, "time", Backend.now(), "_user", str(user, "id")));
            return obj("result", 1);
        });

        // models.ProvinceList: each province with its cities ("citys"), each city with its areas
        b.get("/province/list", r -> {
            List<JsonElement> provinces = new ArrayList<>();
            for (JsonObject p : b.table("provinces")) {
                List<JsonElement> cities = new ArrayList<>();
                for (JsonObject c : b.table("cities")) {
                    if (str(p, "id").equals(str(c.getAsJsonObject("province"), "id"))) {
                        List<JsonElement> areas = new ArrayList<>();
                        for (JsonObject a : b.where("areas", "_city", str(c, "id"))) {
                            areas.add(obj("id", str(a, "id"), "name", str(a, "name")));
                        }
                        cities.add(obj("id", str(c, "id"), "name", str(c, "name"), "areas", list(areas)));
                    }
                }
                provinces.add(obj("id", str(p, "id"), "name", str(p, "name"), "citys", list(cities)));
            }
            return list(provinces);
        });
        // models.StreetList of an area
        b.get("/area/{id}/streets", r -> {
            String areaId = str(b.require("areas", r.param("id"), "区域不存在"), "id");
            List<JsonElement> streets = new ArrayList<>();
            for (JsonObject s : b.where("streets", "_area", areaId)) {
                streets.add(pub(s));
            }
            return list(streets);
        });

        // models.Address with province, city, area and street (?expand= names them; they are
        // always given)
        b.get("/address/{id}", r -> pub(own(b, r)));
        // models.Address -> the stored address
        b.post("/address", r -> {
            JsonObject user = r.user();
            JsonObject row = new JsonObject();
            row.addProperty("type", "Home");
            row.addProperty("isDefault", false);
            row.addProperty("state", true);
            row.addProperty("isDelete", false);
            row.addProperty("_user", str(user, "id"));
            fill(b, row, r.body());
            b.insert("addresses", row);
            if (bool(row, "isDefault")) {
                makeDefault(b, row);
            }
            return pub(row);
        });
        b.post("/address/{id}/default", r -> {
            JsonObject row = own(b, r);
            makeDefault(b, row);
            return pub(row);
        });
        b.post("/address/{id}", r -> {
            JsonObject row = own(b, r);
            fill(b, row, r.body());
            if (bool(row, "isDefault")) {
                makeDefault(b, row);
            }
            return pub(row);
        });
        b.delete("/address/{id}", r -> {
            JsonObject row = own(b, r);
            b.table("addresses").remove(row);
            return pub(row);
        });

        // models.FeedBack {content, pictureList "url,url"} -> the stored feedback
        b.post("/feedback", r -> {
            JsonObject body = r.body();
            String content = str(body, "content");
            if (content == null || content.isEmpty()) {
                throw error("请先输入内容");
            }
            JsonObject user = r.userOrNull();
            JsonObject row = obj("content", content, "pictureList", str(body, "pictureList"),
                    "type", str(body, "type"), "time", Backend.now(),
                    "_user", user == null ? null : str(user, "id"));
            b.insert("feedbacks", row);
            return pub(row);
        });

    }

    /** The address named by the path, if it is the logged-in user's; else 404. */
    private static JsonObject own(Backend b, Backend.Req r) {
        JsonObject row = b.find("addresses", r.param("id"));
        if (row == null || !str(r.user(), "id").equals(str(row, "_user"))) {
            throw error(404, "地址不存在");
        }
        return row;
    }

    /**
     * Copies the fields a client sets (receiver, telephone, detail, isDefault and the picked
     * province, city, area and street, by id) into the row, with the names from the store, and
     * writes the full address.
     */
    private static void fill(Backend b, JsonObject row, JsonObject body) {
        for (String field : new String[]{"receiver", "telephone", "detail"}) {
            if (str(body, field) != null) {
                row.addProperty(field, str(body, field));
            }
        }
        if (body.has("isDefault")) {
            row.addProperty("isDefault", bool(body, "isDefault"));
        }
        place(b, row, body, "province", "provinces");
        place(b, row, body, "city", "cities");
        place(b, row, body, "area", "areas");
        if (body.has("street") || body.has("area")) {
            row.remove("street");
            place(b, row, body, "street", "streets");
        }
        if (str(row, "receiver") == null || str(row, "receiver").trim().isEmpty()) {
            throw error("请输入收货人");
        }
        if (str(row, "telephone") == null || str(row, "telephone").length() != 11) {
            throw error("请输入正确的电话号码");
        }
        if (!row.has("area")) {
            throw error("请选择区域");
        }
        StringBuilder full = new StringBuilder();
        for (String key : new String[]{"province", "city", "area", "street"}) {
            if (row.has(key)) {
                full.append(str(row.getAsJsonObject(key), "name"));
            }
        }
        row.addProperty("address", full.append(str(row, "detail") == null ? "" : str(row, "detail")).toString());
    }

    private static void place(Backend b, JsonObject row, JsonObject body, String key, String table) {
        JsonElement e = body.get(key);
        if (e == null || !e.isJsonObject()) {
            return;
        }
        JsonObject found = b.find(table, str(e.getAsJsonObject(), "id"));
        if (found == null) {
            throw error("地址信息有误");
        }
        row.add(key, obj("id", str(found, "id"), "name", str(found, "name")));
    }

    private static void makeDefault(Backend b, JsonObject row) {
        for (JsonObject a : b.where("addresses", "_user", str(row, "_user"))) {
            a.addProperty("isDefault", a == row);
        }
    }

    /** The bytes of the first part of a multipart/form-data body that carries a file name. */
    private static byte[] filePart(Backend.Req r) {
        String contentType = r.header("Content-Type");
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            throw error("没有上传文件");
        }
        String boundary = "--" + contentType.substring(at + "boundary=".length()).replace("\"", "").trim();
        // ISO-8859-1 maps each byte to one char, so indexes in the text are indexes in the bytes.
        byte[] body = r.bytes();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf(boundary);
        while (part >= 0) {
            int headersEnd = text.indexOf("\r\n\r\n", part);
            int next = text.indexOf("\r\n" + boundary, headersEnd < 0 ? part : headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            if (text.substring(part, headersEnd).contains("filename=")) {
                return Arrays.copyOfRange(body, headersEnd + 4, next);
            }
            part = next + 2;
        }
        throw error("没有上传文件");
    }

    private static boolean isPng(byte[] file) {
        return file.length > 4 && file[0] == (byte) 0x89 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G';
    }
}
