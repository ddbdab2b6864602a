/*
 * Sends a FeedInfo with an array of selection indexes and reads the reply as JYYP_UserError_S or
 * JYYP_FeedToVote_S, depending on which method is called. Both methods build the same
 * JYYP_FeedToVote_C through WritePBUtil and parse the raw input stream. Each opens its own
 * connection, so calling both submits the selections twice.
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

public class FeedToVoteTask {
	private Context context;

	public FeedToVoteTask(Context context) {
		super();
		this.context = context;
	}
	
	public EdmodoProtocol.JYYP_UserError_S getusereError_S(String url, FeedInfo feedInfo, int[] selectionIndexs){
		try {
			HttpURLConnectionUtil conn_S = new HttpURLConnectionUtil();
			HttpURLConnection con_S = conn_S.getConnection(url);
			OutputStream os_S = con_S.getOutputStream();
		 
			WritePBUtil writePB_S = new WritePBUtil(context);
			// selectionIndexs goes to WritePBUtil as given; this method does not check that the
			// indexes are in range, unique or non-empty.
			EdmodoProtocol.JYYP_FeedToVote_C ftv_C = writePB_S.writeFeedToVote_C(feedInfo, selectionIndexs);
			ftv_C.writeTo(os_S);
			 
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
	
	public EdmodoProtocol.JYYP_FeedToVote_S getFeedToVote_S(String url, FeedInfo feedInfo, int[] selectionIndexs){
		try {
			HttpURLConnectionUtil conn_S = new HttpURLConnectionUtil();
			HttpURLConnection con_S = conn_S.getConnection(url);
			OutputStream os_S = con_S.getOutputStream();
		 
			WritePBUtil writePB_S = new WritePBUtil(context);
			EdmodoProtocol.JYYP_FeedToVote_C ftv_C = writePB_S.writeFeedToVote_C(feedInfo, selectionIndexs);
			ftv_C.writeTo(os_S);
			 
			os_S.flush();
			os_S.close();
		 
			// No status check comes before this read; an HTTP error status makes getInputStream
			// throw an IOException, so the method returns null.
			return EdmodoProtocol.JYYP_FeedToVote_S.parseFrom(con_S.getInputStream());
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
