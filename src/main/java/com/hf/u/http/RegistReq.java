/*
 * Holds the clientId and the HFUserInfo to register, with no logic.
 */
package com.hf.u.http;

import com.hf.u.po.HFUserInfo;

public class RegistReq {
	public String clientId;
	public HFUserInfo userInfo;
}
