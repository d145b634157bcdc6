/*
 * Shared base for parsed device answers, with one check for command acknowledgements.
 */
package com.hf.u.po;

import com.fenretor.util.HexUtil;
import com.hf.HFConstants;

/**
 * Base of the objects parsed from a device's L2 answer (see HFDeviceParsedObj).
 */
public class L2DataParsedObj {

	/**
	 * True for the answer to a switch, timer or reset command that the device carried out:
	 * L2DATA_RSP_OPERATE_DEVICE, then 01 (00 when it did not).
	 */
	public static boolean isOperateDone(String answerHex) {
		byte[] bytes = answerHex == null ? null : HexUtil.hexStringToBytes(answerHex);
		// Exactly two bytes are required, so a longer answer counts as not done; null gives false.
		return bytes != null && bytes.length == 2 && bytes[0] == HFConstants.L2DATA_RSP_OPERATE_DEVICE
				&& bytes[1] == 1;
	}
}
