/*
 * Converts dp to pixels by delegating to CommentUtil.dip2px, so both always give the same result.
 */
package com.brivelin.jyyclient.util;

import android.content.Context;

import cc.brivelin.tech.edmodo.util.CommentUtil;

/**
 * dp转px，与CommentUtil.dip2px相同
 */
public class Dip2pxUtil {

	public static int dip2px(Context context, float dpValue) {
		return CommentUtil.dip2px(context, dpValue);
	}
}
