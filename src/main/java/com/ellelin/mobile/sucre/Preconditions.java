/*
 * Static guards that throw when a condition fails or a value is null. One option returns an empty
 * list in place of a null list.
 */
package com.ellelin.mobile.sucre;

import java.util.ArrayList;
import java.util.List;

public class Preconditions {

    public static void checkArgument(boolean action, String errorMessage) {
        if ( !action ) {
            throw new IllegalArgumentException( errorMessage );
        }
    }

    /**
     * The inverse of checkArgument: it throws a plain RuntimeException when the condition is true.
     */
    public static void stopIf(boolean action, String message) {
        if ( action ) {
            throw new RuntimeException( message );
        }
    }

    public static void logIf(boolean action, String log) {
    }

    public static void logIf(boolean action, String log, Class<?> from) {
    }

    public static <T> T checkNotNull(T object, String errorMessage) {
        return checkNotNull( object, errorMessage, false );
    }

    /**
     * Chosen for non-list static types. With tryRescue set, a null still throws through
     * tryRescueNull, with " Rescue unsupported" appended to the message.
     */
    public static <T> T checkNotNull(T object, String errorMessage, boolean tryRescue) {
        if ( object == null && tryRescue ) {
            return tryRescueNull(object, errorMessage);
        } else if ( object == null ) {
            throw new RuntimeException( errorMessage );
        } else {
            return object;
        }
    }

    /**
     * Overloads are picked by static type. A null declared as a List with tryRescue true comes
     * back as a new empty ArrayList, while the same null typed as Object throws.
     */
    public static <K, T extends List<K>> T checkNotNull(T list, String errorMessage, boolean tryRescue) {
        if ( list == null && tryRescue ) {
            return tryRescueNull(list, errorMessage);
        } else if ( list == null ) {
            throw new RuntimeException( errorMessage );
        } else {
            return list;
        }
    }

    private static <K, T extends List<K>> T tryRescueNull(List<K> object, String errorMessage) {
        return (T)new ArrayList<>();
    }

    private static <T> T tryRescueNull(T object, String errorMessage) {
        throw new RuntimeException( errorMessage + " Rescue unsupported" );
    }

    public static <T> T defaultIfNull(T object, T defaultIfNull) {
        return ( object != null ) ? object : defaultIfNull;
    }
}
