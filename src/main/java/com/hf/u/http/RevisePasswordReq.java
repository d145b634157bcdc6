/*
 * Holds the old and new password strings, with no logic.
 */
package com.hf.u.http;

public class RevisePasswordReq {
	public String oldPwd;
	public String newPwd;
}
