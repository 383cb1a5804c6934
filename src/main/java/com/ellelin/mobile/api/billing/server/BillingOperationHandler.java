/*
 * Generic completion callback: success without data, or a failure message and error code.
 */
package com.ellelin.mobile.api.billing.server;

import com.ellelin.mobile.api.billing.BillingErrorCode;

public interface BillingOperationHandler {
  void onSuccess();
  void onFailure(final String message, final BillingErrorCode code);
}
