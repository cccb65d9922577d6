package com.dalvovan.llyz.util;

public class MD5Utils {

	public static String Signature(String soure) {
		return null;
	}


}
