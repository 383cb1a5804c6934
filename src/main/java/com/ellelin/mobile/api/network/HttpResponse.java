/*
 * Mutable HTTP result: status code, status message, body bytes and content type. The constants
 * name common status codes and the zip content type; UnzippedHttpResponse extends this class to
 * carry a decompressed body.
 */
package com.ellelin.mobile.api.network;

/**
 * HTTP response contains status code, result array, content type and etc.
 */
public class HttpResponse {
	public static final int HTTP_OK = 200;
	public static final int HTTP_MULTIPLE_CHOICE = 300;
	public static final int HTTP_BAD_REQUEST = 400;
	public static final int HTTP_FORBIDDEN = 403;
	public static final int HTTP_NOT_FOUND = 404;
	public static final int HTTP_INTERNAL_ERROR = 500;
	public static final int HTTP_NOT_IMPLEMENTED = 501;
	public static final int HTTP_BAD_GATEWAY = 502;
	public static final int HTTP_UNAVAILABLE = 503;
	public static final int HTTP_GATEWAY_TIMEOUT = 504;
	public static final int HTTP_VERSION = 505;
	public static final String CONTENT_TYPE_APPLICATION_ZIP = "application/zip";

	protected int statusCode;
	protected String statusMessage;
	protected byte[] result;
	protected String contentType;

	public String getContentType() {
		return contentType;
	}

	public byte[] getResult() {
		// Never returns null: a missing body reads as an empty array, which also makes
		// getResultAsString return "".
		return ( result == null ) ? new byte[0] : result;
	}

	public String getResultAsString() {
		// Decodes with the platform default charset, so non-ASCII bodies depend on the device
		// setting.
		return new String (getResult ());
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setContentType (String contentType)
	{
		this.contentType = contentType;
	}

	public void setResult (byte[] result)
	{
		this.result = result;
	}

	public void setStatusCode (int statusCode)
	{
		this.statusCode = statusCode;
	}

	public void setStatusMessage (String statusMessage)
	{
		this.statusMessage = statusMessage;
	}

	public HttpResponse(int statusCode, byte[] result, String contentType, String statusMessage) {
		this.statusCode = statusCode;
		this.result = result;
		this.contentType = contentType;
		this.statusMessage = statusMessage;
	}

	/**
	 * Leaves statusCode at 0 and the other fields null until set.
	 */
	public HttpResponse(){

	}
}
