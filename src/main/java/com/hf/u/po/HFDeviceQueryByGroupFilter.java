/*
 * Plain record that DeviceQueryByGroupTask sends as one element of subReqList, as groupId and
 * pageSize.
 */
package com.hf.u.po;

import com.hf.HFConstants;

/**
 * One page of the devices in a group; by default the first page of the root group.
 */
public class HFDeviceQueryByGroupFilter {
	public int groupId = HFConstants.ROOT_GROUP_ID;
	public int pageSize = HFConstants.PAGE_SIZE;
}
