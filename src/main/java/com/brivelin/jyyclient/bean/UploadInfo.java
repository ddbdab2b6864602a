/*
 * Describes one file to upload: its name, extension and content type, where the upload comes from,
 * and which folder it goes to. channel, did and gid have getters but no setters. On an instance
 * built in code they therefore stay 0 unless something fills the fields directly.
 */
package com.brivelin.jyyclient.bean;

/**
 * 上传文件的信息
 * 
 */
public class UploadInfo {
	private String name;
	private String ext;
	private String contentType;
	// FEED/RES_CENTER/AVATAR
	private String origin;
	// 0:Common_Folder 1:Annex_Folder 2:Luke_Folder
	private int folderType;
	private int channel;
	private long did;
	private long gid;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public int getFolderType() {
		return folderType;
	}

	public void setFolderType(int folderType) {
		this.folderType = folderType;
	}

	public int getChannel() {
		return channel;
	}

	public long getDid() {
		return did;
	}

	public long getGid() {
		return gid;
	}
}
