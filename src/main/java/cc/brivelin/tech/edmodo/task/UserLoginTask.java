/*
 * Sends the login credentials to the server as a protobuf message and reads back either an error
 * reply or a login reply. Both request methods open a connection with HttpURLConnectionUtil, write
 * the JYYP_UserLogin_C built by WritePB, close the output, and parse the response stream as the
 * expected protobuf type. They return null when an IOException occurs. The login window calls
 * getUserError_S first, then getUserLogin_S, and finally isLogin on the result.
 */
package cc.brivelin.tech.edmodo.task;

import android.content.Context;

import cc.brivelin.tech.edmodo.bean.UserLogin_C;
import cc.brivelin.tech.edmodo.bean.UserLogin_S;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;
import cc.brivelin.tech.edmodo.dao.bean.UserInfo;
import cc.brivelin.tech.edmodo.dao.impl.UserInfoDaoImpl;
import cc.brivelin.tech.edmodo.net.HttpURLConnectionUtil;
import cc.brivelin.tech.edmodo.util.WritePB;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;

/**
 * 首次登陆
 * 
 */
public class UserLoginTask {
	private Context context;
	private UserInfoDaoImpl<UserInfo> dao;
	public UserLoginTask(Context context) {
		this.context=context;
		dao=new UserInfoDaoImpl<UserInfo>(context);
	}

	/**
	 * 获取登陆错误信息
	 * @param urlStr
	 * @param userLogin_C
	 * @return 错误信息
	 */
	public  EdmodoProtocol.JYYP_UserError_S  getUserError_S(String urlStr, UserLogin_C userLogin_C) {
		EdmodoProtocol.JYYP_UserError_S userError_S=null;
		HttpURLConnection httpURLConnection = null;
		try {
			HttpURLConnectionUtil httpURLConnectionUtil=new HttpURLConnectionUtil();
			 httpURLConnection = httpURLConnectionUtil.getConnection(urlStr);
			 OutputStream out = httpURLConnection.getOutputStream();
			 EdmodoProtocol.JYYP_UserLogin_C userLogin_c = WritePB.writeUserLogin_C(userLogin_C);
			 userLogin_c.writeTo(out);
			 out.flush();
			 out.close();
			// The reply is parsed as an error message. On any IOException the method returns null,
			// which the caller treats the same as receiving no error.
			userError_S= EdmodoProtocol.JYYP_UserError_S.parseFrom(httpURLConnection.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return userError_S;
	}

	/**
	 * 获取用户登陆信息
	 *
	 * @param urlStr
	 * @param userLogin_C
	 * @return UserLogin_S
	 */
	public UserLogin_S getUserLogin_S(String urlStr, UserLogin_C userLogin_C) {
		HttpURLConnection httpURLConnection = null;
		try {
			 HttpURLConnectionUtil httpURLConnectionUtil=new HttpURLConnectionUtil();
			 httpURLConnection = httpURLConnectionUtil.getConnection(urlStr);
			 OutputStream out = httpURLConnection.getOutputStream();
			 EdmodoProtocol.JYYP_UserLogin_C userLogin_c = WritePB.writeUserLogin_C(userLogin_C);
			 userLogin_c.writeTo(out);
			 out.flush();
			 out.close();
			 EdmodoProtocol.JYYP_UserLogin_S userLogin_S = EdmodoProtocol.JYYP_UserLogin_S.parseFrom(httpURLConnection.getInputStream());
				if (userLogin_S!=null) {
					//返回前进行数据的格式化
					UserLogin_S uls=new UserLogin_S();
					uls.setUserID(userLogin_S.getUserId());
					uls.setServerTime(userLogin_S.getServerTime());
					uls.setIdentityType(userLogin_S.getIdentityType());
					uls.setInfoCommon(userLogin_S.getInfoCommon());
					return  uls;
				} 
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after a caught exception, because parseFrom either returns a message or
		// throws.
		return null;
	}

	/**
	 * 判断用户是否登陆
	 * @param userLogin_S
	 * @return
	 */
	public boolean isLogin(UserLogin_S userLogin_S) {
		// A null reply, or one with a user ID of 0 or less, counts as not logged in; for example,
		// ID 0 gives false and ID 7 gives true.
		return userLogin_S != null && userLogin_S.getUserID()>0;
	}
}
