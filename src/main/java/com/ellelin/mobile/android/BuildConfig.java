package com.ellelin.mobile.android;

public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.ellelin.mobile.android";
    public static final boolean DEBUG = false;
    public static final String platform = "android";
    public static final String buildName = "house-hunter-2024-12-09-195824.253";
    public static final String projectName = "house-hunter";
    public static final long long_operation_threshold = 0L;
    public static final boolean profiling = false;
    public static final boolean toastLongOperation = false;
    public static final boolean toastIoWrite = false;
    public static final boolean toastIoRead = false;
    public static final boolean toastGc = false;
    public static final boolean logging = false;
    public static final String serverUrl = "https://game-server.example/api";
    public static final boolean secureConnection = true;
    public static final String BUILD_TYPE = "release";
    public static final boolean allowReadLogs = false;
    public static final boolean useLegacySymbolFormat = false;
}
