/*
 * Posts a JYYP_ReplySet_C request to a URL the caller supplies and parses the response as either
 * JYYP_UserError_S or JYYP_ReplySet_S. Every method runs the same sequence: create an
 * HttpURLConnectionUtil, open the connection, build the message with the matching writeReplySet_C
 * overload, write and close the body, then parse the response stream. The overloads differ in
 * which extra values go into the message: topUserId, taskId with version, or all three. The
 * constructor's Context is the only shared state. Caught URL, protocol and I/O failures, including
 * unparseable replies, print a trace and return null.
 */
package com.brivelin.jyyclient.task;

import android.content.Context;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_ReplySet_C;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_ReplySet_S;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserError_S;
import cc.brivelin.tech.edmodo.dao.bean.FeedInfo;
import cc.brivelin.tech.edmodo.net.HttpURLConnectionUtil;

import com.brivelin.jyyclient.util.WritePBUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;

/**
 * 设置回复 task
 * JYYP_ReplySet_S
 * JYYP_ReplySet_C
 * 
 */
public class ReplySetTask {
	
	/**
	 * Kept for the task's lifetime and passed to each new WritePBUtil.
	 */
	private Context context;

	public ReplySetTask(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * The message is built from feedInfo, message and topUserId through the three-argument
	 * writeReplySet_C, and the reply is read as JYYP_UserError_S.
	 */
	public JYYP_UserError_S getUserError_S(String urlString, FeedInfo feedInfo,
			String message,long topUserId)
	{
			try {
				HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
				HttpURLConnection connection = httpURLConnectionUtil
						.getConnection(urlString);
				// The body must be fully written and its stream closed before getInputStream below
				// reads the reply.
				OutputStream outputStream = connection.getOutputStream();
				WritePBUtil writePBUtil = new WritePBUtil(
						context);
				JYYP_ReplySet_C replySet_C = writePBUtil.writeReplySet_C(feedInfo,message,topUserId);
				replySet_C.writeTo(outputStream);
				outputStream.flush();
				outputStream.close();
				// A reply that is not a valid message makes parseFrom throw
				// InvalidProtocolBufferException, an IOException, so the method returns null.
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
	 * This overload is chosen by arity over the topUserId one. taskId and version go to the
	 * four-argument writeReplySet_C, and the reply is read as JYYP_UserError_S.
	 */
	public JYYP_UserError_S getUserError_S(String urlString, FeedInfo feedInfo,
			String message,long taskId, int version) {
		try {
			HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
			HttpURLConnection connection = httpURLConnectionUtil
					.getConnection(urlString);
			OutputStream outputStream = connection.getOutputStream();
			WritePBUtil writePBUtil = new WritePBUtil(
					context);
			JYYP_ReplySet_C replySet_C = writePBUtil.writeReplySet_C(feedInfo, message, taskId, version);
			replySet_C.writeTo(outputStream);
			outputStream.flush();
			outputStream.close();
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
	 * Only feedInfo and message go into the request, through the two-argument writeReplySet_C. The
	 * reply is parsed as JYYP_ReplySet_S.
	 */
	public JYYP_ReplySet_S getReplySet_S(String urlString, FeedInfo feedInfo,
			String message) {
		try {
			HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
			HttpURLConnection connection = httpURLConnectionUtil
					.getConnection(urlString);
			OutputStream outputStream = connection.getOutputStream();
			WritePBUtil writePBUtil = new WritePBUtil(
					context);
			JYYP_ReplySet_C replySet_C = writePBUtil.writeReplySet_C(feedInfo,message);
			replySet_C.writeTo(outputStream);
			outputStream.flush();
			outputStream.close();
			JYYP_ReplySet_S s = JYYP_ReplySet_S.parseFrom(connection.getInputStream());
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
	 * Takes the same parameters as the first getUserError_S, but the reply is parsed as
	 * JYYP_ReplySet_S.
	 */
	public JYYP_ReplySet_S getReplySet_S(String urlString, FeedInfo feedInfo,
			String message,long topUserId) {
		try {
			HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
			HttpURLConnection connection = httpURLConnectionUtil
					.getConnection(urlString);
			OutputStream outputStream = connection.getOutputStream();
			WritePBUtil writePBUtil = new WritePBUtil(
					context);
			JYYP_ReplySet_C replySet_C = writePBUtil.writeReplySet_C(feedInfo,message,topUserId);
			replySet_C.writeTo(outputStream);
			outputStream.flush();
			outputStream.close();
			JYYP_ReplySet_S s = JYYP_ReplySet_S.parseFrom(connection.getInputStream());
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
	 * Sends taskId and version, with the reply read as JYYP_ReplySet_S. If version is left out, a
	 * call resolves to the topUserId overload above instead.
	 */
	public JYYP_ReplySet_S getReplySet_S(String urlString, FeedInfo feedInfo,
			String message,long taskId, int version) {
		try {
			HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
			HttpURLConnection connection = httpURLConnectionUtil
					.getConnection(urlString);
			OutputStream outputStream = connection.getOutputStream();
			WritePBUtil writePBUtil = new WritePBUtil(
					context);
			JYYP_ReplySet_C replySet_C = writePBUtil.writeReplySet_C(feedInfo,message,taskId,version);
			replySet_C.writeTo(outputStream);
			outputStream.flush();
			outputStream.close();
			JYYP_ReplySet_S s = JYYP_ReplySet_S.parseFrom(connection.getInputStream());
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
	 * Carries taskId, version and topUserId together through the five-argument writeReplySet_C,
	 * and the reply is read as JYYP_ReplySet_S.
	 */
	public JYYP_ReplySet_S getreReplySet_S(String urlString, FeedInfo feedInfo,
			String message,long taskId, int version,long topUserId) {
		try {
			HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
			HttpURLConnection connection = httpURLConnectionUtil
					.getConnection(urlString);
			OutputStream outputStream = connection.getOutputStream();
			WritePBUtil writePBUtil = new WritePBUtil(
					context);
			JYYP_ReplySet_C replySet_C = writePBUtil.writeReplySet_C(feedInfo,message,taskId,version,topUserId);
			replySet_C.writeTo(outputStream);
			outputStream.flush();
			outputStream.close();
			JYYP_ReplySet_S s = JYYP_ReplySet_S.parseFrom(connection.getInputStream());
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
