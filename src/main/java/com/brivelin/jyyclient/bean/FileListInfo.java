package com.brivelin.jyyclient.bean;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;

/**
 * 文件列表信息
 * 
 */
public class FileListInfo {
	private String resourceType;

	private long curDid;

	// resourceType != MY 时，必须填pageNo
	private int pageNo;

	private long startDate;

	private long endDate;

	// 0表示降序 1表示升序 默认降序
	private int orderBy;

	private long gid;

	// 0表示不复合
	private int ad;

	// true
	// 表示无文件夹变化情况下返回文件列表中的文件无log信息，处理时请把前面无变化信息的云文件显示出来(未修改、未删除、有log信息的文件)
	private boolean noChange;

	// 查询哪个目录，网卡/手机网盘 传0，大杂烩的个人信息 传1， 大杂烩的群文件 传2
	private EdmodoProtocol.JYYP_FolderType folderType;

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public long getCurDid() {
		return curDid;
	}

	public void setCurDid(long curDid) {
		this.curDid = curDid;
	}

	public long getGid() {
		return gid;
	}

	public void setGid(long gid) {
		this.gid = gid;
	}

	public int getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(int orderBy) {
		this.orderBy = orderBy;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getAd() {
		return ad;
	}

	public void setAd(int ad) {
		this.ad = ad;
	}

	public boolean isNoChange() {
		return noChange;
	}

	public void setNoChange(boolean noChange) {
		this.noChange = noChange;
	}

	public EdmodoProtocol.JYYP_FolderType getFolderType() {
		return folderType;
	}

	public void setFolderType(EdmodoProtocol.JYYP_FolderType folderType) {
		this.folderType = folderType;
	}
}
