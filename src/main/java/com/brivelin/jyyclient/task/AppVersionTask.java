/*
 * Fetches app version information in one blocking HTTP exchange: WritePBUtil, built from the
 * stored Context, produces the request message, which is written to the connection and closed
 * before the reply stream is parsed as JYYP_AppVersion_S. Every IOException subtype is printed and
 * yields null.
 */
package com.brivelin.jyyclient.task;

import android.content.Context;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;
import cc.brivelin.tech.edmodo.net.HttpURLConnectionUtil;

import com.brivelin.jyyclient.util.WritePBUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;

public class AppVersionTask {
	private Context context;
	
	public AppVersionTask(Context context) {
		this.context = context;
	}
	
	public EdmodoProtocol.JYYP_AppVersion_S getAppVersion_S(String url){
		try {
			HttpURLConnectionUtil conn_S = new HttpURLConnectionUtil();
			HttpURLConnection con_S = conn_S.getConnection(url);
			OutputStream os_S = con_S.getOutputStream();
		 
			WritePBUtil writePB_S = new WritePBUtil(context);
			EdmodoProtocol.JYYP_AppVersion_C appversion_C = writePB_S.writeAppVersion_C();
			appversion_C.writeTo(os_S);
			 
			os_S.flush();
			os_S.close();
		 
			// The input stream is read only after the body is closed, because HttpURLConnection
			// refuses further writes once the response is being read.
			return EdmodoProtocol.JYYP_AppVersion_S.parseFrom(con_S.getInputStream());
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
