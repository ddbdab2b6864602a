/*
 * Reports whether a Wi-Fi or mobile data connection is up by asking ConnectivityManager about each
 * network type separately. Whenever mobile data is connected, it also copies the carrier's proxy
 * host and port into GlobalParams. isWifi and isMobile are independent lookups, and each returns
 * false when the platform gives no NetworkInfo for that type.
 */
package cc.brivelin.tech.edmodo.net;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import cc.brivelin.tech.edmodo.GlobalParams;

/**
 * 网络连接管理
 * 
 */
public class NetWorkUtil {


	/**
	 * 判断网络是否可用
	 * @param context 上下文环境
	 * @return true 有网络 false 无网络
	 */
	public static boolean isNetWork(Context context) {
		boolean isWifi = isWifi(context);
		boolean isMobile = isMobile(context);
		if (isWifi || isMobile) {
			// 使用移动数据网络时读取代理设置
			if (!isWifi || isMobile) {
				readProxy(context);
			}
			return true;
		} else {
			return false;
		}
	}

/**
 * 读取cmwap上网代理Ip和端口
 */
	private static void readProxy(Context context) {
		Uri uri=Uri.parse("content://telephony/carriers/freferapn");
		ContentResolver contentResolver=context.getContentResolver();
		Cursor cursor=contentResolver.query(uri, null, null, null, null);
		// With a null or empty cursor nothing is written, so GlobalParams keeps whatever proxy
		// values it held before.
		if (cursor!=null && cursor.moveToFirst()) {
			GlobalParams.PROXY_IP = cursor.getString(cursor.getColumnIndex("proxy"));
			GlobalParams.PROXY_PROT = cursor.getInt(cursor.getColumnIndex("port"));
		}
	}
	/**
	 * 判断移动数据网络是否连接
	 * 
	 * @return
	 */
	private static boolean isMobile(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);// 移动数据网络对象
		if (netInfo != null) {
			return netInfo.isConnected();
		} else {
			return false;
		}
	}

	/**
	 * 判断WIFI是否可用
	 * 
	 * @return
	 */
	private static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);// WIFI网络对象
		if (netInfo != null) {
			return netInfo.isConnected();
		} else {
			return false;
		}
	}
}
