/*
 * Turns a device's hex answer into its switch state, or returns null when the answer is something
 * else.
 */
package com.hf.u.po;

import com.fenretor.util.HexUtil;
import com.hf.HFConstants;

/**
 * The device's answer to HFConstants.L2DATA_DEVICE_GET_INFO: the response code
 * L2DATA_RSP_QUERY_DEVICE followed by the switch state byte.
 */
public class HFDeviceParsedObj extends L2DataParsedObj {

	public int deviceSwitchStatus;	// HFConstants.DEVICE_SWITCH_OPENED / DEVICE_SWITCH_CLOSED

	/**
	 * @return null when the hex is not a switch state answer
	 */
	public static HFDeviceParsedObj parse(String answerHex) {
		// Four hex digits give the two bytes needed: the response code and the state.
		if (answerHex == null || answerHex.length() < 4) {
			return null;
		}
		byte[] bytes = HexUtil.hexStringToBytes(answerHex);
		if (bytes.length < 2 || bytes[0] != HFConstants.L2DATA_RSP_QUERY_DEVICE) {
			return null;
		}
		HFDeviceParsedObj obj = new HFDeviceParsedObj();
		// Masked to 0..255 so that a state byte above 0x7f does not turn negative.
		obj.deviceSwitchStatus = bytes[1] & 0xff;
		return obj;
	}
}
