/*
 * Converts a flag to 1 or 0: only Boolean true or a string reading "true" in any case gives 1.
 */
package com.fenretor.util;

public class BooleanUtil {

	public static int convertToInteger(Object obj) {
		int val = 0;
		
		Boolean flag=null;
		if(obj!=null){
			if(obj instanceof String){
				flag=Boolean.parseBoolean((String)obj);
			}else if(obj instanceof Boolean){
				flag=(Boolean)obj;
			}
			if(flag!=null&&flag){
				val=1;
			}
		}
		return val;
	}

}
