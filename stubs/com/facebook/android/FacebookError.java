/*
 * Stand-in for the Facebook SDK (a sign-in service: plain stand-in): the error that its calls
 * report.
 */
package com.facebook.android;

public class FacebookError extends Exception {
	public FacebookError(String message) {
		super(message);
	}
}
