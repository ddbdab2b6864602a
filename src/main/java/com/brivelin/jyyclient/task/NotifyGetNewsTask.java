/*
 * Requests news notifications over HTTP with a JYYP_NotifyGetNews_C that WritePBUtil builds
 * without any arguments from the caller. One method reads the reply as JYYP_UserError_S and the
 * other as JYYP_NotifyGetNews_S. Both write the message as the request body, close it, parse the
 * whole response and return null on any IOException.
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

public class NotifyGetNewsTask {

	/**
	 * Used only to create WritePBUtil instances.
	 */
	private Context context;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public NotifyGetNewsTask(Context context) {
		this.context = context;
	}

	public EdmodoProtocol.JYYP_UserError_S getUserError_S(String urlStr) {
		EdmodoProtocol.JYYP_UserError_S rs = null;
		try {
			HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
			HttpURLConnection con = httpURLConnectionUtil.getConnection(urlStr);
			OutputStream os = con.getOutputStream();
			WritePBUtil writePBUtil = new WritePBUtil(context);
			// This path needs a non-null message from writeNotifyGetNews_C. A null here raises
			// NullPointerException, which is not an IOException, so it escapes the method.
			EdmodoProtocol.JYYP_NotifyGetNews_C jyyp_notifyGetNews_C = writePBUtil.writeNotifyGetNews_C();
			jyyp_notifyGetNews_C.writeTo(os);
			os.flush();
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

	public EdmodoProtocol.JYYP_NotifyGetNews_S getNotifyGetNews_S(String urlStr) {
		EdmodoProtocol.JYYP_NotifyGetNews_S rs = null;
		try {
			HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
			HttpURLConnection con = httpURLConnectionUtil.getConnection(urlStr);
			OutputStream os = con.getOutputStream();
			WritePBUtil writePBUtil = new WritePBUtil(context);
			EdmodoProtocol.JYYP_NotifyGetNews_C jyyp_notifyGetNews_C = writePBUtil.writeNotifyGetNews_C();
			// When the builder returns null, nothing is written and the request goes out with an
			// empty body, but the reply is still read and parsed.
			if (null != jyyp_notifyGetNews_C)
				jyyp_notifyGetNews_C.writeTo(os);
			os.flush();
			os.close();
			rs = EdmodoProtocol.JYYP_NotifyGetNews_S.parseFrom(con.getInputStream());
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
