/*
 * Uploads a file or an in-memory bitmap over HTTP and decodes the reply as a protobuf message.
 * Each upload method writes one framed body in four parts: a 4-byte message length, the
 * JYYP_FileUpload_C that WritePBUtil builds from an UploadInfo, an 8-byte file length, and then
 * the raw file bytes in 1024-byte chunks. The static writeInt and writeLong helpers write both
 * length fields least significant byte first. After the body is closed, the response is parsed as
 * JYYP_UserError_S or JYYP_FileUpload_S, and any IOException yields null.
 */
package com.brivelin.jyyclient.task;

import android.content.Context;
import android.graphics.Bitmap;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;
import cc.brivelin.tech.edmodo.dao.bean.UserInfo;
import cc.brivelin.tech.edmodo.dao.impl.UserInfoDaoImpl;
import cc.brivelin.tech.edmodo.net.HttpURLConnectionUtil;

import com.brivelin.jyyclient.bean.UploadInfo;
import com.brivelin.jyyclient.util.WritePBUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;

public class FileUploadTask {
	private Context context;
	private UserInfoDaoImpl<UserInfo> dao;

	/**
	 * 带构造参数
	 *
	 * @param context
	 */
	public FileUploadTask(Context context) {
		this.context = context;
		this.dao = new UserInfoDaoImpl<UserInfo>(context);
	}

