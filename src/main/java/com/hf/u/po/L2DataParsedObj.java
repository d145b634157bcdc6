package com.hf.u.po;

/**
 * Base of the objects parsed from a device's L2 answer (see HFDeviceParsedObj).
 */
public class L2DataParsedObj {

}
