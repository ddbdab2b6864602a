/*
 * Submits text and attachments for the feed identified by a JYYP_FeedId. WritePBUtil packs them,
 * together with a flag, into a JYYP_FeedSubmitTask_C, which is written to a new connection and
 * closed before the reply is examined. HttpURLConnectionUtil.successReply supplies the bytes that
 * are parsed as JYYP_FeedSubmitTask_S, and a null from it or any IOException makes the method
 * return null.
 */
package com.brivelin.jyyclient.task;

import android.content.Context;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;
import cc.brivelin.tech.edmodo.net.HttpURLConnectionUtil;

import com.brivelin.jyyclient.util.WritePBUtil;
import com.google.protobuf.ByteString;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.List;

public class FeedSubmitTask {
	/**
	 * Held only to build a WritePBUtil per request.
	 */
	private Context context;

	public FeedSubmitTask(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * commitText, attachmentList and reqTaskResponse go to writeFeedSubmitTask_C as given.
	 * Blocking call; returns null when connecting, writing or parsing throws, or when the server
	 * answers with JYYP_UserError_S.
	 */
	public EdmodoProtocol.JYYP_FeedSubmitTask_S getFeedSubmitTask_S(String url, EdmodoProtocol.JYYP_FeedId feedId,String commitText,List<EdmodoProtocol.JYYP_Attachment> attachmentList, boolean reqTaskResponse){
		try {
			HttpURLConnectionUtil conn_S = new HttpURLConnectionUtil();
			HttpURLConnection con_S = conn_S.getConnection(url);
			OutputStream os_S = con_S.getOutputStream();
		 
			WritePBUtil writePB_S = new WritePBUtil(context);
			EdmodoProtocol.JYYP_FeedSubmitTask_C feedsubmittaskCS = writePB_S.writeFeedSubmitTask_C(feedId, commitText, attachmentList, reqTaskResponse);
			feedsubmittaskCS.writeTo(os_S);
			 
			os_S.flush();
			os_S.close();
		 
			ByteString reply = HttpURLConnectionUtil.successReply(con_S);
			// parseFrom is reached only with a non-null ByteString; a malformed one throws
			// InvalidProtocolBufferException, which the IOException handler turns into null.
			return reply == null ? null : EdmodoProtocol.JYYP_FeedSubmitTask_S.parseFrom(reply);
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
