/*
 * Fetches the server's time with a protobuf request and pairs it with two local clock readings
 * taken when the reply arrives. The result is returned as a UserTime and also saved to the private
 * "userTime" SharedPreferences file. elapsedRealtime counts from boot and does not move when the
 * wall clock is changed, unlike currentTimeMillis. The method returns null on any I/O or protocol
 * failure.
 */
package cc.brivelin.tech.edmodo.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import cc.brivelin.tech.edmodo.bean.UserTime;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;
import cc.brivelin.tech.edmodo.net.HttpURLConnectionUtil;
import cc.brivelin.tech.edmodo.util.WritePB;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;

/**
 * 获取服务器和本地的时间
 * 
 */
public class UserTimeTask {
	private Context context;
	private SharedPreferences sp;

	public UserTimeTask(Context context) {
		this.context = context;
		sp = context.getSharedPreferences("userTime", Context.MODE_PRIVATE);
	}
	
	/**
	 * 从服务器获取时间
	 * @param urlStr
	 *
	 * @return UserTime
	 */
	public UserTime getUserTime_S(String urlStr) {

		try {
			HttpURLConnectionUtil httpURLConnectionUtil=new HttpURLConnectionUtil();
			HttpURLConnection httpURLConnection = httpURLConnectionUtil.getConnection(urlStr);
			OutputStream out = httpURLConnection.getOutputStream();
			EdmodoProtocol.JYYP_UserTime_C userTime_C= WritePB.writeUserTime_C();
			userTime_C.writeTo(out);
			out.flush();
			out.close();
			EdmodoProtocol.JYYP_UserTime_S userTime_S= EdmodoProtocol.JYYP_UserTime_S.parseFrom(httpURLConnection.getInputStream());
			if (userTime_S!=null) {
				UserTime userTime=new UserTime();
				// The bean and the preferences each read the clocks separately, so their stored
				// values can differ by the few milliseconds between the calls.
				userTime.setCurrentTime(System.currentTimeMillis());
				userTime.setServerTime(userTime_S.getServerTime());
				userTime.setElapsedRealtime(SystemClock.elapsedRealtime());
				SharedPreferences.Editor editor= sp.edit();
				editor.putLong("currentTime", System.currentTimeMillis());
				editor.putLong("serverTime", userTime_S.getServerTime());
				editor.putLong("elapsedRealtime", SystemClock.elapsedRealtime());
				// commit writes synchronously and blocks until the preferences reach storage; the
				// caller in ServerTimeService runs this on a worker thread.
				editor.commit();
				Log.i("timetask", userTime.toString());
				return userTime;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

}
