/*
 * Completion callback for actions with no result value: onSuccess carries no data, and onFail
 * carries a mapped error plus a message.
 */
package com.ellelin.mobile.api.social;

public interface GameServicesListener {
    void onSuccess();

    void onFail(GameServiceError error, String errorMessage);
}
