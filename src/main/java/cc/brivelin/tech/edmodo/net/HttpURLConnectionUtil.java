package cc.brivelin.tech.edmodo.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import cc.brivelin.tech.edmodo.GlobalParams;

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
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setRequestProperty("Content-Type", "application/octet-stream");
		return conn;
	}
}