	public EdmodoProtocol.JYYP_UserError_S getUserError_S(String urlStr, UploadInfo info, String picPath) {

		EdmodoProtocol.JYYP_UserError_S rs = null;
		try {
			HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
			HttpURLConnection con = httpURLConnectionUtil.getConnection(urlStr);
			OutputStream os = con.getOutputStream();
			WritePBUtil writePBUtil = new WritePBUtil(context);
			EdmodoProtocol.JYYP_FileUpload_C jyyp_fileUpload_C = writePBUtil.writeFileUpload_C(info);
			// The message is written without its own delimiter, so its byte count goes first.
			// getSerializedSize equals the number of bytes writeTo emits.
			int len = jyyp_fileUpload_C.getSerializedSize();
			writeInt(os, len);
			jyyp_fileUpload_C.writeTo(os);
			File f = new File(picPath);
			// File.length returns 0 for a missing file. In that case the zero length is written
			// before the file is opened, the FileInputStream below then throws
			// FileNotFoundException, and the call returns null.
			long filelen = f.length();
			writeLong(os, filelen);
			FileInputStream fis = new FileInputStream(f);
			byte[] byt = new byte[1024];
			int flen = -1;
			try {
				// Copies until read returns -1 and writes only the flen bytes read on each pass.
				// The finally block closes the file even if a write fails.
				while ((flen = fis.read(byt)) != -1) {
					os.write(byt, 0, flen);
				}
			} finally {
				fis.close();
			}
			os.flush();
			os.close();
			rs = EdmodoProtocol.JYYP_UserError_S.parseFrom(con.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rs;
	}

	/**
	 * Sends the same body as getUserError_S(urlStr, info, picPath) and decodes the reply as
	 * JYYP_FileUpload_S.
	 */
	public EdmodoProtocol.JYYP_FileUpload_S getFileUpload_S(String urlStr, UploadInfo info, String picPath) {

		EdmodoProtocol.JYYP_FileUpload_S rs = null;
		try {
			HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
			HttpURLConnection con = httpURLConnectionUtil.getConnection(urlStr);
			OutputStream os = con.getOutputStream();
			WritePBUtil writePBUtil = new WritePBUtil(context);
			EdmodoProtocol.JYYP_FileUpload_C jyyp_fileUpload_C = writePBUtil.writeFileUpload_C(info);

			int len = jyyp_fileUpload_C.getSerializedSize();
			writeInt(os, len);
			jyyp_fileUpload_C.writeTo(os);
			File f = new File(picPath);
			long filelen = f.length();
			writeLong(os, filelen);
			FileInputStream fis = new FileInputStream(f);
			byte[] byt = new byte[1024];
			int flen = -1;
			try {
				while ((flen = fis.read(byt)) != -1) {
					os.write(byt, 0, flen);
				}
			} finally {
				fis.close();
			}
			os.flush();
			os.close();
			rs = EdmodoProtocol.JYYP_FileUpload_S.parseFrom(con.getInputStream());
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
	 * Sends the bitmap instead of the bytes stored at picPath. picPath only supplies a directory
	 * to create and the name of the cache file.
	 */
	public EdmodoProtocol.JYYP_FileUpload_S getFileUpload_S(String urlStr, UploadInfo info, String picPath, Bitmap bitmap) {

		EdmodoProtocol.JYYP_FileUpload_S rs = null;
		try {
			HttpURLConnectionUtil httpURLConnectionUtil = new HttpURLConnectionUtil();
			HttpURLConnection con = httpURLConnectionUtil.getConnection(urlStr);
			OutputStream os = con.getOutputStream();
			WritePBUtil writePBUtil = new WritePBUtil(context);
			EdmodoProtocol.JYYP_FileUpload_C jyyp_fileUpload_C = writePBUtil.writeFileUpload_C(info);

			int len = jyyp_fileUpload_C.getSerializedSize();
			writeInt(os, len);
			jyyp_fileUpload_C.writeTo(os);
			// picPath must contain a '/'. With none, i is -1 and substring(0, -1) throws
			// StringIndexOutOfBoundsException, which no catch here handles. For "/dir/sub/a.jpg",
			// tPath is "/dir/sub" and the cache copy is named "a.jpg".
			int i = picPath.lastIndexOf("/");
			String tPath = picPath.substring(0, i);
			File txdir = new File(tPath);
			if (!txdir.exists()) {
				txdir.mkdirs();
			}
			// The bitmap is written as a JPEG at quality 100 to a copy in the cache, so the user's
			// file at picPath stays as it is. The upload sends that copy and its length.
			File tfile = new File(context.getCacheDir(), picPath.substring(i + 1));
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tfile));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
			// The length is measured after the buffered stream is closed, so every JPEG byte is on
			// disk and the value matches what the loop below sends.
			long filelen = tfile.length();
			writeLong(os, filelen);
			FileInputStream fis = new FileInputStream(tfile);
			byte[] byt = new byte[1024];
			int flen = -1;
			try {
				while ((flen = fis.read(byt)) != -1) {
					os.write(byt, 0, flen);
				}
			} finally {
				fis.close();
			}
			os.flush();
			os.close();
			rs = EdmodoProtocol.JYYP_FileUpload_S.parseFrom(con.getInputStream());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rs;
	}

	// 8个字节写入
	public static void writeLong(OutputStream out, long v) throws IOException {
		// Byte 0 holds the lowest 8 bits, so the value goes out little-endian: 1000 (0x3E8)
		// becomes E8 03 00 00 00 00 00 00.
		byte[] writeBuffer = new byte[8];
		writeBuffer[7] = (byte) (v >>> 56);
		writeBuffer[6] = (byte) (v >>> 48);
		writeBuffer[5] = (byte) (v >>> 40);
		writeBuffer[4] = (byte) (v >>> 32);
		writeBuffer[3] = (byte) (v >>> 24);
		writeBuffer[2] = (byte) (v >>> 16);
		writeBuffer[1] = (byte) (v >>> 8);
		writeBuffer[0] = (byte) (v >>> 0);
		out.write(writeBuffer, 0, 8);
	}

	// 4个字节写入
	public static void writeInt(OutputStream out, int v) throws IOException {
		// OutputStream.write(int) keeps only the low 8 bits, and the four calls send the int
		// lowest byte first, so 300 (0x12C) goes out as 2C 01 00 00.
		out.write((v >>> 0) & 0xFF);
		out.write((v >>> 8) & 0xFF);
		out.write((v >>> 16) & 0xFF);
		out.write((v >>> 24) & 0xFF);
	}
}
