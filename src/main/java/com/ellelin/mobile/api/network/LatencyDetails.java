/*
 * Holds two long timestamps for one exchange: when the request was sent and when the response
 * arrived. Both start at 0, so an unset value reads as 0.
 */
package com.ellelin.mobile.api.network;

/**
 * Contains timing details about HTTP requests and response.
 */
public class LatencyDetails {
	private long requestSent;
	private long responseReceived;

	public long getRequestSent ()
	{
		return requestSent;
	}

	public long getResponseReceived ()
	{
		return responseReceived;
	}

	public void setRequestSent (long requestSent)
	{
		this.requestSent = requestSent;
	}

	public void setResponseReceived (long responseReceived)
	{
		this.responseReceived = responseReceived;
	}

	public LatencyDetails()
	{
		this.requestSent = 0;
		this.responseReceived = 0;
	}
}
