/*
 * Loads images from three places: a process-wide LruCache, PNG files under the app's cache
 * directory, and a shared two-thread download pool. downloadImage derives a key from the URL and
 * returns a cached bitmap at once. Otherwise it queues a download that fills both caches and posts
 * the listener on the main thread. cancelTask cancels this instance's queued or running tasks.
 */
package com.brivelin.jyyclient.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

/**
 * 图片下载器：内存缓存与磁盘缓存（应用缓存目录）中有则直接返回，没有则在后台下载，
 * 完成后在UI线程回调。缓存键为去掉末尾尺寸段（/0、/1、/2）后URL的最后一段。
 */
public class ImageDownLoader {

	/** 各界面共用的内存缓存，占可用内存的1/8 */
	private static final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		// sizeOf counts bytes, matching the byte-sized limit, so the cache holds up to an eighth
		// of the maximum heap in bitmap data.
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	/**
	 * The pool is static, so all instances share two worker threads and any further downloads wait
	 * in its queue.
	 */
	private static final ExecutorService mThreadPool = Executors.newFixedThreadPool(2);

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Futures of the tasks this instance submitted; the list is guarded by synchronizing on
	 * itself.
	 */
	private final List<Future<?>> mTasks = new ArrayList<Future<?>>();
	private final File mCacheDir;

	public interface onImageLoaderListener {
		void onImageLoader(Bitmap bitmap, String url);
	}

	public ImageDownLoader(Context context) {
		mCacheDir = new File(context.getCacheDir(), "images");
	}

	/**
	 * 从内存或磁盘缓存取图片，没有则返回null
	 */
	public Bitmap showCacheBitmap(String key) {
		Bitmap bitmap = mMemoryCache.get(key);
		if (bitmap == null) {
			File file = new File(mCacheDir, key);
			// A hit on disk is copied into memory so the next lookup skips decoding.
			if (file.exists() && (bitmap = BitmapFactory.decodeFile(file.getPath())) != null) {
				mMemoryCache.put(key, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * 缓存中有则直接返回，否则返回null并在后台下载，下载成功后在UI线程回调
	 */
	public Bitmap downloadImage(final String url, final onImageLoaderListener listener) {
		// The key is the next-to-last path segment, so a/b/3005.png/0 gives 3005.png. A URL with
		// no '/' makes substring throw.
		String path = url.substring(0, url.lastIndexOf("/"));
		final String key = path.substring(path.lastIndexOf("/") + 1);
		Bitmap bitmap = showCacheBitmap(key);
		if (bitmap != null) {
			return bitmap;
		}
		Future<?> task = mThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmapFromUrl(url);
				// After a failed download nothing is cached and the listener is never called.
				if (bitmap == null) {
					return;
				}
				mMemoryCache.put(key, bitmap);
				saveFile(key, bitmap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onImageLoader(bitmap, url);
					}
				});
			}
		});
		synchronized (mTasks) {
			// Finished futures are pruned on each submit, so the list only keeps work that may
			// still be pending.
			mTasks.removeIf(Future::isDone);
			mTasks.add(task);
		}
		return null;
	}

	/**
	 * 取消未完成的下载任务
	 */
	public void cancelTask() {
		synchronized (mTasks) {
			for (Future<?> task : mTasks) {
				// cancel(true) also interrupts a task that is already running.
				task.cancel(true);
			}
			mTasks.clear();
		}
	}

	private Bitmap getBitmapFromUrl(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 gives null, and so does a body that cannot be decoded.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void saveFile(String key, Bitmap bitmap) {
		mCacheDir.mkdirs();
		try {
			OutputStream out = new FileOutputStream(new File(mCacheDir, key));
			try {
				// Always saved as PNG, whatever the source format; PNG is lossless, so the quality
				// value has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
