/*
 * Sends file-list requests over HTTP and decodes the replies as protobuf messages. Every public
 * method follows the same path: it gets a connection to urlStr from HttpURLConnectionUtil, has a
 * fresh WritePBUtil build a JYYP_FileList_C from its arguments, writes that message as the request
 * body, closes the body, and parses the whole response into one reply message. The methods differ
 * only in which WritePBUtil builder they call and whether the reply is read as JYYP_UserError_S or
 * JYYP_FileList_S. A call returns null when any IOException occurs along the way. The only field
 * any method reads is the context handed to each WritePBUtil.
 */
package com.brivelin.jyyclient.task;

import android.content.Context;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;
import cc.brivelin.tech.edmodo.dao.bean.UserInfo;
import cc.brivelin.tech.edmodo.dao.impl.UserInfoDaoImpl;
import cc.brivelin.tech.edmodo.net.HttpURLConnectionUtil;

import com.brivelin.jyyclient.bean.FileListInfo;
import com.brivelin.jyyclient.util.WritePBUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;

public class FileListTask {
	/**
	 * Handed to every WritePBUtil this class creates; it is set once in the constructor.
	 */
	private Context context;
	private UserInfoDaoImpl<UserInfo> dao;

	/**
	 * 带构造参数
	 * 
	 * @param context
	 */
	public FileListTask(Context context) {
		this.context = context;
		this.dao = new UserInfoDaoImpl<UserInfo>(context);
	}

	/**
	 * Builds the request from a prepared FileListInfo and reads the reply as a JYYP_UserError_S.
	 * getFileList_S(urlStr, fileListInfo) sends the same request and decodes the reply as the
	 * other type.
	 */
	public EdmodoProtocol.JYYP_UserError_S getUserError_S(String urlStr, FileListInfo fileListInfo) {

		EdmodoProtocol.JYYP_UserError_S rs = null;
		try {
			HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
			// getOutputStream below throws ProtocolException unless this connection has output
			// enabled, so getConnection must return one that is set up to send a body.
			HttpURLConnection con = httpURLConnectionUtil.getConnection(urlStr);
			OutputStream os = con.getOutputStream();
			WritePBUtil writePBUtil = new WritePBUtil(context);
			EdmodoProtocol.JYYP_FileList_C jyyp_fileList_C = writePBUtil.writeFileList_C(fileListInfo);
			// writeTo emits the bare serialized message with no length prefix, so the message has
			// to be the entire body.
			jyyp_fileList_C.writeTo(os);
			os.flush();
			// The body is flushed and closed before getInputStream, so the request is complete
			// when the reply is read.
			os.close();
			// parseFrom reads the response stream to its end as one message. A body that is not a
			// valid JYYP_UserError_S throws InvalidProtocolBufferException, which is an
			// IOException, so that case also ends in null.
			rs = EdmodoProtocol.JYYP_UserError_S.parseFrom(con.getInputStream());
		} catch (IOException e) {
			// Only the stack trace records the failure; callers see nothing but the null result.
			e.printStackTrace();
		}
		return rs;
	}

