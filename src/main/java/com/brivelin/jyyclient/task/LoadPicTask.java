/*
 * Fetches an image over a plain HttpURLConnection and decodes it to a Bitmap. This class sets no
 * proxy and no timeouts.
 */
package com.brivelin.jyyclient.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片
 * 
 */
public class LoadPicTask {

	/**
	 * 按地址下载并解码图片，会阻塞，请在后台线程调用；失败时返回null
	 */
	public static Bitmap getImageView(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			// decodeStream returns null for data it cannot decode, so a reply that is not an image
			// also gives null.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
