/*
 * Callback told either that impression-level revenue data arrived or that none did.
 */
package com.ellelin.mobile.api.advertising;

public interface AdRevenueListener {
  void onAdRevenueReceived(ImpressionLevelData ilData);

  void onAdRevenueEmpty();
}
