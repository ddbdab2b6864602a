/*
 * Builds POST connections that carry raw protobuf bytes, and tells error replies from successful
 * ones. getConnection only configures the request. Callers write the body and then read the reply,
 * and successReply reads that reply in full.
 */
package cc.brivelin.tech.edmodo.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import cc.brivelin.tech.edmodo.GlobalParams;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserError_S;

import com.google.protobuf.ByteString;

/**
 * 获取POST连接，请求体为二进制的protobuf数据
 * 
 */
public class HttpURLConnectionUtil {

	public HttpURLConnection getConnection(String urlStr) throws IOException {
		URL url = new URL(urlStr);
		HttpURLConnection conn;
		if (GlobalParams.PROXY_IP != null) {
			// 移动网络下通过代理连接
			conn = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP,
					new InetSocketAddress(GlobalParams.PROXY_IP, GlobalParams.PROXY_PROT)));
		} else {
			conn = (HttpURLConnection) url.openConnection();
		}
		// Ten seconds to connect and thirty to read, both in milliseconds. A timeout reaches the
		// caller as an IOException.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setRequestProperty("Content-Type", "application/octet-stream");
		return conn;
	}

	/**
	 * 读取回复；服务器回的是JYYP_UserError_S时返回null。只有错误回复带有它必填的code。
	 */
	public static ByteString successReply(HttpURLConnection conn) throws IOException {
		// The whole body is read into memory first, so the same bytes can be tested as an error
		// and still returned.
		ByteString reply = ByteString.readFrom(conn.getInputStream());
		return JYYP_UserError_S.newBuilder().mergeFrom(reply).isInitialized() ? null : reply;
	}
}
