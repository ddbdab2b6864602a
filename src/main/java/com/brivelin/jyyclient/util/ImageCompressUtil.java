/*
 * Decodes an image file at reduced size. A bounds-only pass reads the dimensions, then the sample
 * size doubles until the longer side divided by it is at most MAX_SIDE. For example, 3000×2000
 * gives 4, so the longer side becomes 750.
 */
package com.brivelin.jyyclient.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片压缩：上传前把图片按比例缩小后读入
 */
public class ImageCompressUtil {
	/** 长边不超过的像素数 */
	private static final int MAX_SIDE = 800;

	/**
	 * 读入srcPath的图片，每次减半采样直到长边不超过MAX_SIDE；读不出时返回null
	 */
	public static Bitmap getimage(String srcPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int sampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(srcPath, options);
	}
}
