/*
 * Wraps the changed HFUserInfo in its userInfo field.
 */
package com.hf.u.http;

import com.hf.u.po.HFUserInfo;

public class UserModifyReq {
	public HFUserInfo userInfo;
}
