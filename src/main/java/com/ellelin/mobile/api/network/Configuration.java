/*
 * Holds the settings for network connections (secure flag, retry flag, read, connect and write
 * timeouts, connection pool size and pool timeout) and a map that says which NetworkErrorType each
 * exception class is reported as. The constructor is private, so Configuration instances come from
 * Builder.build; createConfiguration is a shortcut that drives a Builder. A new Builder starts
 * with default values and a base exception map. Its setters return the Builder so calls can be
 * chained, and build passes the current values into a new Configuration.
 */
package com.ellelin.mobile.api.network;

import com.ellelin.mobile.api.network.errors.NetworkErrorType;

import java.io.SyncFailedException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

public final class Configuration {
	public static final String HTTP = "http";
	public static final String HTTPS = "https";

	public final boolean secure;

	public final boolean retryOnConnectionFailure;

	public final int readTimeOut;

	public final int connectionTimeOut;

	public final int writeTimeOut;

	/**
	 * Keys are exact classes, so a subclass needs its own entry to match; unlike the other fields
	 * this one is public, not final, and is the same map object the Builder filled.
	 */
	public Map<Class, NetworkErrorType> supportedExceptions;

	public final int connectionPoolSize;

	public final int connectionPoolTimeOut;

	/**
	 * Goes through a Builder so the defaults and base exception map apply; writeTimeOut has no
	 * parameter here and keeps the Builder default of 10 000.
	 */
	public static Configuration createConfiguration (
			boolean secure,
			boolean retryOnConnectionFailure,
			int readTimeOut,
			int connectionTimeOut,
			int connectionPoolSize,
			int connectionPoolTimeOut) {

		Builder builder = new Builder ();
		// secure() and retryOnConnectionFailure() can only set their flags to true, so false is
		// expressed by not calling them.
		if (secure) {
			builder.secure ();
		}
		if (retryOnConnectionFailure) {
			builder.retryOnConnectionFailure ();
		}
		builder.setReadTimeOut (readTimeOut);
		builder.setConnectionTimeOut (connectionTimeOut);
		builder.setConnectionPoolSize (connectionPoolSize);
		builder.setConnectionPoolTimeOut (connectionPoolTimeOut);
		return builder.build ();
	}

	/**
	 * Private, so Builder.build is the only way to create an instance.
	 */
	private Configuration (boolean secure, boolean retryOnConnectionFailure, int readTimeOut, int connectionTimeOut, int writeTimeOut,
			int connectionPoolSize, int connectionPoolTimeOut, Map<Class, NetworkErrorType> supportedExceptions) {
		this.secure = secure;
		this.retryOnConnectionFailure = retryOnConnectionFailure;
		this.readTimeOut = readTimeOut;
		this.connectionTimeOut = connectionTimeOut;
		this.supportedExceptions = supportedExceptions;
		this.connectionPoolSize = connectionPoolSize;
		this.connectionPoolTimeOut = connectionPoolTimeOut;
		this.writeTimeOut = writeTimeOut;
	}

	public static final class Builder {

		/**
		 * Defaults: each timeout 10 000, pool size 5, pool timeout 5 * 60 * 1000 = 300 000, both
		 * flags false.
		 */
		private int readTimeOut = 10 * 1000;
		private int connectionTimeOut = 10 * 1000;
		private int writeTimeOut = 10 * 1000;
		private boolean secure = false;
		private boolean retryOnConnectionFailure = false;
		private Map<Class, NetworkErrorType> supportedExceptions = new HashMap<> ();

		private int connectionPoolSize = 5;
		private int connectionPoolTimeOut = 5 * 60 * 1000;

		public Builder () {
			// The base map is filled before any addException call, so later additions can never
			// replace a base entry.
			addingBaseExceptions ();
		}

		private void addingBaseExceptions () {
			supportedExceptions.putAll (generateBaseExceptions ());
		}

