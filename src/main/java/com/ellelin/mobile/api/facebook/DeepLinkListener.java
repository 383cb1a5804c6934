/*
 * One callback delivers links that open the app directly and the other delivers deferred links,
 * each split into scheme, host, path and query map.
 */
package com.ellelin.mobile.api.facebook;

import java.util.Map;

public interface DeepLinkListener {
  void onFetchDeepLink(
      String scheme, String host, String path, Map<String, String> queryParams);

  void onFetchDeferredDeepLink(
      String scheme, String host, String path, Map<String, String> queryParams);
}
