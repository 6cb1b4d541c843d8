/*
 * Holds an HTTP status code and response body, where -1 marks a request that threw.
 */
package com.selnelor.dv.net;

public class HttpResult {
	public static final int HTTP_OK = 200;
	public static final int HTTP_EXCEPTION = -1;

	public int statusCode;
	public String content;
}
