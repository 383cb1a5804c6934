package com.ellelin.mobile.api;

/**
 * A platform API of the game's Java side. haveSupport tells whether it serves the given API type.
 */
public interface Api {
    <T extends Api> boolean haveSupport(Class<T> apiClass);
}
