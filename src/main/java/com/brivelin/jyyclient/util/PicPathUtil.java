/*
 * Turns an image Uri into a file path. file URIs return their path directly, and content URIs are
 * queried for the media store's DATA column. Any other scheme, a null cursor or an empty result
 * gives null.
 */
package com.brivelin.jyyclient.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片Uri转换为文件的绝对路径
 */
public class PicPathUtil {

	/**
	 * file:// 直接取路径，content:// 从媒体库查询文件路径；取不到时返回null
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					}
				} finally {
					// The cursor is closed even when the row's value is returned from inside the
					// try.
					cursor.close();
				}
			}
		}
		return null;
	}
}
