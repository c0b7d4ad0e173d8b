// Part of the stand-in for the shop's backend server: /user (the logged-in user, by the token
// header).
package backend;

final class UserRoutes {

    private UserRoutes() {
    }

    static void register(Backend b) {
        // models.User; 401 without a valid token
        b.get("/user", r -> Views.user(b, r.user()));
    }
}
