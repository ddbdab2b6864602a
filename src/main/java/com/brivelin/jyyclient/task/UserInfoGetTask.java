/*
 * Posts a JYYP_UserInfoGet_C, built by WritePBUtil with both boolean arguments true, and parses
 * the reply as either JYYP_UserError_S or JYYP_UserInfoGet_S. Only getUserInfoGet_S has a side
 * effect: before returning the message, it passes the reply's common and detail parts to
 * UserInfoDaoImpl.update and logs both parts and the update result. The DAO is created once in the
 * constructor from the same Context that each call passes to a new WritePBUtil. On a caught URL,
 * protocol or I/O failure, the method prints a trace, returns null and writes nothing to the DAO.
 */
package com.brivelin.jyyclient.task;

import android.content.Context;
import android.util.Log;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserError_S;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserInfoCommon;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserInfoDetail;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserInfoGet_C;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserInfoGet_S;
import cc.brivelin.tech.edmodo.dao.bean.UserInfo;
import cc.brivelin.tech.edmodo.dao.impl.UserInfoDaoImpl;
import cc.brivelin.tech.edmodo.net.HttpURLConnectionUtil;

import com.brivelin.jyyclient.util.WritePBUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;

public class UserInfoGetTask {
	private Context context;
	/**
	 * Created once per task and reused by every getUserInfoGet_S call.
	 */
	private UserInfoDaoImpl<UserInfo> dao;

	public UserInfoGetTask(Context context) {
		super();
		this.context = context;
		dao = new UserInfoDaoImpl<UserInfo>(context);
	}

	public JYYP_UserError_S getUserError_S(String urlString) {

		try {
			HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
			HttpURLConnection connection = httpURLConnectionUtil
					.getConnection(urlString);
			OutputStream outputStream = connection.getOutputStream();
			WritePBUtil writePBUtil = new WritePBUtil(
					context);
			// Both flags are fixed to true, so callers cannot vary this request.
			JYYP_UserInfoGet_C userInfo_C = writePBUtil.writeUserInfo_Get_C(true, true);
			userInfo_C.writeTo(outputStream);
			outputStream.flush();
			outputStream.close();
			// This variant never touches the DAO; the parsed reply is returned as is.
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
	
	
	public JYYP_UserInfoGet_S getUserInfoGet_S(String urlString) {
		try {
			HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
			HttpURLConnection connection = httpURLConnectionUtil
					.getConnection(urlString);
			OutputStream outputStream = connection.getOutputStream();
			WritePBUtil writePBUtil = new WritePBUtil(
					context);
			// Builds the same request as getUserError_S.
			JYYP_UserInfoGet_C userInfo_C = writePBUtil.writeUserInfo_Get_C(true, true);
			userInfo_C.writeTo(outputStream);
			outputStream.flush();
			outputStream.close();
			// If parsing fails, control jumps to the catch blocks, so the DAO is not updated.
			JYYP_UserInfoGet_S s = JYYP_UserInfoGet_S.parseFrom(connection.getInputStream());
			if(s!=null)
			{
				
				// Protobuf getters return default instances when a part is absent from the reply,
				// so update still receives non-null arguments.
				JYYP_UserInfoCommon common=s.getCommon();
				JYYP_UserInfoDetail detail=s.getDetail();
				Log.i("userinfogettask", common.toString());
				Log.i("userinfogettask", detail.toString());
				// The update runs before the return, and its result is only logged. The caller
				// cannot tell from the return value whether the local copy was written.
				Log.i("userinfogettask", String.valueOf(dao.update(common, detail)));
			}
			return s;
		} catch (MalformedURLException e) {
			// The subclasses precede IOException. Every caught failure leads to the null return
			// and skips the DAO write.
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

}
