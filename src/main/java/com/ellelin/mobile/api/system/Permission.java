package com.ellelin.mobile.api.system;

/**
 * A permission the engine asks about. The ordinal is the wire value; the id is matched against
 * AndroidSystemToolsSdk's InternalPermission ids.
 */
public enum Permission {
    WRITE_APP_SPECIFIC_EXTERNAL_STORAGE(0);

    private final int id;

    Permission(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
