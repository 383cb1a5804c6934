/*
 * Enumerates app store channels, each pairing a short channel key with a store display name;
 * findByString turns a key back into its constant.
 */
package com.ellelin.mobile.app;

public enum FlexionChannelType {
    AMAZON("Amazon", "Amazon Appstore"),
    SAMSUNG("samsungapps", "Samsung Galaxy Store"),
    HUAWEI("Huawei", "Huawei AppGallery"),
    ONE_STORE("onestore", "ONE Store"),
    XIAOMI("xiaomi", "Xiaomi GetApps Store"),
    APTOIDE("apt", "Aptoide"),
    GAMES_HUB("dtgameshub", "DT GamesHub"),
    INSTANT_PLAYS("samsunginstantplays", "Samsung Game Launcher"),
    DIGITAL_TURBINE("digitalturbine", "Digital Turbine");

    private final String channel;
    private final String storeName;

    FlexionChannelType(String channel, String storeName) {
        this.channel = channel;
        this.storeName = storeName;
    }

    /**
     * Scans constants in declaration order and compares keys exactly and case-sensitively, so a
     * key that differs only in letter case does not match; a null or unknown key falls out of the
     * loop and raises IllegalStateException.
     */
    public static FlexionChannelType findByString(String s) {
        for (FlexionChannelType chType : values()) {
            if (chType.getChannel().equals(s)) {
                return chType;
            }
        }
        throw new IllegalStateException("Unknown channel "  +s);
    }

    public String getChannel() {
        return channel;
    }

    public String getStoreName() {
        return storeName;
    }
}
