package com.ellelin.mobile.apis.android;

public final class R {
    private R() {
    }
}
