/*
 * Keeps a process-wide table of Preferences objects that callers address by integer handles.
 * initialize stores a factory, and link asks that factory for a new instance and returns the slot
 * it was put in. The get, put and remove calls forward to the instance in a slot, and unlink
 * empties the slot so a later link can reuse it. initialize must run before link, because link
 * calls the stored supplier.
 */
package com.ellelin.mobile.platform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AndroidPreferences {
	
	public static interface Supplier {
		
		Preferences get();
		
	}

	private static Supplier implementationSupplier;
	/**
	 * The slot index is the handle, and a null entry is a free slot left by unlink. The list is
	 * synchronized, but link also locks it so that finding a free slot and filling it happen as
	 * one step.
	 */
	private static List <Preferences> implementations = Collections.synchronizedList( new ArrayList <> () );
	
	/**
	 * The forwarding calls do no range check of their own: an out-of-range handle fails inside
	 * List.get, and an unlinked handle reaches a null entry.
	 */
	public static boolean getBoolean( final int handle, final String key, final boolean defaultValue ) {
		return implementations.get( handle ).getBoolean( key, defaultValue );
	}
	
	public static Preferences getImplementation( final int handle ) {
		if ( (handle < 0) || (handle >= implementations.size()) ) {
			throw new RuntimeException( "Invalid handle: " + handle );
		}
		return implementations.get( handle );
	}

	public static String getString( final int handle, final String key, final String defaultValue ) {
		return implementations.get( handle ).getString( key, defaultValue );
	}
	
	public static void initialize( final Supplier implementationSupplier ) {
		AndroidPreferences.implementationSupplier = implementationSupplier;
	}
	
	// reuses the first free slot, or appends a new one
	public static int link() {
		synchronized ( implementations ) {
			// Example: after link, link and unlink(0), indexOf finds null at 0, so the next link
			// returns 0 rather than 2.
			int handle = implementations.indexOf( null );
			if ( handle < 0 ) {
				handle = implementations.size();
				implementations.add( implementationSupplier.get() );
			} else {
				implementations.set( handle, implementationSupplier.get() );
			}
			return handle;
		}
	}
	
	public static void putBoolean( final int handle, final String key, final boolean value ) {
		implementations.get( handle ).putBoolean( key, value );
	}
	
	public static void putString( final int handle, final String key, final String value ) {
		implementations.get( handle ).putString( key, value );
	}
	
	public static void remove( final int handle, final String key ) {
		implementations.get( handle ).remove( key );
	}
	
	public static void unlink( final int handle ) {
		if ( (handle < 0) || (handle >= implementations.size()) ) {
			throw new RuntimeException( "Invalid handle: " + handle );
		}
		implementations.set( handle, null );
	}
}
