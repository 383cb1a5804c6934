package com.helpshift.core;

/**
 * Stand-in for the Helpshift SDK's HSContext: whether Helpshift.install has run in this process.
 */
public final class HSContext {
    private static volatile boolean installed;

    private HSContext() {
    }

    public static boolean verifyInstall() {
        return installed;
    }

    /**
     * The stand-in's own setter, for its Helpshift.install.
     */
    public static void setInstalled() {
        installed = true;
    }
}
