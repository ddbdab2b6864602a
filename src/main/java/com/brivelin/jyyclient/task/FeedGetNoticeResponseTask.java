/*
 * Sends a notice-response request built from a FeedInfo and a boolean flag, and offers two ways to
 * read the reply: as JYYP_UserError_S or as JYYP_FeedGetNoticeResponse_S. Both methods build the
 * identical request through WritePBUtil with the stored Context, so the caller picks which reply
 * type to expect. Each call opens its own connection, so trying one reader and then the other
 * sends the request twice.
 */
package com.brivelin.jyyclient.task;

import android.content.Context;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;
import cc.brivelin.tech.edmodo.dao.bean.FeedInfo;
import cc.brivelin.tech.edmodo.net.HttpURLConnectionUtil;

import com.brivelin.jyyclient.util.WritePBUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;

public class FeedGetNoticeResponseTask {
	private Context context;

	public FeedGetNoticeResponseTask(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * Returns null when connecting, writing or parsing throws; a reply that fails to parse raises
	 * InvalidProtocolBufferException, which is an IOException and lands in the last handler.
	 */
	public EdmodoProtocol.JYYP_UserError_S getUserError_S(String url, FeedInfo feedInfo, boolean response){
		
		HttpURLConnectionUtil conn_S = new HttpURLConnectionUtil();
		HttpURLConnection con_S;
		try {
			con_S = conn_S.getConnection(url);
			OutputStream os_S = con_S.getOutputStream();

			WritePBUtil writePB_S = new WritePBUtil(context);
			EdmodoProtocol.JYYP_FeedGetNoticeResponse_C feedgetresponse_C = writePB_S.writeFeedgetResponse_C(feedInfo, response);
			feedgetresponse_C.writeTo(os_S);

			os_S.flush();
			os_S.close();

			return EdmodoProtocol.JYYP_UserError_S.parseFrom(con_S.getInputStream());
		} catch (MalformedURLException e) {
			// Both specific handlers sit above the IOException handler because their exceptions
			// extend it, which the compiler requires; all three print and fall through to the same
			// null.
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public EdmodoProtocol.JYYP_FeedGetNoticeResponse_S getFeedGetNoticeResponse_S(String url, FeedInfo feedInfo, boolean response){
		 
		HttpURLConnectionUtil conn_S = new HttpURLConnectionUtil();
		HttpURLConnection con_S;
		try {
			con_S = conn_S.getConnection(url);
			OutputStream os_S = con_S.getOutputStream();

			WritePBUtil writePB_S = new WritePBUtil(context);
			EdmodoProtocol.JYYP_FeedGetNoticeResponse_C feedgetresponse_C = writePB_S.writeFeedgetResponse_C(feedInfo, response);
			feedgetresponse_C.writeTo(os_S);

			os_S.flush();
			os_S.close();

			return EdmodoProtocol.JYYP_FeedGetNoticeResponse_S.parseFrom(con_S.getInputStream());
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
