/*
 * Turns a byte count into a string with two decimals and a unit of B, KB, MB or GB, with each unit
 * 1024 times the one before.
 */
package com.brivelin.jyyclient.util;

import java.text.DecimalFormat;

/**
 * 文件大小转换的工具类
 * 
 */
public class FileSizeUtil {

	/**
	 * 转换文件大小
	 */
	public static String FormetFileSize(long fileS) {
		// "#.00" always keeps two decimals: 1536 bytes becomes 1536/1024 = 1.5, shown as "1.50KB".
		// Zero skips formatting and returns "0B".
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "0B";
		if (fileS != 0) {
			if (fileS < 1024) {
				fileSizeString = df.format((double) fileS) + "B";
			} else if (fileS < 1048576) {
				fileSizeString = df.format((double) fileS / 1024) + "KB";
			} else if (fileS < 1073741824) {
				fileSizeString = df.format((double) fileS / 1048576) + "MB";
			} else {
				fileSizeString = df.format((double) fileS / 1073741824) + "GB";
			}
		}
		return fileSizeString;
	}
}