		/**
		 * Builds a new map on each call, so every Builder gets its own. SSL classes map to
		 * SSL_ERROR, certificate lifetime classes to SSL_CERTIFICATE_LIFETIME_ERROR, socket
		 * classes to SOCKET_ERROR and the rest to UNSPECIFIED_ERROR, before two specific
		 * overrides.
		 */
		private static Map<Class, NetworkErrorType> generateBaseExceptions () {
			Map<Class, NetworkErrorType> exceptions = new HashMap<> ();

			// ssl exceptions
			Class[] sslExceptions = { SSLHandshakeException.class,
					SSLPeerUnverifiedException.class,
					SSLKeyException.class,
					SSLProtocolException.class,
					SSLException.class };

			Class[] certificateExceptions = { CertificateNotYetValidException.class,
					CertificateExpiredException.class };

			// socket exceptions
			Class[] socketExceptions = { BindException.class,
					ConnectException.class,
					NoRouteToHostException.class,
					PortUnreachableException.class,
					SocketException.class
			};

			// unspecified exceptions
			Class[] unspecific = { ProtocolException.class,
					UnknownHostException.class,
					UnknownServiceException.class,
					IllegalStateException.class,
					SyncFailedException.class,
					MalformedURLException.class,
					HttpRetryException.class,
					InvalidPropertiesFormatException.class
			};

			// adding base ssl exceptions
			for (int i = 0; i < sslExceptions.length; i++) {
				exceptions.put (sslExceptions[i], NetworkErrorType.SSL_ERROR);
			}

			for (int i = 0; i < certificateExceptions.length; i++) {
				exceptions.put (certificateExceptions[i], NetworkErrorType.SSL_CERTIFICATE_LIFETIME_ERROR);
			}

			// adding base network exceptions
			for (int i = 0; i < socketExceptions.length; i++) {
				exceptions.put (socketExceptions[i], NetworkErrorType.SOCKET_ERROR);
			}

			for (int i = 0; i < unspecific.length; i++) {
				exceptions.put (unspecific[i], NetworkErrorType.UNSPECIFIED_ERROR);
			}

			// adding specific base exceptions
			exceptions.put (SocketTimeoutException.class, NetworkErrorType.TIME_OUT);
			// put replaces the UNSPECIFIED_ERROR value the unspecific loop gave
			// UnknownHostException, so this line must run after that loop for the key to end as
			// HOST_NOT_FOUND.
			exceptions.put (UnknownHostException.class, NetworkErrorType.HOST_NOT_FOUND);

			return exceptions;
		}

		/**
		 * Adds cls as UNSPECIFIED_ERROR only when it is absent; an existing mapping is kept, e.g.
		 * adding SocketTimeoutException.class leaves it as TIME_OUT.
		 */
		public void addException (Class cls) {
			if (!supportedExceptions.containsKey (cls)) {
				supportedExceptions.put (cls, NetworkErrorType.UNSPECIFIED_ERROR);
			}
		}

		/**
		 * Hands over the Builder's map itself, not a copy, so addException calls after build also
		 * change that Configuration's supportedExceptions.
		 */
		public Configuration build () {
			return new Configuration (secure, retryOnConnectionFailure, readTimeOut, connectionTimeOut,
					writeTimeOut, connectionPoolSize, connectionPoolTimeOut, supportedExceptions);
		}

		public Builder retryOnConnectionFailure () {
			this.retryOnConnectionFailure = true;
			return this;
		}

		public Builder secure () {
			this.secure = true;
			return this;
		}

		public Builder setConnectionPoolSize (int value) {
			connectionPoolSize = value;
			return this;
		}

		public Builder setConnectionPoolTimeOut (int value) {
			connectionPoolTimeOut = value;
			return this;
		}

		public Builder setConnectionTimeOut (int timeout) {
			this.connectionTimeOut = timeout;
			return this;
		}

		public Builder setReadTimeOut (int timeout) {
			this.readTimeOut = timeout;
			return this;
		}

		public Builder setWriteTimeOut (int timeout) {
			this.writeTimeOut = timeout;
			return this;
		}

		/**
		 * Registers the runtime class of e, so a subclass instance adds the subclass rather than
		 * its parent; a null e throws NullPointerException.
		 */
		public Builder supportException (Throwable e) {
			addException (e.getClass ());
			return this;
		}

	}
}
