/*
 * Sends a request to delete the notification identified by notifyId and decodes the reply. Both
 * methods build the same JYYP_NotifyDelete_C through WritePBUtil, write it as the entire HTTP
 * request body, close the body and parse the full response. They differ only in reading the reply
 * as JYYP_UserError_S or JYYP_NotifyDelete_S, and any IOException is printed and makes the result
 * null.
 */
package com.brivelin.jyyclient.task;

import android.content.Context;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;
import cc.brivelin.tech.edmodo.net.HttpURLConnectionUtil;

import com.brivelin.jyyclient.util.WritePBUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;

public class NotifyDeleteTask {
	/**
	 * Handed to each WritePBUtil; it is the only state this class keeps.
	 */
	private Context context;

	/**
	 * 构造函数
	 *
	 * @param context
	 */
	public NotifyDeleteTask(Context context) {
		this.context = context;
	}

	public EdmodoProtocol.JYYP_UserError_S getUserError_S(String urlStr, long notifyId) {
		EdmodoProtocol.JYYP_UserError_S rs = null;
		try {
			HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
			HttpURLConnection con = httpURLConnectionUtil.getConnection(urlStr);
			OutputStream os = con.getOutputStream();
			WritePBUtil writePBUtil = new WritePBUtil(context);
			EdmodoProtocol.JYYP_NotifyDelete_C jyyp_notifydDelete_C = writePBUtil.writeNotifydDelete_C(notifyId);
			jyyp_notifydDelete_C.writeTo(os);
			os.flush();
			// The body is closed before getInputStream so the request is complete when the reply
			// is read.
			os.close();
			rs = EdmodoProtocol.JYYP_UserError_S.parseFrom(con.getInputStream());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rs;
	}

	/**
	 * Sends the same request as getUserError_S and decodes the reply as JYYP_NotifyDelete_S. A
	 * reply that does not parse as that type also returns null.
	 */
	public EdmodoProtocol.JYYP_NotifyDelete_S getNotifyDelete_S(String urlStr, long notifyId) {
		EdmodoProtocol.JYYP_NotifyDelete_S rs = null;
		try {
			HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
			HttpURLConnection con = httpURLConnectionUtil.getConnection(urlStr);
			OutputStream os = con.getOutputStream();
			WritePBUtil writePBUtil = new WritePBUtil(context);
			EdmodoProtocol.JYYP_NotifyDelete_C jyyp_notifyDelete_C = writePBUtil.writeNotifydDelete_C(notifyId);
			jyyp_notifyDelete_C.writeTo(os);
			os.flush();
			os.close();
			rs = EdmodoProtocol.JYYP_NotifyDelete_S.parseFrom(con.getInputStream());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rs;
	}

}
