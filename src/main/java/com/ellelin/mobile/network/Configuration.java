/*
 * Holds network settings created through Builder: a secure flag, a retry-on-connection-failure
 * flag, read and connection timeouts, and a map from exception classes to NetworkErrorType for
 * classifying failures. The Builder preloads standard SSL, socket and other I/O exception classes;
 * callers can add more, which map to UNSPECIFIED_ERROR unless already present. build passes the
 * Builder's own map, so each Configuration built from one Builder shares that map with it and with
 * the others.
 */
package com.ellelin.mobile.network;

import com.ellelin.mobile.network.errors.NetworkErrorType;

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
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

public final class Configuration {

    public static final String HTTPS = "https";
    public static final String HTTP = "http";

    public final boolean secure;
    public final boolean retryOnConnectionFailure;

    public final int readTimeOut;
    public final int connectionTimeOut;

    /**
     * Keys are exact Class objects, so a HashMap lookup matches only the exact class, not its
     * subclasses.
     */
    public Map<Class, NetworkErrorType> supportedExceptions;

    public static final class Builder {
        /**
         * Defaults are 20000 for read and 10000 for connection; the unit is whatever the consumer
         * of these fields applies.
         */
        private int readTimeOut = 20000;
        private int connectionTimeOut = 10000;
        private boolean secure = false;
        private boolean retryOnConnectionFailure = false;
        private Map<Class, NetworkErrorType> supportedExceptions = new HashMap<Class, NetworkErrorType>();

        public Builder() {
            addingBaseExceptions();
        }

        private void addingBaseExceptions() {
            final Class[] security = {
                    SSLHandshakeException.class, SSLPeerUnverifiedException.class, SSLKeyException.class,
                    SSLProtocolException.class, SSLException.class };

            final Class[] socket = {
                    BindException.class, ConnectException.class, NoRouteToHostException.class,
                    PortUnreachableException.class, SocketException.class
            };

            final Class[] unspecified = {
                    ProtocolException.class, UnknownHostException.class, UnknownServiceException.class,
                    IllegalStateException.class, SyncFailedException.class, MalformedURLException.class,
                    HttpRetryException.class, InvalidPropertiesFormatException.class
            };

            // Order matters: UnknownHostException first goes in as UNSPECIFIED_ERROR via the
            // unspecified list, then the put below overwrites it with HOST_NOT_FOUND.
            for (int i = 0; i < security.length; i++) {
                supportedExceptions.put(security[i], NetworkErrorType.SSL_ERROR);
            }

            for (int i = 0; i < socket.length; i++) {
                supportedExceptions.put(socket[i], NetworkErrorType.SOCKET_ERROR);
            }

            for (int i = 0; i < unspecified.length; i++) {
                supportedExceptions.put(unspecified[i], NetworkErrorType.UNSPECIFIED_ERROR);
            }

            // SocketTimeoutException is in none of the arrays, so it is mapped on its own.
            supportedExceptions.put(SocketTimeoutException.class, NetworkErrorType.TIME_OUT);
            supportedExceptions.put(UnknownHostException.class, NetworkErrorType.HOST_NOT_FOUND);
        }

        /**
         * An existing mapping is kept; e.g. addException(SSLException.class) leaves SSL_ERROR in
         * place. Returns void, so it cannot be chained like the other Builder methods.
         */
        public void addException(Class clazz) {
            if (!supportedExceptions.containsKey(clazz))
                supportedExceptions.put(clazz, NetworkErrorType.UNSPECIFIED_ERROR);
        }

        public Configuration build() {
            // The map is passed as is, so exceptions added to this Builder after build also appear
            // in already built configurations.
            return new Configuration(secure, retryOnConnectionFailure, readTimeOut, connectionTimeOut,
                    supportedExceptions);
        }

        public Builder retryOnConnectionFailure() {
            retryOnConnectionFailure = true;
            return this;
        }

        public Builder secure() {
            secure = true;
            return this;
        }

        public Builder setConnectionTimeOut(int connectionTimeOut) {
            this.connectionTimeOut = connectionTimeOut;
            return this;
        }

        //Registers the throwable's class as an unspecified error unless it is already mapped
        public Builder supportException(Throwable throwable) {
            addException(throwable.getClass());
            return this;
        }

        public Builder setReadTimeOut(int readTimeOut) {
            this.readTimeOut = readTimeOut;
            return this;
        }
    }

    private Configuration(boolean secure,
                          boolean retryOnConnectionFailure,
                          int readTimeOut,
                          int connectionTimeOut,
                          Map<Class, NetworkErrorType> supportedExceptions) {
        this.secure = secure;
        this.retryOnConnectionFailure = retryOnConnectionFailure;
        this.readTimeOut = readTimeOut;
        this.connectionTimeOut = connectionTimeOut;
        this.supportedExceptions = supportedExceptions;
    }
}
