/*
 * Five named proration choices for a subscription change, carrying no values.
 */
package com.ellelin.mobile.api.billing;

public enum SubscriptionProrationMode {
  IMMEDIATE_WITH_TIME_PRORATION,
  IMMEDIATE_AND_CHARGE_PRORATED_PRICE,
  IMMEDIATE_WITHOUT_PRORATION,
  DEFERRED,
  IMMEDIATE_AND_CHARGE_FULL_PRICE,
}
