/*
 * Registers a supplier with AndroidAdvertisingProtocol that hands out one advertising
 * implementation built from the given activity.
 */
package com.ellelin.mobile.api.advertising;

import com.ellelin.mobile.android.BaseActivity;

public final class AdvertisingApiInitializer {

  public static void init(final BaseActivity activity) {
    AndroidAdvertisingProtocol.initialize(new AndroidAdvertisingProtocol.Supplier() {
      // Created once with the supplier, so every get call returns this same instance.
      private final AdvertisingProtocol advertisingApi = new GoogleAdvertisingApi(activity);

      @Override
      public AdvertisingProtocol get() {
        return advertisingApi;
      }
    });
  }
}
