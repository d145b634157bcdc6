/*
 * Plain record of one listed device, filled field by field from the cloud's reply in
 * DeviceQueryByGroupTask.
 */
package com.hf.u.po;

/**
 * A device of the account as the cloud lists it.
 */
public class HFDevice {
	public String mac;
	public String name;
	public int type;
	public int id;
	public boolean online;
}
