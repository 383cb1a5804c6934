package com.ellelin.mobile.api;

/**
 * A platform API facade that can tell which API class it stands for.
 */
public interface Api {
    <T extends Api> boolean haveSupport(Class<T> apiClass);
}
