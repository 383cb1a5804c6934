/*
 * Holds the string keys that name ad revenue details, such as segment, lifetime revenue,
 * impression id and encrypted CPM; the class only declares constants.
 */
package com.ellelin.mobile.api.advertising;

public final class AdRevenueConsts {
  public static final String ABTEST = "ab";
  public static final String SEGMENT_NAME = "segmentName";
  public static final String LIFETIME_REVENUE = "lifetimeRevenue";
  public static final String IMPRESSION_ID = "impressionId";
  public static final String PRICE_ACCURACY_NAME = "priceAccuracyName";
  public static final String ENCRYPTED_CPM = "encryptedCPM";
  public static final String RENDERING_SDK = "renderingSdk";
}
