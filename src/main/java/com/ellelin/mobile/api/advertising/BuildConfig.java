package com.ellelin.mobile.api.advertising;

public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.ellelin.mobile.api.advertising";
    public static final boolean adQualityEnabled = false;

    public static final String[] IRON_SOURCE_VERSIONS = new String[]{
            "IronSource SDK: 8.2.1",
            "AppsFlyer AdRevenue: 6.9.1",
            "AdQuality SDK disabled",
            "Google AdMob SDK: 23.0.0",
            "Google AdMob Adapter: 4.3.43",
            "Applovin SDK: 12.5.0",
            "Applovin Adapter: 4.3.44",
            "Chartboost SDK: 9.7.0",
            "Chartboost Adapter: 4.3.16",
            "MetaAudienceNetwork SDK: 6.17.0",
            "MetaAudienceNetwork Adapter: 4.3.46",
            "UnityAds SDK: 4.12.1",
            "UnityAds Adapter: 4.3.41",
            "Liftoff SDK: 7.3.2",
            "Liftoff Adapter: 4.3.24",
            "HyprMx SDK: 6.2.3",
            "HyprMx Adapter: 4.3.8",
            "InMobi SDK: 10.6.7",
            "InMobi Adapter: 4.3.24",
            "Mintegral SDK: 16.7.71",
            "Mintegral Adapter: 4.3.27",
            "MyTarget SDK disabled",
            "Pangle SDK: 6.1.0.6",
            "Pangle Adapter: 4.3.27",
            "Digital Turbine SDK: 8.2.7",
            "Digital Turbine Adapter: 4.3.31"
    };
}
