/*
 * The filter list starts empty, and filters keep the order they are added in.
 */
package com.hf.u.http;

import com.hf.u.po.HFDeviceQueryByGroupFilter;

import java.util.ArrayList;
import java.util.List;

public class DevieQueryByGroupReq {
	public List<HFDeviceQueryByGroupFilter> subReqList = new ArrayList<HFDeviceQueryByGroupFilter>();
}
