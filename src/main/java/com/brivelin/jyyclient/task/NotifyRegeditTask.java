/*
 * Sends a JYYP_NotifyRegeditUser_C request, built by WritePBUtil from an int type, to a URL the
 * caller supplies. The reply is parsed as either JYYP_UserError_S or JYYP_NotifyRegeditUser_S. The
 * two methods build the identical request and differ only in how the response is read. The Context
 * from the constructor is the only state, and each call passes it to a new WritePBUtil. Caught
 * URL, protocol and I/O errors print a trace and yield null.
 */
package com.brivelin.jyyclient.task;

import android.content.Context;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_NotifyRegeditUser_C;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_NotifyRegeditUser_S;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserError_S;
import cc.brivelin.tech.edmodo.net.HttpURLConnectionUtil;

import com.brivelin.jyyclient.util.WritePBUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;

public class NotifyRegeditTask {
	/**
	 * Used only as the argument to each new WritePBUtil.
	 */
	private Context context;

	public NotifyRegeditTask(Context context) {
		super();
		this.context = context;
	}
	

	
	/**
	 * type goes unchanged into writeNotifyRegeditUser_C, and the reply is read as
	 * JYYP_UserError_S. Exceptions other than the three caught below propagate to the caller.
	 */
	public JYYP_UserError_S getuserError_S(String urlString,int type) {

		try {
			HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
			HttpURLConnection connection = httpURLConnectionUtil
					.getConnection(urlString);
			// Writing and closing the body must come before getInputStream, which reads the
			// server's reply.
			OutputStream outputStream = connection.getOutputStream();
			WritePBUtil writePBUtil = new WritePBUtil(
					context);
			JYYP_NotifyRegeditUser_C notify_C = writePBUtil.writeNotifyRegeditUser_C(type);
			notify_C.writeTo(outputStream);
			outputStream.flush();
			outputStream.close();
			JYYP_UserError_S s = JYYP_UserError_S.parseFrom(connection.getInputStream());
			return s;
		} catch (MalformedURLException e) {
			// The two subclasses are listed before IOException as the compiler requires. Every
			// branch ends in the null return.
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
		
	}
	
	
	/**
	 * Sends the same request as getuserError_S; only the parsed response type differs.
	 */
	public JYYP_NotifyRegeditUser_S getNotifyRegeditUser_S(String urlString,int type) {
		try {
			HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
			HttpURLConnection connection = httpURLConnectionUtil
					.getConnection(urlString);
			OutputStream outputStream = connection.getOutputStream();
			WritePBUtil writePBUtil = new WritePBUtil(
					context);
			JYYP_NotifyRegeditUser_C notify_C = writePBUtil.writeNotifyRegeditUser_C(type);
			notify_C.writeTo(outputStream);
			outputStream.flush();
			outputStream.close();
			// A body that fails to parse throws an IOException subtype, so the result is null
			// rather than a partial message.
			JYYP_NotifyRegeditUser_S s = JYYP_NotifyRegeditUser_S.parseFrom(connection.getInputStream());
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
