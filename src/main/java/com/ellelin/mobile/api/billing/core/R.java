package com.ellelin.mobile.api.billing.core;

public final class R {
  private R() {
  }
}
