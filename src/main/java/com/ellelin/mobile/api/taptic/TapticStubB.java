package com.ellelin.mobile.api.taptic;

// Empty placeholder class.
public final class TapticStubB {
}
