/*
 * Posts a notice-response request for one FeedInfo and reads the reply as JYYP_UserError_S or as
 * JYYP_FeedSetNoticeResponse_S. Both methods build the same JYYP_FeedSetNoticeResponse_C through
 * WritePBUtil with the stored Context. They write it, close the stream and parse the input stream
 * directly. Because each method opens its own connection, calling both posts the request twice.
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

public class FeedSetNoticeResponseTask {
	private Context context;

	public FeedSetNoticeResponseTask(Context context) {
		super();
		this.context = context;
	}
	
	public EdmodoProtocol.JYYP_UserError_S getUserError_S(String url, FeedInfo feedInfo){
		try {
			HttpURLConnectionUtil conn_S = new HttpURLConnectionUtil();
			HttpURLConnection con_S = conn_S.getConnection(url);
			OutputStream os_S = con_S.getOutputStream();
		 
			WritePBUtil writePB_S = new WritePBUtil(context);
			// feedInfo is handed to WritePBUtil unchanged; any check on it happens there.
			EdmodoProtocol.JYYP_FeedSetNoticeResponse_C setnoticeresponse_C = writePB_S.writeFeedSetNoticeReponse_C(feedInfo);
			setnoticeresponse_C.writeTo(os_S);
			 
			os_S.flush();
			os_S.close();
		 
			return EdmodoProtocol.JYYP_UserError_S.parseFrom(con_S.getInputStream());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	
	}
	public EdmodoProtocol.JYYP_FeedSetNoticeResponse_S getFeedSetNoticeResponse_S(String url, FeedInfo feedInfo){
		try {
			HttpURLConnectionUtil conn_S = new HttpURLConnectionUtil();
			HttpURLConnection con_S = conn_S.getConnection(url);
			OutputStream os_S = con_S.getOutputStream();
		 
			WritePBUtil writePB_S = new WritePBUtil(context);
			EdmodoProtocol.JYYP_FeedSetNoticeResponse_C setnoticeresponse_C = writePB_S.writeFeedSetNoticeReponse_C(feedInfo);
			setnoticeresponse_C.writeTo(os_S);
			 
			os_S.flush();
			os_S.close();
		 
			// Unlike FeedSetTask, the raw input stream is parsed here with no status check, so an
			// HTTP error status surfaces as an IOException from getInputStream and becomes null.
			return EdmodoProtocol.JYYP_FeedSetNoticeResponse_S.parseFrom(con_S.getInputStream());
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
