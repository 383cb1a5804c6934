/*
 * Mutable description of one HTTP request: URL, method, type string, headers, body bytes and a
 * retry timeout, set through constructors or setters. Subclasses can use urlEncode to turn key and
 * value pairs into a query or form string.
 */
package com.ellelin.mobile.api.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * HTTP request contains url, http header and etc.
 */
public class HttpRequest {
    /**
     * Default of 15000 unless the full constructor or setRetryPolicyTimeout replaces it.
     */
    private int retryPolicyTimeout = 15000;
    private byte[] content;
    private String url;
    private String type;
    private HttpHeader[] headers;
    private HttpMethodType httpMethodType;

    public byte[] getContent ()
    {
        // Never returns null: an unset body reads as an empty array, so callers can use its length
        // directly.
        return ( content == null ) ? new byte[0] : content ;
    }

    public HttpHeader[] getHeaders ()
    {
        // May return null, since no constructor except the full one sets headers.
        return headers;
    }

    public HttpMethodType getHttpMethodType ()
    {
        return httpMethodType;
    }

    public int getRetryPolicyTimeout()
    {
        return retryPolicyTimeout;
    }

    public String getType ()
    {
        return type;
    }

    public String getUrl ()
    {
        return url;
    }

    public void setContent (byte[] content)
    {
        this.content = content;
    }

    public void setHeaders (HttpHeader[] headers)
    {
        this.headers = headers;
    }

    public void setHttpMethodType (HttpMethodType method)
    {
        this.httpMethodType = method;
    }

    public void setRetryPolicyTimeout (int timeout)
    {
        this.retryPolicyTimeout = timeout;
    }

    public void setType (String type)
    {
        this.type = type;
    }

    public void setUrl (String url)
    {
        this.url = url;
    }

    public HttpRequest(int retryPolicyTimeout, byte[] content, String url, String type, HttpHeader[] headers, HttpMethodType httpMethodType) {
        this.retryPolicyTimeout = retryPolicyTimeout;
        this.content = content;
        this.url = url;
        this.type = type;
        this.headers = headers;
        this.httpMethodType = httpMethodType;
    }

    public HttpRequest(HttpMethodType httpMethodType) {
        this.httpMethodType = httpMethodType;
    }

    public HttpRequest(){

    }

    /**
     * params alternates key and value, so it needs an even length; an odd length throws
     * ArrayIndexOutOfBoundsException at params[i + 1]. Only values are encoded, keys go in raw.
     * Example: {"a", "x y", "b", "1"} gives "a=x+y&b=1"; an empty array gives "".
     */
    protected String urlEncode (String[] params) {
        StringBuilder sb = new StringBuilder ();

        for (int i = 0; i < params.length; i += 2) {
            String key = params[i];
            String value = params[i + 1];
            // UTF-8 is a charset every Java platform must support, so the empty catch is not
            // reached in practice.
            try {
                value = URLEncoder.encode (value, "utf-8");
            } catch (UnsupportedEncodingException e) {}

            sb.append (key);
            sb.append ("=");
            sb.append (value);

            // The separator goes only between pairs, so there is no trailing "&".
            if (i + 2 < params.length) {
                sb.append ("&");
            }
        }

        return sb.toString ();
    }
}
