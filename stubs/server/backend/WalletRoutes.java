// Part of the stand-in for the shop's backend server: the user's coins (阡陌币: recharge options,
// recharge orders and their Alipay sign, recharge codes, the points record), earnings (flows,
// totals, withdrawal, the Alipay account), invited users, red bags and product tickets.
package backend;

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

final class WalletRoutes {

    private WalletRoutes() {
    }

    static void register(Backend b) {
        // models.RechargeList: the recharge options by price
        b.get("/sys/recharge", r -> {
            List<JsonObject> rows = new ArrayList<>(b.table("recharges"));
            rows.sort(Comparator.comparingDouble(x -> num(x, "price")));
            List<JsonElement> items = new ArrayList<>();
            for (JsonObject row : rows) {
                items.add(pub(row));
            }
            return list(items);
        });
        // ?phone= -> models.Result {exist}
        b.post("/acc/phoneExist", r -> obj("exist", b.findBy("users", "username", r.query("phone")) != null));
        // models.Order {telephone, rechargeId, payType} -> the new unpaid recharge order
        b.post("/mainOrder/recharge", r -> {
            JsonObject user = r.user();
            JsonObject body = r.body();
            String phone = str(body, "telephone");
            if (phone == null || !phone.matches("1\\d{10}")) {
                throw error("请输入11位手机号");
            }
            JsonObject recharge = b.require("recharges", str(body, "rechargeId"), "充值面额不存在");
            String payType = str(body, "payType");
            if (!"Alipay".equals(payType) && !"WeiXin".equals(payType)) {
                throw error("请选择支付方式");
            }
            JsonObject order = b.insert("mainOrders", obj("orderType", "Recharge", "status", "Create",
                    "price", num(recharge, "price"), "payType", payType, "telephone", phone,
                    "title", "充值" + (int) num(recharge, "num") + "币", "createTime", Backend.now(),
                    "_paid", false, "_user", str(user, "id"), "_recharge", str(recharge, "id")));
            return pub(order);
        });
        // ?code=&phone= -> models.Result; the code's coins go to that phone's account (made if new)
        b.post("/user/coupon", r -> {
            r.user();
            JsonObject code = b.findBy("rechargeCodes", "code", r.query("code"));
            if (code == null || bool(code, "_used")) {
                throw error("兑换码无效或已使用");
            }
            String phone = r.query("phone");
            if (phone == null || !phone.matches("1\\d{10}")) {
                throw error("请输入11位手机号");
            }
            JsonObject target = b.findBy("users", "username", phone);
            if (target == null) {
                target = b.insert("users", AccRoutes.newUser(phone, null));
            }
            int jf = (int) num(code, "jf");
            code.addProperty("_used", true);
            addJf(b, target, jf, "兑换码充值");
            return obj("jf", jf, "message", "充值成功");
        });
        // ?offset=&limit= -> models.IntegralList: the user's coin record, newest first
        b.get("/user/jfs", r -> page(r, newest(b.where("jfs", "_user", str(r.user(), "id"))), Backend::pub));
        // ?offset=&limit= -> models.FlowsList: the user's earning flows, newest first
        b.get("/user/flows", r -> page(r, newest(b.where("flows", "_user", str(r.user(), "id"))), Backend::pub));
        // models.Result {remain, total, inviteCount}
        b.get("/user/flowCount", r -> {
            JsonObject user = r.user();
            double total = 0;
            for (JsonObject flow : b.where("flows", "_user", str(user, "id"))) {
                total += Math.max(0, num(flow, "total"));
            }
            return obj("remain", remain(b, user), "total", total,
                    "inviteCount", b.where("users", "_inviter", str(user, "id")).size());
        });
        // ?type=1 to the coin account, 0 to Alipay; models.Result {total} -> Result {remain, total}
        b.post("/user/flow", r -> {
            JsonObject user = r.user();
            double amount = num(r.body(), "total");
            boolean alipay = "0".equals(r.query("type"));
            if (amount <= 0) {
                throw error("请输入提现金额");
            }
            if (amount > remain(b, user)) {
                throw error("提现金额不能大于可提现金额");
            }
            if (alipay && (str(user, "alipayAccount") == null || str(user, "alipayName") == null)) {
                throw error("请先设置支付宝账号");
            }
            b.insert("flows", obj("flowType", alipay ? "Withdrawing" : "Withdrawn",
                    "typeName", alipay ? "提现中" : "已提现", "remark", alipay
                            ? "提现至支付宝 " + str(user, "alipayAccount") : "提现至账户",
                    "total", -amount, "time", Backend.now(), "_user", str(user, "id")));
            if (!alipay) {
                // 10 coins are 1 yuan (see Views.user's jfMoney)
                addJf(b, user, (int) Math.round(amount * 10), "收入提现至账户");
            }
            return obj("remain", remain(b, user), "total", amount);
        });
        // ?offset= -> models.InviterList: the users this user invited, newest first
        b.get("/user/invites", r -> page(r, invitees(b, str(r.user(), "id")), WalletRoutes::invite));
        // ?username=&offset= -> models.InviterList: the users invited by one of this user's invitees
        b.get("/user/sub/invites", r -> {
            JsonObject sub = b.findBy("users", "username", r.query("username"));
            if (sub == null || !str(r.user(), "id").equals(str(sub, "_inviter"))) {
                throw error("只能查看自己邀请的用户");
            }
            return page(r, invitees(b, str(sub, "id")), WalletRoutes::invite);
        });
        // models.RedPacketCount / ProductTicketCount {count, noUse, hasUse, expired}
        b.get("/user/redBag/count", r -> counts(b, "redBags", r.user()));
        b.get("/user/productTicket/count", r -> counts(b, "productTickets", r.user()));
    }

