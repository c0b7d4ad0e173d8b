// Part of the stand-in for the shop's backend server: /sys (version, settings).
package backend;

import static backend.Backend.pub;

final class SysRoutes {

    private SysRoutes() {
    }

    static void register(Backend b) {
        // models.Version {upgradeVersion, currentVersion}; MainActivity.getVersion compares them
        // with the installed versionName.
        b.get("/sys/version/android", r -> pub(b.single("version")));
        // models.SysSet; DiscoveryNewFragment splits "service" by commas.
        b.get("/sys/set", r -> pub(b.single("settings")));
    }
}