	/**
	 * Same exchange, but WritePBUtil builds the request from a page number, the nochange flag and
	 * a folder type instead of from a FileListInfo.
	 */
	public EdmodoProtocol.JYYP_UserError_S getUserError_S(String urlStr, int pageNo, boolean nochange, int folderType) {
		EdmodoProtocol.JYYP_UserError_S rs = null;
		try {
			HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
			HttpURLConnection con = httpURLConnectionUtil.getConnection(urlStr);
			OutputStream os = con.getOutputStream();
			WritePBUtil writePBUtil = new WritePBUtil(context);
			EdmodoProtocol.JYYP_FileList_C jyyp_fileList_C = writePBUtil.writeFileList_C(pageNo, nochange, folderType);
			jyyp_fileList_C.writeTo(os);
			os.flush();
			os.close();
			rs = EdmodoProtocol.JYYP_UserError_S.parseFrom(con.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rs;

	}

	/**
	 * Because it is named getUsereError_S, this is a separate method rather than an overload of
	 * getUserError_S. It passes both curDid and gid to the five-argument builder.
	 */
	public EdmodoProtocol.JYYP_UserError_S getUsereError_S(String urlStr, int pageNo, boolean nochange, long curDid, long gid,
			int folderType) {
		EdmodoProtocol.JYYP_UserError_S rs = null;
		try {
			HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
			HttpURLConnection con = httpURLConnectionUtil.getConnection(urlStr);
			OutputStream os = con.getOutputStream();
			WritePBUtil writePBUtil = new WritePBUtil(context);
			EdmodoProtocol.JYYP_FileList_C jyyp_fileList_C = writePBUtil.writeFileList_C(pageNo, nochange, curDid, gid, folderType);
			jyyp_fileList_C.writeTo(os);
			os.flush();
			os.close();
			rs = EdmodoProtocol.JYYP_UserError_S.parseFrom(con.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rs;
	}

	/**
	 * Passes curDid to the four-argument builder, with no gid.
	 */
	public EdmodoProtocol.JYYP_UserError_S getUserError_S(String urlStr, int pageNo, boolean nochange, long curDid, int folderType) {
		EdmodoProtocol.JYYP_UserError_S rs = null;
		try {
			HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
			HttpURLConnection con = httpURLConnectionUtil.getConnection(urlStr);
			OutputStream os = con.getOutputStream();
			WritePBUtil writePBUtil = new WritePBUtil(context);
			EdmodoProtocol.JYYP_FileList_C jyyp_fileList_C = writePBUtil.writeFileList_C(pageNo, nochange, curDid, folderType);
			jyyp_fileList_C.writeTo(os);
			os.flush();
			os.close();
			rs = EdmodoProtocol.JYYP_UserError_S.parseFrom(con.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rs;
	}

	/**
	 * Uses the writeFileList_CByGid builder. Its parameter types are the same as those of the
	 * curDid overload above, so the ByGid name is what lets both exist.
	 */
	public EdmodoProtocol.JYYP_UserError_S getUserError_SByGid(String urlStr, int pageNo, boolean nochange, long gid, int folderType) {
		EdmodoProtocol.JYYP_UserError_S rs = null;
		try {
			HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
			HttpURLConnection con = httpURLConnectionUtil.getConnection(urlStr);
			OutputStream os = con.getOutputStream();
			WritePBUtil writePBUtil = new WritePBUtil(context);
			EdmodoProtocol.JYYP_FileList_C jyyp_fileList_C = writePBUtil.writeFileList_CByGid(pageNo, nochange, gid, folderType);
			jyyp_fileList_C.writeTo(os);
			os.flush();
			os.close();
			rs = EdmodoProtocol.JYYP_UserError_S.parseFrom(con.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rs;
	}

	/**
	 * Sends the same request as getUserError_S(urlStr, fileListInfo) but decodes the reply as a
	 * JYYP_FileList_S.
	 */
	public EdmodoProtocol.JYYP_FileList_S getFileList_S(String urlStr, FileListInfo fileListInfo) {
		EdmodoProtocol.JYYP_FileList_S rs = null;
		try {
			HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
			HttpURLConnection con = httpURLConnectionUtil.getConnection(urlStr);
			OutputStream os = con.getOutputStream();
			WritePBUtil writePBUtil = new WritePBUtil(context);
			EdmodoProtocol.JYYP_FileList_C jyyp_fileList_C = writePBUtil.writeFileList_C(fileListInfo);
			jyyp_fileList_C.writeTo(os);
			os.flush();
			os.close();
			rs = EdmodoProtocol.JYYP_FileList_S.parseFrom(con.getInputStream());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rs;
	}

	/**
	 * Page-based variant that returns the list itself. Its request matches the one from
	 * getUserError_S(urlStr, pageNo, nochange, folderType).
	 */
	public EdmodoProtocol.JYYP_FileList_S getFileList_S(String urlStr, int pageNo, boolean nochange, int folderType) {
		EdmodoProtocol.JYYP_FileList_S rs = null;
		try {
			HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
			HttpURLConnection con = httpURLConnectionUtil.getConnection(urlStr);
			OutputStream os = con.getOutputStream();
			WritePBUtil writePBUtil = new WritePBUtil(context);
			EdmodoProtocol.JYYP_FileList_C jyyp_fileList_C = writePBUtil.writeFileList_C(pageNo, nochange, folderType);
			jyyp_fileList_C.writeTo(os);
			os.flush();
			os.close();
			rs = EdmodoProtocol.JYYP_FileList_S.parseFrom(con.getInputStream());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rs;
	}

	/**
	 * Passes both curDid and gid to the five-argument builder. getUsereError_S is the matching
	 * call that reads a JYYP_UserError_S.
	 */
	public EdmodoProtocol.JYYP_FileList_S getFileList_S(String urlStr, int pageNo, boolean nochange, long curDid, long gid,
			int folderType) {
		EdmodoProtocol.JYYP_FileList_S rs = null;
		try {
			HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
			HttpURLConnection con = httpURLConnectionUtil.getConnection(urlStr);
			OutputStream os = con.getOutputStream();
			WritePBUtil writePBUtil = new WritePBUtil(context);
			EdmodoProtocol.JYYP_FileList_C jyyp_fileList_C = writePBUtil.writeFileList_C(pageNo, nochange, curDid, gid, folderType);
			jyyp_fileList_C.writeTo(os);
			os.flush();
			os.close();
			// A reply that does not decode as JYYP_FileList_S throws
			// InvalidProtocolBufferException, which the IOException catch below handles.
			rs = EdmodoProtocol.JYYP_FileList_S.parseFrom(con.getInputStream());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rs;
	}

	/**
	 * The curDid variant. gid lookups go through getFileList_SByGid, because both would have the
	 * signature (String, int, boolean, long, int).
	 */
	public EdmodoProtocol.JYYP_FileList_S getFileList_S(String urlStr, int pageNo, boolean nochange, long curDid, int folderType) {
		EdmodoProtocol.JYYP_FileList_S rs = null;
		try {
			HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
			HttpURLConnection con = httpURLConnectionUtil.getConnection(urlStr);
			OutputStream os = con.getOutputStream();
			WritePBUtil writePBUtil = new WritePBUtil(context);
			EdmodoProtocol.JYYP_FileList_C jyyp_fileList_C = writePBUtil.writeFileList_C(pageNo, nochange, curDid, folderType);
			jyyp_fileList_C.writeTo(os);
			os.flush();
			os.close();
			rs = EdmodoProtocol.JYYP_FileList_S.parseFrom(con.getInputStream());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rs;
	}

	/**
	 * Gid-only variant of the list request. As with the others, it returns null if connecting,
	 * writing or parsing fails.
	 */
	public EdmodoProtocol.JYYP_FileList_S getFileList_SByGid(String urlStr, int pageNo, boolean nochange, long gid, int folderType) {
		EdmodoProtocol.JYYP_FileList_S rs = null;
		try {
			HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
			HttpURLConnection con = httpURLConnectionUtil.getConnection(urlStr);
			OutputStream os = con.getOutputStream();
			WritePBUtil writePBUtil = new WritePBUtil(context);
			EdmodoProtocol.JYYP_FileList_C jyyp_fileList_C = writePBUtil.writeFileList_CByGid(pageNo, nochange, gid, folderType);
			jyyp_fileList_C.writeTo(os);
			os.flush();
			os.close();
			rs = EdmodoProtocol.JYYP_FileList_S.parseFrom(con.getInputStream());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rs;
	}

}
