/*
 * The UserError and summary variants share request building in WritePBUtil and transport in send.
 * They differ only in the parser applied to the reply stream. Reading the error form and then the
 * summary form therefore posts the request twice. The overloads with userId pass it to WritePBUtil
 * along with the FeedInfo.
 */
package com.brivelin.jyyclient.task;

import android.content.Context;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;
import cc.brivelin.tech.edmodo.dao.bean.FeedInfo;
import cc.brivelin.tech.edmodo.net.HttpURLConnectionUtil;

import com.brivelin.jyyclient.util.WritePBUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 作业完成情况：发送 JYYP_FeedGetTaskSummary_C，不带 userId 时是整个作业，带 userId 时是该学生的提交。
 * 每个方法都是一次单独的请求，出错返回 null。
 */
public class FeedGetTaskSummaryTask {
	private Context context;

	public FeedGetTaskSummaryTask(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 把回复读作 JYYP_UserError_S；正常回复读不成它，返回 null
	 */
	public EdmodoProtocol.JYYP_UserError_S getuserError_S(String url, FeedInfo feedInfo){
		try {
			// When the reply lacks the error message's required fields, parseFrom throws
			// InvalidProtocolBufferException, an IOException. The catch below turns that into
			// null.
			return EdmodoProtocol.JYYP_UserError_S.parseFrom(send(url, new WritePBUtil(context).writeFeedGetTaskSummary_C(feedInfo)));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 同上，请求某个学生的提交
	 */
	public EdmodoProtocol.JYYP_UserError_S getuserError_S(String url, FeedInfo feedInfo, long userId){
		try {
			return EdmodoProtocol.JYYP_UserError_S.parseFrom(send(url, new WritePBUtil(context).writeFeedGetTaskSummary_C(feedInfo, userId)));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 整个作业的完成情况
	 */
	public EdmodoProtocol.JYYP_FeedGetTaskSummary_S getFeedGetTaskSummary_S(String url, FeedInfo feedInfo){
		try {
			return EdmodoProtocol.JYYP_FeedGetTaskSummary_S.parseFrom(send(url, new WritePBUtil(context).writeFeedGetTaskSummary_C(feedInfo)));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 某个学生的提交和得分
	 */
	public EdmodoProtocol.JYYP_FeedGetTaskSummary_S getFeedGetTaskSummary_S(String url, FeedInfo feedInfo, long userId){
		try {
			// userId is passed through as given; this class does not check it against the
			// FeedInfo.
			return EdmodoProtocol.JYYP_FeedGetTaskSummary_S.parseFrom(send(url, new WritePBUtil(context).writeFeedGetTaskSummary_C(feedInfo, userId)));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private InputStream send(String url, EdmodoProtocol.JYYP_FeedGetTaskSummary_C feedgettasksummary_C) throws IOException {
		// Each call opens a new connection with the shared timeouts: 10 s to connect, 30 s to
		// read.
		HttpURLConnection con_S = new HttpURLConnectionUtil().getConnection(url);
		OutputStream os_S = con_S.getOutputStream();
		feedgettasksummary_C.writeTo(os_S);
		os_S.flush();
		// Closing the body before getInputStream completes the request. The returned stream is
		// read to its end by parseFrom in the caller.
		os_S.close();
		return con_S.getInputStream();
	}
}
