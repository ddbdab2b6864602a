/*
 * Publishes a new feed post of one of four kinds (plain text, task, vote or notice) over a
 * blocking HTTP exchange. Each method passes its arguments to the matching WritePBUtil builder to
 * get a JYYP_FeedSet_C, writes it, closes the output stream and hands the connection to
 * HttpURLConnectionUtil.successReply. Only a non-null result from successReply is parsed as
 * JYYP_FeedSet_S; a null result or any IOException gives null. Type, text, attachments and
 * receivers are common to all four, and each variant adds its own task, vote or notice fields.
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

public class FeedSetTask {
	/**
	 * Used only to construct a WritePBUtil for each request.
	 */
	private Context context;

	public FeedSetTask(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * Text post with attachments and receivers. Blocking call; returns null on any IOException,
	 * including an HTTP error status, and on a JYYP_UserError_S reply.
	 */
	public EdmodoProtocol.JYYP_FeedSet_S getFeedSet_SByTEXT(String url, EdmodoProtocol.JYYP_FeedType type, String text, List<EdmodoProtocol.JYYP_Attachment> attachments, List<EdmodoProtocol.JYYP_FeedSet_C.Receiver> recvierlists){
		try {
			HttpURLConnectionUtil conn_S = new HttpURLConnectionUtil();
			HttpURLConnection con_S = conn_S.getConnection(url);
			OutputStream os_S = con_S.getOutputStream();
		 
			WritePBUtil writePB_S = new WritePBUtil(context);
			EdmodoProtocol.JYYP_FeedSet_C feedsetCS = writePB_S.writeFeedSet_CByTEXT(type, text, attachments, recvierlists);
			feedsetCS.writeTo(os_S);
			 
			os_S.flush();
			os_S.close();
		 
			// The returned ByteString, not the input stream, is parsed, so all reading of the
			// reply goes through successReply.
			ByteString reply = HttpURLConnectionUtil.successReply(con_S);
			return reply == null ? null : EdmodoProtocol.JYYP_FeedSet_S.parseFrom(reply);
		} catch (MalformedURLException e) {
			// Kept above the IOException handler because this exception extends it, which the
			// compiler requires; every branch prints and falls through to null.
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	
	}
	
	/**
	 * descr, deadline, willAlock and allowTalk go unchanged into writeFeedSet_CByTASK; deadline is
	 * a long whose unit and range are not checked here. A null from successReply or an IOException
	 * gives null.
	 */
	public EdmodoProtocol.JYYP_FeedSet_S getfeedSet_SByTASK(String url, EdmodoProtocol.JYYP_FeedType type, String text, List<EdmodoProtocol.JYYP_Attachment> attachments, List<EdmodoProtocol.JYYP_FeedSet_C.Receiver> recvierlists, String descr, long deadline, boolean willAlock, boolean allowTalk){
		try {
			HttpURLConnectionUtil conn_S = new HttpURLConnectionUtil();
			HttpURLConnection con_S = conn_S.getConnection(url);
			OutputStream os_S = con_S.getOutputStream();
		 
			WritePBUtil writePB_S = new WritePBUtil(context);
			EdmodoProtocol.JYYP_FeedSet_C feedsetCS = writePB_S.writeFeedSet_CByTASK(type, text, attachments, recvierlists, descr, deadline, willAlock, allowTalk);
			feedsetCS.writeTo(os_S);
			 
			os_S.flush();
			os_S.close();
		 
			ByteString reply = HttpURLConnectionUtil.successReply(con_S);
			// A null from successReply short-circuits before parseFrom, so parsing is not
			// attempted on a missing reply.
			return reply == null ? null : EdmodoProtocol.JYYP_FeedSet_S.parseFrom(reply);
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
	 * voteType and selectionDataList pass straight to writeFeedSet_CByVOTE; an empty or null
	 * selection list is not rejected in this method. Returns null on a null successReply result or
	 * an IOException.
	 */
	public EdmodoProtocol.JYYP_FeedSet_S getFeedSet_SByVOTE(String url, EdmodoProtocol.JYYP_FeedType type, String text, List<EdmodoProtocol.JYYP_Attachment> attachments, List<EdmodoProtocol.JYYP_FeedSet_C.Receiver> recvierlists, EdmodoProtocol.JYYP_VoteType voteType, List<EdmodoProtocol.JYYP_FeedSet_C.Vote.SelectionData> selectionDataList){
		try {
			HttpURLConnectionUtil conn_S = new HttpURLConnectionUtil();
			HttpURLConnection con_S = conn_S.getConnection(url);
			OutputStream os_S = con_S.getOutputStream();
		 
			WritePBUtil writePB_S = new WritePBUtil(context);
			EdmodoProtocol.JYYP_FeedSet_C feedsetCS = writePB_S.writeFeedSet_CByVOTE(type, text, attachments, recvierlists, voteType, selectionDataList);
			feedsetCS.writeTo(os_S);
			 
			os_S.flush();
			os_S.close();
		 
			ByteString reply = HttpURLConnectionUtil.successReply(con_S);
			return reply == null ? null : EdmodoProtocol.JYYP_FeedSet_S.parseFrom(reply);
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
	 * isNeed is forwarded to writeFeedSet_CByNOTICE as is; the rest of the flow matches the other
	 * variants, including the null result on failure.
	 */
	public EdmodoProtocol.JYYP_FeedSet_S getFeedSet_SByNOTICE(String url, EdmodoProtocol.JYYP_FeedType type, String text, List<EdmodoProtocol.JYYP_Attachment> attachments, List<EdmodoProtocol.JYYP_FeedSet_C.Receiver> recvierlists, boolean isNeed){
		try {
			HttpURLConnectionUtil conn_S = new HttpURLConnectionUtil();
			HttpURLConnection con_S = conn_S.getConnection(url);
			OutputStream os_S = con_S.getOutputStream();
		 
			WritePBUtil writePB_S = new WritePBUtil(context);
			EdmodoProtocol.JYYP_FeedSet_C feedsetCS = writePB_S.writeFeedSet_CByNOTICE(type, text, attachments, recvierlists, isNeed);
			feedsetCS.writeTo(os_S);
			 
			os_S.flush();
			os_S.close();
		 
			ByteString reply = HttpURLConnectionUtil.successReply(con_S);
			return reply == null ? null : EdmodoProtocol.JYYP_FeedSet_S.parseFrom(reply);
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
