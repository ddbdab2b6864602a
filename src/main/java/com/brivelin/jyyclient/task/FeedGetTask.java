/*
 * Requests feeds over HTTP and reads the reply either as JYYP_UserError_S or as JYYP_FeedGet_S.
 * WritePBUtil builds the JYYP_FeedGet_C request in two forms: from JYYP_FeedGetIds_S.Info entries
 * or from local FeedInfo beans. The four methods pair each input form with each reply type. All of
 * them share the same write, flush, close, then parse sequence, and they return null when any
 * IOException is thrown.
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
import java.util.List;

public class FeedGetTask {
	private Context context;

	public FeedGetTask(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * 返回userError
	 */
	public EdmodoProtocol.JYYP_UserError_S getUserError_S(String url, List<EdmodoProtocol.JYYP_FeedGetIds_S.Info> infoList){
		try {
			HttpURLConnectionUtil conn_S = new HttpURLConnectionUtil();
			HttpURLConnection con_S = conn_S.getConnection(url);
			OutputStream os_S = con_S.getOutputStream();
		 
			WritePBUtil writePB_S = new WritePBUtil(context);
			// The list goes to WritePBUtil as given; what an empty or null list produces is
			// decided there, not here.
			EdmodoProtocol.JYYP_FeedGet_C feedgetCS = writePB_S.writeFeedGet_C(infoList);
			feedgetCS.writeTo(os_S);
			 
			os_S.flush();
			os_S.close();
		 
			return EdmodoProtocol.JYYP_UserError_S.parseFrom(con_S.getInputStream());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// Each handler only prints the stack trace, so the caller sees the same null for a bad
			// URL, a refused connection and an unparsable reply.
			e.printStackTrace();
		}
		return null;
		
	}
	/**
	 * 返回userError
	 */
	public EdmodoProtocol.JYYP_UserError_S getUserError_SByFeedInfo(String url, List<FeedInfo> feedInfoList){
		HttpURLConnectionUtil conn_S;
		try {
			conn_S = new HttpURLConnectionUtil();
			HttpURLConnection con_S = conn_S.getConnection(url);
			OutputStream os_S = con_S.getOutputStream();
		 
			WritePBUtil writePB_S = new WritePBUtil(context);
			// Same JYYP_FeedGet_C message type as the Info-based variant, but filled from FeedInfo
			// beans through writeFeedGet_CByFeedInfo.
			EdmodoProtocol.JYYP_FeedGet_C feedgetCS = writePB_S.writeFeedGet_CByFeedInfo(feedInfoList);
			feedgetCS.writeTo(os_S);
			 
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
	
	/**
	 * 返回JYYP_FeedGet_S，此时里面是：feed。
	 */
	public EdmodoProtocol.JYYP_FeedGet_S getFeedGet_S(String url, List<EdmodoProtocol.JYYP_FeedGetIds_S.Info> infoList){
		
		try {
			HttpURLConnectionUtil conn_S = new HttpURLConnectionUtil();
			HttpURLConnection con_S = conn_S.getConnection(url);
			OutputStream os_S = con_S.getOutputStream();
		 
			WritePBUtil writePB_S = new WritePBUtil(context);
			EdmodoProtocol.JYYP_FeedGet_C feedgetCS = writePB_S.writeFeedGet_C(infoList);
			feedgetCS.writeTo(os_S);
			 
			os_S.flush();
			os_S.close();
		 
			// A reply that fails protobuf parsing raises InvalidProtocolBufferException, an
			// IOException, so it ends in the catch below and the method returns null rather than a
			// partial message.
			return EdmodoProtocol.JYYP_FeedGet_S.parseFrom(con_S.getInputStream());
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
	 * 返回JYYP_FeedGet_S，此时里面是：feed。
	 */
	public EdmodoProtocol.JYYP_FeedGet_S getFeedGet_SByFeedInfo(String url, List<FeedInfo> feedInfoList){
		
		try {
			HttpURLConnectionUtil conn_S = new HttpURLConnectionUtil();
			HttpURLConnection con_S = conn_S.getConnection(url);
			OutputStream os_S = con_S.getOutputStream();
		 
			WritePBUtil writePB_S = new WritePBUtil(context);
			EdmodoProtocol.JYYP_FeedGet_C feedgetCS = writePB_S.writeFeedGet_CByFeedInfo(feedInfoList);
			feedgetCS.writeTo(os_S);
			 
			os_S.flush();
			os_S.close();
		 
			// Only IOException and its subclasses are caught; a RuntimeException from any step
			// propagates to the caller instead of becoming null.
			return EdmodoProtocol.JYYP_FeedGet_S.parseFrom(con_S.getInputStream());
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
