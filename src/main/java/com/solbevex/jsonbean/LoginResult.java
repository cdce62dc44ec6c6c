/*
 * Two string fields, result and sid, with no behavior.
 */
package com.solbevex.jsonbean;

public class LoginResult {
	public String result;
	public String sid;
}
