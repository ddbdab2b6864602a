/*
 * Runs the UserReceiverGet exchange in four overloads. They differ only in which values are handed
 * to WritePBUtil's writeUserReceiverGet_C: the group id, feed type, group type and identity type,
 * in different combinations. Each call opens its own connection through HttpURLConnectionUtil,
 * writes the built client message, closes the output and parses the reply as
 * JYYP_UserReceiverGet_S. No state is shared between calls except the Context given to the
 * constructor. Every failure is printed and returns null.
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

public class UserReceiverGetTask {

	private Context context;

	public UserReceiverGetTask(Context context) {
		super();
		this.context = context;
	}

	/**
	 * This overload passes everything: gid, feed type, group type and identity type all go into
	 * the request. A null return means a connection, write or parse failure, not an empty answer.
	 */
	public EdmodoProtocol.JYYP_UserReceiverGet_S getUserReceiverGet_S(String address,long gid,EdmodoProtocol.JYYP_FeedType feedType,EdmodoProtocol.JYYP_GroupType groupType,EdmodoProtocol.JYYP_IdentityType identityType){
		try {
			HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
			HttpURLConnection con = httpURLConnectionUtil.getConnection(address);
			OutputStream os = con.getOutputStream();
			WritePBUtil writePBUtil = new WritePBUtil(context);
			EdmodoProtocol.JYYP_UserReceiverGet_C userReceiverGet_C = writePBUtil.writeUserReceiverGet_C(gid,feedType,groupType,identityType);
			// The message must be written, flushed and the stream closed before getInputStream is
			// called. Reading the response ends the request body, so this order is required.
			userReceiverGet_C.writeTo(os);
			os.flush();
			os.close();
			return EdmodoProtocol.JYYP_UserReceiverGet_S.parseFrom(con.getInputStream());
		} catch (MalformedURLException e){
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return null;
	}
	
	/**
	 * This is the same exchange with no gid given. The request holds only what WritePBUtil's
	 * three-enum overload puts in it.
	 */
	public EdmodoProtocol.JYYP_UserReceiverGet_S getUserReceiverGet_S(String address,EdmodoProtocol.JYYP_FeedType feedType,EdmodoProtocol.JYYP_GroupType groupType,EdmodoProtocol.JYYP_IdentityType identityType){
		try {
			HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
			HttpURLConnection con = httpURLConnectionUtil.getConnection(address);
			OutputStream os = con.getOutputStream();
			WritePBUtil writePBUtil = new WritePBUtil(context);
			EdmodoProtocol.JYYP_UserReceiverGet_C userReceiverGet_C = writePBUtil.writeUserReceiverGet_C(feedType,groupType,identityType);
			userReceiverGet_C.writeTo(os);
			os.flush();
			os.close();
			return EdmodoProtocol.JYYP_UserReceiverGet_S.parseFrom(con.getInputStream());
		} catch (MalformedURLException e){
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return null;
	}
	
	/**
	 * Only the feed type and identity type are handed over; neither a gid nor a group type reaches
	 * the request.
	 */
	public EdmodoProtocol.JYYP_UserReceiverGet_S getUserReceiverGet_S(String address,EdmodoProtocol.JYYP_FeedType feedType,EdmodoProtocol.JYYP_IdentityType identityType){
		try {
			HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
			HttpURLConnection con = httpURLConnectionUtil.getConnection(address);
			OutputStream os = con.getOutputStream();
			WritePBUtil writePBUtil = new WritePBUtil(context);
			EdmodoProtocol.JYYP_UserReceiverGet_C userReceiverGet_C = writePBUtil.writeUserReceiverGet_C(feedType, identityType);
			userReceiverGet_C.writeTo(os);
			os.flush();
			os.close();
			return EdmodoProtocol.JYYP_UserReceiverGet_S.parseFrom(con.getInputStream());
		} catch (MalformedURLException e){
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return null;
	}
	
	/**
	 * This overload takes a gid, feed type and identity type, but no group type. Otherwise it
	 * follows the same write-then-read sequence and returns null on any IOException.
	 */
	public EdmodoProtocol.JYYP_UserReceiverGet_S getUserReceiverGet_S(String address,long gid,EdmodoProtocol.JYYP_FeedType feedType,EdmodoProtocol.JYYP_IdentityType identityType){
		try {
			HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
			HttpURLConnection con = httpURLConnectionUtil.getConnection(address);
			OutputStream os = con.getOutputStream();
			WritePBUtil writePBUtil = new WritePBUtil(context);
			EdmodoProtocol.JYYP_UserReceiverGet_C userReceiverGet_C = writePBUtil.writeUserReceiverGet_C(gid,feedType, identityType);
			userReceiverGet_C.writeTo(os);
			os.flush();
			os.close();
			return EdmodoProtocol.JYYP_UserReceiverGet_S.parseFrom(con.getInputStream());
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
