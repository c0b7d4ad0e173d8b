/*
 * Holds two version strings: the current one and the upgrade one.
 */
package io.almezo.models;

@SuppressWarnings("ALL")
public class Version {
    public String upgradeVersion;
    public String currentVersion;
}
