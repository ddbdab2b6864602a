/*
 * Performs one request-reply exchange: it opens a connection to the given address, writes the
 * client message that WritePBUtil builds from the stored Context, and parses the response body as
 * the matching server message.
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

public class UserInfoSetTask {
	
	private Context context;

	public UserInfoSetTask(Context context) {
		super();
		this.context = context;
	}
	public EdmodoProtocol.JYYP_UserInfoSet_S getUserInfoSet_S(String address){
		try {
			HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
			HttpURLConnection con = httpURLConnectionUtil.getConnection(address);
			OutputStream os = con.getOutputStream();
			WritePBUtil writePBUtil = new WritePBUtil(context);
			EdmodoProtocol.JYYP_UserInfoSet_C userInfo_Set_C = writePBUtil.writeUserInfo_Set_C();
			userInfo_Set_C.writeTo(os);
			os.flush();
			os.close();
			// The request body is flushed and closed before the response is read. Any IOException,
			// parse errors included, is printed and becomes a null return, so callers must check
			// for null.
			return EdmodoProtocol.JYYP_UserInfoSet_S.parseFrom(con.getInputStream());
		} catch (MalformedURLException e){
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return null;
	}

}
