/*
 * Plain public fields with no logic; unset ints stay 0, booleans false and strings null.
 */
package com.hf.u.po;

/**
 * A module to be added to the account.
 */
public class HFAddDevice {
	public String mac;
	public String name;
	public int type;
	public String serialNo;
	public String localKey;
	public String tempKey;
	public int factoryId;
	public boolean needRemoteControl;
	public String hardwareVer;
	public String softwareVer;
	public String country;
	public String city;
	public String district;
	public String state;
}
