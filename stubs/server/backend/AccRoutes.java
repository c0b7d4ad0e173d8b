// Part of the stand-in for the shop's backend server: /acc (SMS codes, login by password or by
// code, registration, password reset).
package backend;

import com.google.gson.JsonObject;

import static backend.Backend.error;
import static backend.Backend.num;
import static backend.Backend.obj;
import static backend.Backend.str;

final class AccRoutes {

    private AccRoutes() {
    }

    static void register(Backend b) {
        // GET ?phone= -> models.RegisterModel; the code goes to the server's log
        b.get("/acc/code", r -> {
            String phone = phone(r.query("phone"));
            b.sendSmsCode(phone);
            return obj("username", phone, "message", "验证码已发送");
        });
        // models.LoginModel {username, password, deviceNo} -> LoginModel {token, username, jf}
        b.post("/acc/login", r -> {
            JsonObject body = r.body();
            JsonObject user = b.findBy("users", "username", str(body, "username"));
            String password = str(body, "password");
            if (user == null || password == null || !password.equals(str(user, "_password"))) {
                throw error("用户名或密码错误");
            }
            return loggedIn(b, user);
        });
        // models.LoginModel {username, code, deviceNo}; a phone without an account gets one
        b.post("/acc/login/code", r -> {
            JsonObject body = r.body();
            String phone = phone(str(body, "username"));
            b.checkSmsCode(phone, str(body, "code"));
            JsonObject user = b.findBy("users", "username", phone);
            if (user == null) {
                user = b.insert("users", newUser(phone, null));
            }
            return loggedIn(b, user);
        });
        // models.RegisterModel {username, password, confirmPassword, code, invitePhone, deviceNo}
        b.post("/acc/reg", r -> {
            JsonObject body = r.body();
            String phone = phone(str(body, "username"));
            if (b.findBy("users", "username", phone) != null) {
                throw error("该手机号已注册");
            }
            String password = password(body);
            JsonObject inviter = null;
            String invitePhone = str(body, "invitePhone");
            if (invitePhone != null && !invitePhone.isEmpty()) {
                inviter = b.findBy("users", "username", invitePhone);
                if (inviter == null) {
                    throw error("邀请人不存在");
                }
            }
            b.checkSmsCode(phone, str(body, "code"));
            JsonObject user = b.insert("users", newUser(phone, password));
            if (inviter != null) {
                user.addProperty("_inviter", str(inviter, "id"));
            }
            return obj("username", phone, "message", "注册成功");
        });
        // models.RegisterModel {username, password, confirmPassword, code}: a new password
        b.post("/acc/password", r -> {
            JsonObject body = r.body();
            String phone = phone(str(body, "username"));
            JsonObject user = b.findBy("users", "username", phone);
            if (user == null) {
                throw error("该手机号未注册");
            }
            String password = password(body);
            b.checkSmsCode(phone, str(body, "code"));
            user.addProperty("_password", password);
            return obj("username", phone, "message", "密码已重置");
        });
    }

    private static JsonObject loggedIn(Backend b, JsonObject user) {
        return obj("token", b.issueToken(user), "username", str(user, "username"), "jf", (int) num(user, "jf"));
    }

    static JsonObject newUser(String phone, String password) {
        JsonObject u = obj("username", phone, "telephone", phone, "jf", 0, "discount", 1.0,
                "userClass", 0, "showRevenue", false, "_created", Backend.now());
        if (password != null) {
            u.addProperty("_password", password);
        }
        return u;
    }

    /** An 11-digit mobile number starting with 1, or a 400 answer. */
    private static String phone(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw error("请输入正确的手机号");
        }
        return phone;
    }

    /** The body's password: at least 6 characters and equal to confirmPassword, or a 400 answer. */
    private static String password(JsonObject body) {
        String password = str(body, "password");
        if (password == null || password.length() < 6) {
            throw error("密码至少6位");
        }
        String confirm = str(body, "confirmPassword");
        if (confirm != null && !confirm.equals(password)) {
            throw error("两次输入的密码不一致");
        }
        return password;
    }
}
