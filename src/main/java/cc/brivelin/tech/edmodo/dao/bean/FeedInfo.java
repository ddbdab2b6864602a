/*
 * Row model for the feed table, read and written by DaoSupport through the @Column names on its
 * fields. The _id key is auto-increment, so insert leaves it out and SQLite assigns it. The class
 * has no accessor for _id; only findAll fills it. The four byte[] fields are stored as blobs, and
 * every int and long field is written as decimal text.
 */
package cc.brivelin.tech.edmodo.dao.bean;

import cc.brivelin.tech.edmodo.dao.annotation.Column;
import cc.brivelin.tech.edmodo.dao.annotation.ID;
import cc.brivelin.tech.edmodo.dao.annotation.TableName;

import java.io.Serializable;

/**
 * 动态的本地缓存，对应feed表
 * 
 */
@TableName("feed")
public class FeedInfo implements Serializable {
	/**
	 * DaoSupport writes this only on update, where it also finds the row by this value.
	 */
	@ID(autoIncrement = true)
	@Column("_id")
	private int id;
	/**
	 * userId, like the other long columns, is written as the number's text and read back with
	 * getLong.
	 */
	@Column("userId")
	private long userId;
	@Column("feedId")
	private long feedId;
	@Column("feedType")
	private int feedType;
	@Column("originalUid")
	private long originalUid;
	@Column("groupId")
	private long groupId;
	@Column("sendTime")
	private long sendTime;
	@Column("sender")
	private long sender;
	@Column("senderType")
	private int senderType;
	@Column("status")
	private int status;
	/**
	 * These blob columns are read with getBlob. The getters and setters pass the array itself, so
	 * a caller's later changes to it show up in the entity.
	 */
	@Column("staticData")
	private byte[] staticData;
	@Column("dynamicData")
	private byte[] dynamicData;
	@Column("detail_staticData")
	private byte[] detail_staticData;
	@Column("detail_dynamicData")
	private byte[] detail_dynamicData;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getFeedId() {
		return feedId;
	}

	public void setFeedId(long feedId) {
		this.feedId = feedId;
	}

	public int getFeedType() {
		return feedType;
	}

	public void setFeedType(int feedType) {
		this.feedType = feedType;
	}

	public long getOriginalUid() {
		return originalUid;
	}

	public void setOriginalUid(long originalUid) {
		this.originalUid = originalUid;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public long getSender() {
		return sender;
	}

	public void setSender(long sender) {
		this.sender = sender;
	}

	public int getSenderType() {
		return senderType;
	}

	public void setSenderType(int senderType) {
		this.senderType = senderType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public byte[] getStaticData() {
		return staticData;
	}

	public void setStaticData(byte[] staticData) {
		this.staticData = staticData;
	}

	public byte[] getDynamicData() {
		return dynamicData;
	}

	public void setDynamicData(byte[] dynamicData) {
		this.dynamicData = dynamicData;
	}

	public byte[] getDetail_staticData() {
		return detail_staticData;
	}

	public void setDetail_staticData(byte[] detail_staticData) {
		this.detail_staticData = detail_staticData;
	}

	public byte[] getDetail_dynamicData() {
		return detail_dynamicData;
	}

	public void setDetail_dynamicData(byte[] detail_dynamicData) {
		this.detail_dynamicData = detail_dynamicData;
	}
}
