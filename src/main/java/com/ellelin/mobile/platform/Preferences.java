/*
 * Defines a string-keyed store of boolean and string values that returns the caller's default for
 * a missing key. Checked wraps another store, rejects null keys and forwards every other call
 * unchanged.
 */
package com.ellelin.mobile.platform;

public interface Preferences {
	
	public static final String AUTH = "AUTH";
	public static final String USER = "USER";
	
	public boolean getBoolean( String key, boolean defaultValue );
	public String getString( String key, String defaultValue );
	public void putBoolean( String key, boolean value );
	public void putString( String key, String value );
	public void remove( String key );
	
	
	/**
	 * Each method throws IllegalArgumentException for a null key and otherwise delegates as is, so
	 * default values and string values may still be null.
	 */
	public static class Checked implements Preferences {
	
		private final Preferences implementation;
		
		/**
		 * A null delegate is refused once here, so the methods need not check it again.
		 */
		public Checked( final Preferences implementation ) {
			if ( implementation == null ) {
				throw new IllegalArgumentException();
			}
			this.implementation = implementation;
		}
		
		@Override
		public boolean getBoolean( final String key, final boolean defaultValue ) {
			if ( key == null ) {
				throw new IllegalArgumentException();
			}
			
			return implementation.getBoolean( key, defaultValue );
		}
		
		@Override
		public String getString( final String key, final String defaultValue ) {
			if ( key == null ) {
				throw new IllegalArgumentException();
			}
			
			return implementation.getString( key, defaultValue );
		}

		@Override
		public void putBoolean( final String key, final boolean value ) {
			if ( key == null ) {
				throw new IllegalArgumentException();
			}
			
			implementation.putBoolean( key, value );
		}
		
		@Override
		public void putString( final String key, final String value ) {
			if ( key == null ) {
				throw new IllegalArgumentException();
			}
			
			implementation.putString( key, value );
		}
		
		@Override
		public void remove( final String key ) {
			if ( key == null ) {
				throw new IllegalArgumentException();
			}
			
			implementation.remove( key );
		}
	}
}
