/*
 * Sends one score for the user identified by toTaskUserId on the feed given by feedId, then reads
 * the reply. The request from writeFeedSetTaskScore_C is written and closed. Only a non-null
 * successReply result is parsed as JYYP_FeedSetTaskScore_S; otherwise, or on any IOException, the
 * method returns null.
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

public class FeedSetTaskScoreTask {
	private Context context;

	public FeedSetTaskScoreTask(Context context) {
		super();
		this.context = context;
	}
	/**
	 * score and scoreout go to the builder unchanged, and nothing here checks their range. Returns
	 * null on any IOException and on a JYYP_UserError_S reply.
	 */
	public EdmodoProtocol.JYYP_FeedSetTaskScore_S getFeedSetTaskScore_S(String url, EdmodoProtocol.JYYP_FeedId feedId,long toTaskUserId,int score,int scoreout){
		try {
			HttpURLConnectionUtil conn_S = new HttpURLConnectionUtil();
			HttpURLConnection con_S = conn_S.getConnection(url);
			OutputStream os_S = con_S.getOutputStream();
		 
			WritePBUtil writePB_S = new WritePBUtil(context);
			// toTaskUserId is a long passed unchanged; nothing here ties it to feedId.
			EdmodoProtocol.JYYP_FeedSetTaskScore_C feedsettaskscoreCS = writePB_S.writeFeedSetTaskScore_C(feedId, toTaskUserId, score, scoreout);
			feedsettaskscoreCS.writeTo(os_S);
			 
			os_S.flush();
			os_S.close();
		 
			ByteString reply = HttpURLConnectionUtil.successReply(con_S);
			// Failures and rejected replies both yield null, so a null result does not say which
			// step failed or whether the server stored the score.
			return reply == null ? null : EdmodoProtocol.JYYP_FeedSetTaskScore_S.parseFrom(reply);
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
