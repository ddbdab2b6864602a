/*
 * Posts a protobuf JYYP_NotifyList_C request, built by WritePBUtil from a show type and a page
 * number, to a URL the caller supplies. It then parses the response body into one of two message
 * types. Both methods follow the same path: open a connection, write and close the request body,
 * then read and parse the response. The Context passed at construction is the only shared state,
 * and each call hands it to a new WritePBUtil. URL, protocol and I/O failures, including a
 * response that does not parse, are printed and produce a null return.
 */
package com.brivelin.jyyclient.task;

import android.content.Context;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_NotifyList_C;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_NotifyList_S;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_NotifyShowType;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserError_S;
import cc.brivelin.tech.edmodo.net.HttpURLConnectionUtil;

import com.brivelin.jyyclient.util.WritePBUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;

/**
 * 获取notify list task
 * JYYP_NotifyList_C
 * JYYP_NotifyList_S
 * 
 */
public class NotifyListTask {

	/**
	 * Kept for the task's lifetime; its only use is being passed to each new WritePBUtil.
	 */
	private Context context;
	public NotifyListTask(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * PageNo goes unchanged into writeNotifyList_C, and the reply is parsed as JYYP_UserError_S.
	 */
	public JYYP_UserError_S getUserError_S(String urlString,JYYP_NotifyShowType type,long PageNo){
		
			try {
				HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
				HttpURLConnection connection = httpURLConnectionUtil
						.getConnection(urlString);
				// The body is fully written and its stream closed before getInputStream is called,
				// so the reply is read only after the whole message has been sent.
				OutputStream outputStream = connection.getOutputStream();
				WritePBUtil writePBUtil = new WritePBUtil(
						context);
				JYYP_NotifyList_C notify_C = writePBUtil.writeNotifyList_C(type, PageNo);
				notify_C.writeTo(outputStream);
				outputStream.flush();
				outputStream.close();
				// If the reply is not a valid message, parseFrom throws
				// InvalidProtocolBufferException, which is an IOException, so the call ends in the
				// null return.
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
	 * Sends the same request as getUserError_S, but the response bytes are parsed as
	 * JYYP_NotifyList_S.
	 */
	public JYYP_NotifyList_S getNotifyList_S(String urlString,JYYP_NotifyShowType type,long pageNo){
		try {
			HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
			HttpURLConnection connection = httpURLConnectionUtil
					.getConnection(urlString);
			OutputStream outputStream = connection.getOutputStream();
			WritePBUtil writePBUtil = new WritePBUtil(
					context);
			JYYP_NotifyList_C notify_C = writePBUtil.writeNotifyList_C(type, pageNo);
			notify_C.writeTo(outputStream);
			outputStream.flush();
			outputStream.close();
			JYYP_NotifyList_S s = JYYP_NotifyList_S.parseFrom(connection.getInputStream());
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
