/*
 * Keeps a registry of StorageApiProtocol instances addressed by integer handles, with static
 * methods that forward each storage query to the instance at a handle. initialize must run before
 * link, since link builds each new instance from the stored supplier. A handle is the list index:
 * unlink nulls the slot rather than removing it so other handles keep their indices, and link
 * refills the lowest freed slot before growing the list.
 */
package com.ellelin.mobile.api.storage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AndroidStorageApiProtocol {

    public interface Supplier {
        StorageApiProtocol get();
    }

    private static List<StorageApiProtocol> implementations = Collections.synchronizedList(new ArrayList<StorageApiProtocol>());
    private static Supplier implementationSupplier;

    /**
     * The forwarding methods do no range check: an unknown index throws IndexOutOfBoundsException
     * and an unlinked one a NullPointerException.
     */
    public static String getCacheDirectory(int handle) {
        return implementations.get(handle).getCacheDirectory();
    }

    public static String getExternalFilesDirectory(int handle) {
        return implementations.get(handle).getExternalFilesDirectory();
    }

    public static String getFilesDirectory(int handle) {
        return implementations.get(handle).getFilesDirectory();
    }

    public static StorageApiProtocol getImplementation(int handle) {
        if (handle < 0 || handle >= implementations.size())
            throw new RuntimeException("Invalid handle: " + handle);

        return implementations.get(handle);
    }

    public static String getSDCardDirectory(int handle) {
        return implementations.get(handle).getSDCardDirectory();
    }

    public static void initialize(Supplier implementationSupplier) {
        AndroidStorageApiProtocol.implementationSupplier = implementationSupplier;
    }

    public static synchronized int link() {
        int handle = implementations.indexOf(null);

        if (handle < 0) {
            handle = implementations.size();
            implementations.add(implementationSupplier.get());
        } else {
            implementations.set(handle, implementationSupplier.get());
        }

        return handle;
    }

    public static void unlink(int handle) {
        if (handle < 0 || handle >= implementations.size())
            throw new RuntimeException("Invalid handle: " + handle);

        implementations.set(handle, null);
    }
}
