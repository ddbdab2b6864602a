/*
 * Posts a JYYP_UserGroupGet_C, which WritePBUtil builds from groupType and the nochange flag, to a
 * URL the caller supplies. The two methods send the identical request and differ only in the
 * protobuf type the response is parsed into: JYYP_UserError_S or JYYP_UserGroupGet_S. Each call
 * creates its own HttpURLConnectionUtil and WritePBUtil. The Context given to the constructor is
 * the only state kept between calls.
 */
package com.brivelin.jyyclient.task;

import android.content.Context;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserError_S;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserGroupGet_C;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserGroupGet_S;
import cc.brivelin.tech.edmodo.net.HttpURLConnectionUtil;

import com.brivelin.jyyclient.util.WritePBUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;

public class UserGroupGetTask {
	/**
	 * Passed to WritePBUtil on every call and not used for anything else.
	 */
	private Context context;

	public UserGroupGetTask(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Sends a JYYP_UserGroupGet_C for groupType and nochange, then reads the reply as
	 * JYYP_UserError_S. Returns null on any caught URL, protocol or I/O failure.
	 */
	public JYYP_UserError_S getUserError_S(String urlString,String groupType,boolean nochange) {

			try {
				HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
				HttpURLConnection connection = httpURLConnectionUtil
						.getConnection(urlString);
				// The body is written and closed before the response stream is opened, so the
				// server receives the complete request first.
				OutputStream outputStream = connection.getOutputStream();
				WritePBUtil writePBUtil = new WritePBUtil(
						context);
				JYYP_UserGroupGet_C userGroupGet_C = writePBUtil.writeUserGroupGet_C(groupType, nochange);
				userGroupGet_C.writeTo(outputStream);
				outputStream.flush();
				outputStream.close();
				// An empty response body parses to a default instance with every field unset, not
				// to null.
				JYYP_UserError_S s = JYYP_UserError_S.parseFrom(connection.getInputStream());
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
	
	
	/**
	 * Sends the same request as getUserError_S, with the response parsed as JYYP_UserGroupGet_S
	 * and the same null-on-failure handling.
	 */
	public JYYP_UserGroupGet_S getUserGroupGet_S(String urlString,String groupType,boolean nochange) {
		try {
			HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
			HttpURLConnection connection = httpURLConnectionUtil
					.getConnection(urlString);
			OutputStream outputStream = connection.getOutputStream();
			WritePBUtil writePBUtil = new WritePBUtil(
					context);
			JYYP_UserGroupGet_C userGroupGet_C = writePBUtil.writeUserGroupGet_C(groupType, nochange);
			userGroupGet_C.writeTo(outputStream);
			outputStream.flush();
			outputStream.close();
			// As above, an empty body yields a default message rather than null.
			JYYP_UserGroupGet_S s = JYYP_UserGroupGet_S.parseFrom(connection.getInputStream());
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
