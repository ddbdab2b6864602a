/*
 * Each public method builds a JYYP_FeedGetIds_C through WritePBUtil, posts it with post, and
 * parses the reply as one message type. The UserError and FeedGetIds variants each open their own
 * connection. Checking for an error and then fetching ids therefore sends the request twice, and
 * the two replies can differ. The groupId overloads differ only in which request builder they
 * call.
 */
package com.brivelin.jyyclient.task;

import android.content.Context;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;
import cc.brivelin.tech.edmodo.net.HttpURLConnectionUtil;

import com.brivelin.jyyclient.util.WritePBUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 请求动态id列表：不指定分组时取首页的全部动态，指定分组时取该组的动态。只请求本地最后一条之后发送的。
 * 都在调用线程上访问网络，失败时返回null。
 */
public class FeedGetIdTask {
	private Context context;

	public FeedGetIdTask(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 返回userError
	 */
	public EdmodoProtocol.JYYP_UserError_S getUserError_S(String url) {
		try {
			// A reply that does not parse as JYYP_UserError_S makes parseFrom throw
			// InvalidProtocolBufferException. That is an IOException, so it also ends in the null
			// return.
			return EdmodoProtocol.JYYP_UserError_S.parseFrom(post(url, new WritePBUtil(context).writeFeedGetIds_C()));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 返回userError(指定分组)
	 */
	public EdmodoProtocol.JYYP_UserError_S getUserError_S(String url, long groupId) {
		try {
			return EdmodoProtocol.JYYP_UserError_S.parseFrom(post(url, new WritePBUtil(context).writeFeedGetIds_C(groupId)));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 返回JYYP_FeedGetIds_S，此时里面是：feed的id列表。
	 */
	public EdmodoProtocol.JYYP_FeedGetIds_S getFeedGetIds_S(String url) {
		try {
			return EdmodoProtocol.JYYP_FeedGetIds_S.parseFrom(post(url, new WritePBUtil(context).writeFeedGetIds_C()));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 返回JYYP_FeedGetIds_S(指定分组)
	 */
	public EdmodoProtocol.JYYP_FeedGetIds_S getFeedGetIds_S(String url, long groupId) {
		try {
			return EdmodoProtocol.JYYP_FeedGetIds_S.parseFrom(post(url, new WritePBUtil(context).writeFeedGetIds_C(groupId)));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	// 写入请求体后才读取返回，返回体是一条不带长度前缀的消息
	private InputStream post(String url, EdmodoProtocol.JYYP_FeedGetIds_C feedGetIds_C) throws IOException {
		HttpURLConnection con_S = new HttpURLConnectionUtil().getConnection(url);
		OutputStream os_S = con_S.getOutputStream();
		feedGetIds_C.writeTo(os_S);
		os_S.flush();
		// Closing the output stream ends the request body. getInputStream then waits for the
		// response, up to the read timeout.
		os_S.close();
		return con_S.getInputStream();
	}
}
