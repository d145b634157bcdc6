/*
 * The constructor sets clientId and mac; userName and password stay null until assigned.
 */
package com.hf.u.http;

public class LoginReq {
	public String clientId;
	public String mac;
	public String userName;
	public String password;

	public LoginReq(String clientId, String mac) {
		this.clientId = clientId;
		this.mac = mac;
	}
}
