/*
 * Posts a JYYP_UserInfoGetOther_C, built by WritePBUtil from viewUserId, to a URL the caller
 * supplies. The reply is parsed as JYYP_UserError_S or JYYP_UserInfoGetOther_S, depending on the
 * method called. Both methods share the same request path and differ only in the response type.
 * Nothing is stored locally; the Context from the constructor is the only field, and each call
 * passes it to a new WritePBUtil. Caught URL, protocol and I/O failures print a trace and return
 * null.
 */
package com.brivelin.jyyclient.task;

import android.content.Context;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserError_S;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserInfoGetOther_C;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserInfoGetOther_S;
import cc.brivelin.tech.edmodo.net.HttpURLConnectionUtil;

import com.brivelin.jyyclient.util.WritePBUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;

public class UserInfoGetOtherTask {
	
	/**
	 * Its only use is as the argument to each new WritePBUtil.
	 */
	private Context context;

	public UserInfoGetOtherTask(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * viewUserId goes unchanged into writeUserInfoGetOther_C, and the reply is read as
	 * JYYP_UserError_S.
	 */
	public JYYP_UserError_S getuserError_S(String urlString,long viewUserId) {

		try {
			HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
			HttpURLConnection connection = httpURLConnectionUtil
					.getConnection(urlString);
			// The body is written and closed before getInputStream reads the reply.
			OutputStream outputStream = connection.getOutputStream();
			WritePBUtil writePBUtil = new WritePBUtil(
					context);
			JYYP_UserInfoGetOther_C userInfo_C = writePBUtil.writeUserInfoGetOther_C(viewUserId);
			userInfo_C.writeTo(outputStream);
			outputStream.flush();
			outputStream.close();
			// A reply that does not parse throws an IOException subtype and ends in the null
			// return below.
			JYYP_UserError_S s = JYYP_UserError_S.parseFrom(connection.getInputStream());
			return s;
		} catch (MalformedURLException e) {
			// The more specific IOException subclasses come first, as the compiler requires. Each
			// branch only prints the trace.
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	
}
	
	
	/**
	 * Sends the same request. The response is parsed as JYYP_UserInfoGetOther_S and returned
	 * without being kept anywhere.
	 */
	public JYYP_UserInfoGetOther_S getUserInfoGetOther_S(String urlString,long viewUserId) {
		try {
			HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
			HttpURLConnection connection = httpURLConnectionUtil
					.getConnection(urlString);
			OutputStream outputStream = connection.getOutputStream();
			WritePBUtil writePBUtil = new WritePBUtil(
					context);
			JYYP_UserInfoGetOther_C userInfo_C = writePBUtil.writeUserInfoGetOther_C(viewUserId);
			userInfo_C.writeTo(outputStream);
			outputStream.flush();
			outputStream.close();
			JYYP_UserInfoGetOther_S s = JYYP_UserInfoGetOther_S.parseFrom(connection.getInputStream());
			return s;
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