    /** The recharge order named by the path, if it is the user's; else a 404 answer. */
    private static JsonObject ownOrder(Backend b, Backend.Req r) {
        JsonObject order = b.find("mainOrders", r.param("id"));
        if (order == null || !str(r.user(), "id").equals(str(order, "_user"))) {
            throw error(404, "订单不存在");
        }
        return order;
    }

    /** Adds coins to the user and a line to their coin record. */
    private static void addJf(Backend b, JsonObject user, int jf, String remark) {
        user.addProperty("jf", (int) num(user, "jf") + jf);
        b.insert("jfs", obj("remark", remark, "total", jf, "time", Backend.now(), "_user", str(user, "id")));
    }

    /** What the user may still withdraw: the sum of their flows (withdrawals are negative). */
    private static double remain(Backend b, JsonObject user) {
        double remain = 0;
        for (JsonObject flow : b.where("flows", "_user", str(user, "id"))) {
            remain += num(flow, "total");
        }
        return Math.round(remain * 100) / 100.0;
    }

    private static List<JsonObject> newest(List<JsonObject> rows) {
        rows.sort(Comparator.comparing((JsonObject x) -> String.valueOf(str(x, "time"))).reversed());
        return rows;
    }

    private static List<JsonObject> invitees(Backend b, String userId) {
        List<JsonObject> rows = b.where("users", "_inviter", userId);
        rows.sort(Comparator.comparing((JsonObject x) -> String.valueOf(str(x, "_created"))).reversed());
        return rows;
    }

    /** models.Inviter {id, time, toUser} for an invited user. */
    private static JsonElement invite(JsonObject user) {
        return obj("id", str(user, "id"), "time", str(user, "_created"), "toUser",
                obj("username", str(user, "username"), "nickname", str(user, "nickname")));
    }

    private static JsonObject counts(Backend b, String table, JsonObject user) {
        int noUse = 0;
        int hasUse = 0;
        int expired = 0;
        List<JsonObject> rows = b.where(table, "_user", str(user, "id"));
        for (JsonObject row : rows) {
            String state = Views.couponState(row);
            if (Views.UNUSED.equals(state)) {
                noUse++;
            } else if (Views.USED.equals(state)) {
                hasUse++;
            } else if (Views.EXPIRED.equals(state)) {
                expired++;
            }
        }
        return obj("count", rows.size(), "noUse", noUse, "hasUse", hasUse, "expired", expired);
    }

    /** The user's coupons in the query's state ("10" unused, "20" used, "30" expired). */
    private static List<JsonObject> byState(Backend b, String table, Backend.Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : b.where(table, "_user", str(r.user(), "id"))) {
            if (Views.couponState(row).equals(r.query("state"))) {
                rows.add(row);
            }
        }
        return rows;
    }
}
