/*
 * Plain record: id picks the device, and name and type carry the new values.
 */
package com.hf.u.po;

/**
 * The new name and type of an added device.
 */
public class HFModifyDevice {
	public int id;
	public String name;
	public int type;
}
