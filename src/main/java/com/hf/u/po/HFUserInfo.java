/*
 * Plain record; userInfoJson leaves out its null fields, and UserQueryTask fills all of them but
 * password.
 */
package com.hf.u.po;

/**
 * A user's account and profile as the cloud keeps it.
 */
public class HFUserInfo {
	public String userName;
	public String password;
	public String phone;
	public String email;
	public String displayName;
}
