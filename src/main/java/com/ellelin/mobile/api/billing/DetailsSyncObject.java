/*
 * Holds a mutable, package-visible sync state that starts as OTHER_DETAILS_NOT_RECEIVED and takes
 * one of three enum values.
 */
package com.ellelin.mobile.api.billing;

final class DetailsSyncObject {
    SyncState syncState;

    DetailsSyncObject() {
        this.syncState = SyncState.OTHER_DETAILS_NOT_RECEIVED;
    }

    enum SyncState {
        OTHER_DETAILS_NOT_RECEIVED, OTHER_DETAILS_RECEIVED, OTHER_DETAILS_RECEIVED_WITH_ERROR
    }
}
