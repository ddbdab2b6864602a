/*
 * Persists feed entries in the SQLite table "feed" and reads them back as FeedInfo beans. The
 * insert methods turn protocol messages into column values, coding the feed type as 1 to 4 and the
 * sender type as 1 to 3, and serializing protocol sub-messages into blob columns with writeTo. The
 * three update methods rewrite the status and blob columns of a row that already exists, matched
 * on feedId, originalUid, feedType code and groupId, so a row must be inserted before they can
 * change it. The find methods filter by group, feed type or that same key and copy every column
 * into a new bean, and the db handle they all share comes from DaoSupport.
 */
package cc.brivelin.tech.edmodo.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGet_S.Info.DynamicData;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGet_S.Info.Notice;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGet_S.Info.StaticData;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGet_S.Info.Task;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGet_S.Info.Text;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGet_S.Info.Vote;
import cc.brivelin.tech.edmodo.dao.FeedInfoDao;
import cc.brivelin.tech.edmodo.dao.base.DaoSupport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * FeedInfoDao 实现类
 * 
 */
public class FeedInfoDaoImpl<M> extends DaoSupport<M> 
	implements FeedInfoDao<M> {

	private Context context;

	/**
	 * The context goes to DaoSupport, which sets up the db handle that every method here uses; it
	 * is also kept in the context field.
	 */
	public FeedInfoDaoImpl(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Passes no where clause, so every row is removed, whatever its groupId, userId or feed type.
	 */
	@Override
	public long deleteAll() {
		return db.delete("feed", null, null);
	}

	/**
	 * Returns every row of one group with no ORDER BY, so the order is whatever SQLite yields, not
	 * send time; an unmatched group gives an empty list, and null comes back only when the query
	 * yields no cursor at all.
	 */
	@Override
	public List<cc.brivelin.tech.edmodo.dao.bean.FeedInfo> findAllFeed(long groupId) {
		Cursor cursor = null;
		cursor = db.query("feed", null,
				"groupId=?",
				new String[] { String.valueOf(groupId) }, null, null,null );
		if(cursor!=null){
			List<cc.brivelin.tech.edmodo.dao.bean.FeedInfo> infolists = new ArrayList<cc.brivelin.tech.edmodo.dao.bean.FeedInfo>();
			while (cursor.moveToNext()) {
				cc.brivelin.tech.edmodo.dao.bean.FeedInfo info = new cc.brivelin.tech.edmodo.dao.bean.FeedInfo();
				// Each column index is looked up by name on every row; feedType and senderType
				// come back as the integer codes written by insert (a notice is 2, a student
				// sender is 2), and the four blob columns hold the serialized protocol bytes
				// stored by the insert and update methods.
				info.setUserId(cursor.getLong(cursor.getColumnIndex("userId")));
				info.setFeedId(cursor.getLong(cursor.getColumnIndex("feedId")));
				info.setFeedType(cursor.getInt(cursor.getColumnIndex("feedType")));
				info.setOriginalUid(cursor.getLong(cursor.getColumnIndex("originalUid")));
				info.setGroupId(cursor.getLong(cursor.getColumnIndex("groupId")));
				info.setSendTime(cursor.getLong(cursor.getColumnIndex("sendTime")));
				info.setSender(cursor.getLong(cursor.getColumnIndex("sender")));
				info.setSenderType(cursor.getInt(cursor.getColumnIndex("senderType")));
				info.setStaticData(cursor.getBlob(cursor.getColumnIndex("staticData")));
				info.setDynamicData(cursor.getBlob(cursor.getColumnIndex("dynamicData")));
				info.setDetail_staticData(cursor.getBlob(cursor.getColumnIndex("detail_staticData")));
				info.setDetail_dynamicData(cursor.getBlob(cursor.getColumnIndex("detail_dynamicData")));
				info.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				infolists.add(info);
			}
			// The list is filled completely before the cursor is closed, so callers get plain
			// beans that no longer depend on the cursor.
			cursor.close();
			return infolists; 
		}
		else{
			return null;
		}
		
	}

	/**
	 * Returns one page of a group's feed, newest first by sendTime.
	 */
	@Override
	public List<cc.brivelin.tech.edmodo.dao.bean.FeedInfo> findFeedInfoListLimit(
			int currentpage, int pagesize,long groupid) {
		// Pages count from 1: with currentpage 3 and pagesize 10, firstResult is (3 - 1) * 10 = 20
		// and the limit string becomes "20,10", so rows 21 to 30 of the sorted group are returned.
		int firstResult = (currentpage - 1) * pagesize;
		Cursor cursor = null;
		// The limit argument uses SQLite's "offset,count" form, so the offset must come first;
		// sorting before the limit is what makes each page a consistent slice of the newest-first
		// order, as long as no rows are added between calls.
		cursor = db.query("feed", null,
				"groupId=?",
				new String[] { String.valueOf(groupid) }, null, null,
				"sendTime desc",
				String.valueOf(firstResult) + ","
						+ String.valueOf(pagesize));
		if(cursor!=null){
			List<cc.brivelin.tech.edmodo.dao.bean.FeedInfo> infolists = new ArrayList<cc.brivelin.tech.edmodo.dao.bean.FeedInfo>();
			while (cursor.moveToNext()) {
				cc.brivelin.tech.edmodo.dao.bean.FeedInfo info = new cc.brivelin.tech.edmodo.dao.bean.FeedInfo();
				info.setUserId(cursor.getLong(cursor.getColumnIndex("userId")));
				info.setFeedId(cursor.getLong(cursor.getColumnIndex("feedId")));
				info.setFeedType(cursor.getInt(cursor.getColumnIndex("feedType")));
				info.setOriginalUid(cursor.getLong(cursor.getColumnIndex("originalUid")));
				info.setGroupId(cursor.getLong(cursor.getColumnIndex("groupId")));
				info.setSendTime(cursor.getLong(cursor.getColumnIndex("sendTime")));
				info.setSender(cursor.getLong(cursor.getColumnIndex("sender")));
				info.setSenderType(cursor.getInt(cursor.getColumnIndex("senderType")));
				info.setStaticData(cursor.getBlob(cursor.getColumnIndex("staticData")));
				info.setDynamicData(cursor.getBlob(cursor.getColumnIndex("dynamicData")));
				info.setDetail_staticData(cursor.getBlob(cursor.getColumnIndex("detail_staticData")));
				info.setDetail_dynamicData(cursor.getBlob(cursor.getColumnIndex("detail_dynamicData")));
				info.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				infolists.add(info);
			}
			cursor.close();
			return infolists;
		}
		else{
			return null;
		}

	}

	/**
	 * Same paging as the three-argument overload, with an extra filter on the stored feedType
	 * code, so feedtype must be 1 for text, 2 for notice, 3 for task or 4 for vote to match
	 * anything.
	 */
	@Override
	public List<cc.brivelin.tech.edmodo.dao.bean.FeedInfo> findFeedInfoListLimit(
			int feedtype, int currentpage, int pagesize,long groupid) {
		// For currentpage 1 and pagesize 20 this gives offset 0 and the limit string "0,20", the
		// first twenty matching rows.
		int firstResult = (currentpage - 1) * pagesize;
		Cursor cursor = null;
		cursor = db.query("feed", null,
				"feedType=? and groupId=?",
				new String[] { String.valueOf(feedtype), String.valueOf(groupid) }, null, null,
				"sendTime desc",
				String.valueOf(firstResult) + ","
						+ String.valueOf(pagesize));
		if(cursor!=null){
			List<cc.brivelin.tech.edmodo.dao.bean.FeedInfo> infolists = new ArrayList<cc.brivelin.tech.edmodo.dao.bean.FeedInfo>();
			while (cursor.moveToNext()) {
				cc.brivelin.tech.edmodo.dao.bean.FeedInfo info = new cc.brivelin.tech.edmodo.dao.bean.FeedInfo();
				info.setUserId(cursor.getLong(cursor.getColumnIndex("userId")));
				info.setFeedId(cursor.getLong(cursor.getColumnIndex("feedId")));
				info.setFeedType(cursor.getInt(cursor.getColumnIndex("feedType")));
				info.setOriginalUid(cursor.getLong(cursor.getColumnIndex("originalUid")));
				info.setGroupId(cursor.getLong(cursor.getColumnIndex("groupId")));
				info.setSendTime(cursor.getLong(cursor.getColumnIndex("sendTime")));
				info.setSender(cursor.getLong(cursor.getColumnIndex("sender")));
				info.setSenderType(cursor.getInt(cursor.getColumnIndex("senderType")));
				info.setStaticData(cursor.getBlob(cursor.getColumnIndex("staticData")));
				info.setDynamicData(cursor.getBlob(cursor.getColumnIndex("dynamicData")));
				info.setDetail_staticData(cursor.getBlob(cursor.getColumnIndex("detail_staticData")));
				info.setDetail_dynamicData(cursor.getBlob(cursor.getColumnIndex("detail_dynamicData")));
				info.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				infolists.add(info);
			}
			cursor.close();
			return infolists;
		}
		else{
			return null;
		}

	}

	/**
	 * Reads the sendTime of whatever row SQLite returns first from the whole table, with no group
	 * filter and no ordering, so it is not tied to the earliest or latest entry; an empty table
	 * yields 0.
	 */
	@Override
	public long findFirst() {
		long sendTime = 0;
		Cursor cursor = null;
		cursor = db.query("feed", null, null, null, null,
				null, null);
		// moveToFirst is false for an empty result, which sends the call to the branch returning
		// 0.
		if (cursor != null && cursor.moveToFirst()) {
			sendTime = cursor.getLong(cursor
					.getColumnIndex("sendTime"));
			cursor.close();
			return sendTime;
		} else {
			cursor.close();
			return 0;
		}
	}

	/**
	 * Builds one complete row from the id listing entry and the full feed reply: the key and
	 * sender columns come from feedgetids_info, while status and all four blob columns come from
	 * feedget_info.
	 */
	@Override
	public long insert(long userid, EdmodoProtocol.JYYP_FeedGetIds_S.Info feedgetids_info,
			cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGet_S.Info feedget_info) {
		ContentValues values = new ContentValues();
		values.put("userId", userid);
		values.put("feedId", feedgetids_info.getFeedId().getFeedId());
		// Feed types are stored as TEXT 1, NOTICE 2, TASK 3, VOTE 4; the query and update methods
		// compare against these numbers, so changing them stops stored rows from matching. A type
		// outside these four leaves the feedType column unset.
		switch (feedgetids_info.getFeedId().getFeedType()) {
		case TEXT:
			values.put("feedType", 1);
			break;
		case NOTICE:
			values.put("feedType", 2);
			break;
		case TASK:
			values.put("feedType", 3);
			break;
		case VOTE:
			values.put("feedType", 4);
			break;
		}
		values.put("originalUid", feedgetids_info.getFeedId()
				.getOriginalUid());
		values.put("groupId", feedgetids_info.getGroup()
				.getGroupId());
		values.put("sendTime", feedgetids_info.getSendTime());
		values.put("sender", feedgetids_info.getSender());
		// Sender types are stored as TEACHER 1, STUDENT 2, PARENTS 3; any other value leaves
		// senderType unset.
		switch (feedgetids_info.getSenderType()) {
		case TEACHER:
			values.put("senderType", 1);
			break;
		case STUDENT:
			values.put("senderType", 2);
			break;
		case PARENTS:
			values.put("senderType", 3);
			break;
		}
		values.put("status", feedget_info.getStatus());
		// Each protocol message is written to its own ByteArrayOutputStream and the resulting
		// bytes become one blob column; the find methods hand these bytes back as stored.
		try {
			StaticData staticdata = feedget_info.getStaticData();
			ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
			staticdata.writeTo(bos2);
			byte[] staticbytes = bos2.toByteArray();
			values.put("staticData", staticbytes);

			DynamicData dynamicdata = feedget_info.getDynamicData();
			ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
			dynamicdata.writeTo(bos1);
			byte[] dynamicbytes = bos1.toByteArray();
			values.put("dynamicData", dynamicbytes);

			Text t = feedget_info.getText();
			Notice n = feedget_info.getNotice();
			Vote v = feedget_info.getVote();
			Task ta = feedget_info.getTask();
			// Only the first part the reply carries is used, checked in the order text, notice,
			// vote, task, and it fills both detail columns. If it carries none of the four, both
			// detail columns stay unset.
			if (feedget_info.hasText()) {
				Text.StaticData od_staticdata = t.getStaticData();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				od_staticdata.writeTo(bos);
				byte[] od_staticbytes = bos.toByteArray();
				values.put("detail_staticData", od_staticbytes);

				Text.DynamicData od_dynamicdata = t.getDynamicData();
				ByteArrayOutputStream bos_ = new ByteArrayOutputStream();
				od_dynamicdata.writeTo(bos_);
				byte[] od_dynamicbytes = bos_.toByteArray();
				values.put("detail_dynamicData", od_dynamicbytes);
			} else if (feedget_info.hasNotice()) {
				Notice.StaticData od_staticdata = n.getStaticData();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				od_staticdata.writeTo(bos);
				byte[] od_staticbytes = bos.toByteArray();
				values.put("detail_staticData", od_staticbytes);

				Notice.DynamicData od_dynamicdata = n.getDynamicData();
				ByteArrayOutputStream bos_ = new ByteArrayOutputStream();
				od_dynamicdata.writeTo(bos_);
				byte[] od_dynamicbytes = bos_.toByteArray();
				values.put("detail_dynamicData", od_dynamicbytes);
			} else if (feedget_info.hasVote()) {
				Vote.StaticData od_staticdata = v.getStaticData();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				od_staticdata.writeTo(bos);
				byte[] od_staticbytes = bos.toByteArray();
				values.put("detail_staticData", od_staticbytes);

				Vote.DynamicData od_dynamicdata = v.getDynamicData();
				ByteArrayOutputStream bos_ = new ByteArrayOutputStream();
				od_dynamicdata.writeTo(bos_);
				byte[] od_dynamicbytes = bos_.toByteArray();
				values.put("detail_dynamicData", od_dynamicbytes);

			} else if (feedget_info.hasTask()) {
				Task.StaticData od_staticdata = ta.getStaticData();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				od_staticdata.writeTo(bos);
				byte[] od_staticbytes = bos.toByteArray();
				values.put("detail_staticData", od_staticbytes);

				Task.DynamicData od_dynamicdata = ta.getDynamicData();
				ByteArrayOutputStream bos_ = new ByteArrayOutputStream();
				od_dynamicdata.writeTo(bos_);
				byte[] od_dynamicbytes = bos_.toByteArray();
				values.put("detail_dynamicData", od_dynamicbytes);

			}
		} catch (IOException e) {
			// If writing any message throws, the trace is printed and the insert below still runs
			// with only the columns put before the failure.
			e.printStackTrace();
		}
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		return db.insert("feed", null, values);
	}

	/**
	 * Returns all rows of one group, newest sendTime first, with no page limit.
	 */
	@Override
	public List<cc.brivelin.tech.edmodo.dao.bean.FeedInfo> findFeeDInfoListBySendTime(long groupId) {
		Cursor cursor = null;
		// Sorting by sendTime desc puts the most recent entry at index 0 of the returned list.
		cursor = db.query("feed", null,
				"groupId=?",
				new String[] { String.valueOf(groupId)}, null, null, "sendTime desc");
		if(cursor!=null){
			List<cc.brivelin.tech.edmodo.dao.bean.FeedInfo> infolist = new ArrayList<cc.brivelin.tech.edmodo.dao.bean.FeedInfo>();
			while (cursor.moveToNext()) {
				cc.brivelin.tech.edmodo.dao.bean.FeedInfo info = new cc.brivelin.tech.edmodo.dao.bean.FeedInfo();
				info.setUserId(cursor.getLong(cursor.getColumnIndex("userId")));
				info.setFeedId(cursor.getLong(cursor.getColumnIndex("feedId")));
				info.setFeedType(cursor.getInt(cursor.getColumnIndex("feedType")));
				info.setOriginalUid(cursor.getLong(cursor.getColumnIndex("originalUid")));
				info.setGroupId(cursor.getLong(cursor.getColumnIndex("groupId")));
				info.setSendTime(cursor.getLong(cursor.getColumnIndex("sendTime")));
				info.setSender(cursor.getLong(cursor.getColumnIndex("sender")));
				info.setSenderType(cursor.getInt(cursor.getColumnIndex("senderType")));
				info.setStaticData(cursor.getBlob(cursor.getColumnIndex("staticData")));
				info.setDynamicData(cursor.getBlob(cursor.getColumnIndex("dynamicData")));
				info.setDetail_staticData(cursor.getBlob(cursor.getColumnIndex("detail_staticData")));
				info.setDetail_dynamicData(cursor.getBlob(cursor.getColumnIndex("detail_dynamicData")));
				info.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				infolist.add(info);
			}
			cursor.close();
			return infolist;
		}
		else{
			return null;
		}
		
	}

	/**
	 * Like findFeeDInfoListBySendTime but also filtered by the stored feedType code (1 to 4),
	 * still newest first.
	 */
	@Override
	public List<cc.brivelin.tech.edmodo.dao.bean.FeedInfo> findFeedInfoListBySendTime(
			int feedtype,long groupId) {
		Cursor cursor = null;
		cursor = db.query("feed", null,"feedType=? and groupId=?",
				new String[] {String.valueOf(feedtype),String.valueOf(groupId)}, null, null, "sendTime desc");
		if(cursor!=null){
			List<cc.brivelin.tech.edmodo.dao.bean.FeedInfo> infolist = new ArrayList<cc.brivelin.tech.edmodo.dao.bean.FeedInfo>();
			while (cursor.moveToNext()) {
				cc.brivelin.tech.edmodo.dao.bean.FeedInfo info = new cc.brivelin.tech.edmodo.dao.bean.FeedInfo();
				info.setUserId(cursor.getLong(cursor.getColumnIndex("userId")));
				info.setFeedId(cursor.getLong(cursor.getColumnIndex("feedId")));
				info.setFeedType(cursor.getInt(cursor.getColumnIndex("feedType")));
				info.setOriginalUid(cursor.getLong(cursor.getColumnIndex("originalUid")));
				info.setGroupId(cursor.getLong(cursor.getColumnIndex("groupId")));
				info.setSendTime(cursor.getLong(cursor.getColumnIndex("sendTime")));
				info.setSender(cursor.getLong(cursor.getColumnIndex("sender")));
				info.setSenderType(cursor.getInt(cursor.getColumnIndex("senderType")));
				info.setStaticData(cursor.getBlob(cursor.getColumnIndex("staticData")));
				info.setDynamicData(cursor.getBlob(cursor.getColumnIndex("dynamicData")));
				info.setDetail_staticData(cursor.getBlob(cursor.getColumnIndex("detail_staticData")));
				info.setDetail_dynamicData(cursor.getBlob(cursor.getColumnIndex("detail_dynamicData")));
				info.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				infolist.add(info);
			}
			cursor.close();
			return infolist;
		}
		else{
			return null;
		}
	}

	/**
	 * Returns the newest sendTime stored for the group by sorting descending and reading only the
	 * first row; a group with no rows gives 0, so callers cannot tell an empty group from a row
	 * whose sendTime is 0.
	 */
	@Override
	public long findLastSendTime(long groupId) {
		long sendTime = 0;
		Cursor cursor = null;
		// Only sendTime of the first row is used, though the query fetches every column of every
		// row in the group.
		cursor = db.query("feed", null,
				"groupId=?",
				new String[] { String.valueOf(groupId) }, null, null,
				"sendTime desc");

		if (cursor != null && cursor.moveToFirst()) {
			sendTime = cursor.getLong(cursor
					.getColumnIndex("sendTime"));
			cursor.close();
		} else {
			cursor.close();
			return 0;
		}
		return sendTime;
	}

	/**
	 * Inserts only the listing data (user, key columns, sendTime, sender and sender type), leaving
	 * status and all four blob columns unset until an update method fills them for the same key.
	 */
	@Override
	public long insert(long userid, EdmodoProtocol.JYYP_FeedGetIds_S.Info feedgetids_info) {

		ContentValues values = new ContentValues();
		values.put("userId", userid);
		values.put("feedId", feedgetids_info.getFeedId().getFeedId());
		// Uses the same codes as the full insert, TEXT 1, NOTICE 2, TASK 3, VOTE 4, which the
		// update methods recompute to find this row again.
		switch (feedgetids_info.getFeedId().getFeedType()) {
		case TEXT:
			values.put("feedType", 1);
			break;
		case NOTICE:
			values.put("feedType", 2);
			break;
		case TASK:
			values.put("feedType", 3);
			break;
		case VOTE:
			values.put("feedType", 4);
			break;
		}
		values.put("originalUid", feedgetids_info.getFeedId()
				.getOriginalUid());
		values.put("groupId", feedgetids_info.getGroup()
				.getGroupId());
		values.put("sendTime", feedgetids_info.getSendTime());
		values.put("sender", feedgetids_info.getSender());
		switch (feedgetids_info.getSenderType()) {
		case TEACHER:
			values.put("senderType", 1);
			break;
		case STUDENT:
			values.put("senderType", 2);
			break;
		case PARENTS:
			values.put("senderType", 3);
			break;
		}
		// Returns the new row id, or -1 when SQLite rejects the insert.
		return db.insert("feed", null, values);
	}

	/**
	 * Refreshes status, staticData and detail_staticData of one stored row, leaving both dynamic
	 * columns as they are.
	 */
	@Override
	public long updateStaticDataByFeedId(
			cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGet_S.Info feedget_info,
			long groupId
		) {
		// Stays 0 if the feed type is none of the four handled ones; the insert methods never
		// store feedType 0, so the update then matches no row they created and returns 0.
		int feedtype = 0;
		ContentValues values = new ContentValues();
		values.put("status", feedget_info.getStatus());
		try {
			StaticData staticdata = feedget_info.getStaticData();
			ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
			staticdata.writeTo(bos2);
			byte[] staticbytes = bos2.toByteArray();
			values.put("staticData", staticbytes);

			// Unlike the full insert, the detail part here is chosen by the feed type in the
			// reply's own feedId rather than by which part is present, so a TEXT feed always reads
			// getText even if the reply carries a different part.
			switch (feedget_info.getFeedId().getFeedType()) {
			case TEXT:
				feedtype = 1;
				Text t = feedget_info.getText();
				Text.StaticData od_staticdata = t.getStaticData();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				od_staticdata.writeTo(bos);
				byte[] od_staticbytes = bos.toByteArray();
				values.put("detail_staticData", od_staticbytes);
				break;
			case NOTICE:
				feedtype = 2;
				Notice n = feedget_info.getNotice();
				Notice.StaticData od_staticdata2 = n.getStaticData();
				ByteArrayOutputStream bos3 = new ByteArrayOutputStream();
				od_staticdata2.writeTo(bos3);
				byte[] od_staticbytes2 = bos3.toByteArray();
				values.put("detail_staticData", od_staticbytes2);
				break;
			case TASK:
				feedtype = 3;
				Task tk = feedget_info.getTask();
				Task.StaticData od_staticdata3 = tk.getStaticData();
				ByteArrayOutputStream bos4 = new ByteArrayOutputStream();
				od_staticdata3.writeTo(bos4);
				byte[] od_staticbytes3 = bos4.toByteArray();
				values.put("detail_staticData", od_staticbytes3);
				break;
			case VOTE:
				feedtype = 4;
				Vote vt = feedget_info.getVote();
				Vote.StaticData od_staticdata4 = vt.getStaticData();
				ByteArrayOutputStream bos5 = new ByteArrayOutputStream();
				od_staticdata4.writeTo(bos5);
				byte[] od_staticbytes4 = bos5.toByteArray();
				values.put("detail_staticData", od_staticbytes4);
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Matches on all four key columns, so the update reaches the row only when its feedType
		// was stored with the same code; the result is the number of rows changed, 0 when none
		// matched.
		return db.update("feed", values,
				"feedId=? and originalUid=? and feedType=? and groupId=?",
				new String[] { String.valueOf(feedget_info.getFeedId().getFeedId()),
						String.valueOf(feedget_info.getFeedId().getOriginalUid()),
						String.valueOf(feedtype),String.valueOf(groupId) });
	}

	/**
	 * Dynamic-side counterpart of updateStaticDataByFeedId: sets status, dynamicData and
	 * detail_dynamicData, leaving the static columns untouched.
	 */
	@Override
	public long updataDynamicDataByFeedId(
			cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGet_S.Info feedget_info,
			long groupId
		) {

		// Remains 0 for an unhandled feed type, so the where clause below then matches no row
		// created by the insert methods.
		int feedtype = 0;
		ContentValues values = new ContentValues();
		values.put("status", feedget_info.getStatus());
		try {
			DynamicData dynamicdata = feedget_info.getDynamicData();
			ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
			dynamicdata.writeTo(bos2);
			byte[] dynamicbytes = bos2.toByteArray();
			values.put("dynamicData", dynamicbytes);

			// The switch both picks the detail part and sets the feedType code used in the where
			// clause; for a VOTE feed, feedtype becomes 4 and the vote's dynamic data fills
			// detail_dynamicData.
			switch (feedget_info.getFeedId().getFeedType()) {
			case TEXT:
				feedtype = 1;
				Text t = feedget_info.getText();
				Text.DynamicData od_dynamicdata = t.getDynamicData();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				od_dynamicdata.writeTo(bos);
				byte[] od_dynamicbytes = bos.toByteArray();
				values.put("detail_dynamicData", od_dynamicbytes);
				break;
			case NOTICE:
				feedtype = 2;
				Notice n = feedget_info.getNotice();
				Notice.DynamicData od_dynamicdata2 = n.getDynamicData();
				ByteArrayOutputStream bos3 = new ByteArrayOutputStream();
				od_dynamicdata2.writeTo(bos3);
				byte[] od_dynamicbytes2 = bos3.toByteArray();
				values.put("detail_dynamicData", od_dynamicbytes2);
				break;
			case TASK:
				feedtype = 3;
				Task tk = feedget_info.getTask();
				Task.DynamicData od_dynamicdata3 = tk.getDynamicData();
				ByteArrayOutputStream bos4 = new ByteArrayOutputStream();
				od_dynamicdata3.writeTo(bos4);
				byte[] od_dynamicbytes3 = bos4.toByteArray();
				values.put("detail_dynamicData", od_dynamicbytes3);
				break;
			case VOTE:
				feedtype = 4;
				Vote vt = feedget_info.getVote();
				Vote.DynamicData od_dynamicdata4 = vt.getDynamicData();
				ByteArrayOutputStream bos5 = new ByteArrayOutputStream();
				od_dynamicdata4.writeTo(bos5);
				byte[] od_dynamicbytes4 = bos5.toByteArray();
				values.put("detail_dynamicData", od_dynamicbytes4);
				break;
			}
		} catch (IOException e) {
			// On a write failure the update still runs with the values put so far, which always
			// include status because it is put before the try block.
			e.printStackTrace();
		}
		// Returns the count of rows changed.
		return db.update("feed", values,
				"feedId=? and originalUid=? and feedType=? and groupId=?",
				new String[] { String.valueOf(feedget_info.getFeedId().getFeedId()),
						String.valueOf(feedget_info.getFeedId().getOriginalUid()),
						String.valueOf(feedtype),String.valueOf(groupId)});
	
	}

	/**
	 * Rewrites status and all four blob columns in one update, covering what the static and
	 * dynamic update methods each do separately.
	 */
	@Override
	public long updateFeedInfoByFeedId(
			cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGet_S.Info feedget_info,
			long groupId
		) {
		int feedtype = 0;
		ContentValues values = new ContentValues();
		values.put("status", feedget_info.getStatus());
		try {
			StaticData staticdata = feedget_info.getStaticData();
			ByteArrayOutputStream bos0 = new ByteArrayOutputStream();
			staticdata.writeTo(bos0);
			byte[] staticbytes = bos0.toByteArray();
			values.put("staticData", staticbytes);

			DynamicData dynamicdata = feedget_info.getDynamicData();
			ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
			dynamicdata.writeTo(bos1);
			byte[] dynamicbytes = bos1.toByteArray();
			values.put("dynamicData", dynamicbytes);

			// Same type-to-code mapping as the insert methods; for a TASK feed, feedtype becomes 3
			// and both detail columns come from the task part.
			switch (feedget_info.getFeedId().getFeedType()) {
			case TEXT:
				feedtype = 1;
				Text t = feedget_info.getText();
				Text.StaticData od_staticdata = t.getStaticData();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				od_staticdata.writeTo(bos);
				byte[] od_staticbytes = bos.toByteArray();
				values.put("detail_staticData", od_staticbytes);

				Text.DynamicData od_dynamicdata = t.getDynamicData();
				ByteArrayOutputStream bos_ = new ByteArrayOutputStream();
				od_dynamicdata.writeTo(bos_);
				byte[] od_dynamicbytes = bos_.toByteArray();
				values.put("detail_dynamicData", od_dynamicbytes);
				break;
			case NOTICE:
				feedtype = 2;
				Notice n = feedget_info.getNotice();
				Notice.StaticData od_staticdata2 = n.getStaticData();
				ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
				od_staticdata2.writeTo(bos2);
				byte[] od_staticbytes2 = bos2.toByteArray();
				values.put("detail_staticData", od_staticbytes2);

				Notice.DynamicData od_dynamicdata2 = n.getDynamicData();
				ByteArrayOutputStream bos3 = new ByteArrayOutputStream();
				od_dynamicdata2.writeTo(bos3);
				byte[] od_dynamicbytes2 = bos3.toByteArray();
				values.put("detail_dynamicData", od_dynamicbytes2);
				break;
			case TASK:
				feedtype = 3;
				Task tk = feedget_info.getTask();
				Task.StaticData od_staticdata3 = tk.getStaticData();
				ByteArrayOutputStream bos4 = new ByteArrayOutputStream();
				od_staticdata3.writeTo(bos4);
				byte[] od_staticbytes3 = bos4.toByteArray();
				values.put("detail_staticData", od_staticbytes3);

				Task.DynamicData od_dynamicdata3 = tk.getDynamicData();
				ByteArrayOutputStream bos5 = new ByteArrayOutputStream();
				od_dynamicdata3.writeTo(bos5);
				byte[] od_dynamicbytes3 = bos5.toByteArray();
				values.put("detail_dynamicData", od_dynamicbytes3);
				break;
			case VOTE:
				feedtype = 4;
				Vote vt = feedget_info.getVote();
				Vote.StaticData od_staticdata4 = vt.getStaticData();
				ByteArrayOutputStream bos6 = new ByteArrayOutputStream();
				od_staticdata4.writeTo(bos6);
				byte[] od_staticbytes4 = bos6.toByteArray();
				values.put("detail_staticData", od_staticbytes4);

				Vote.DynamicData od_dynamicdata4 = vt.getDynamicData();
				ByteArrayOutputStream bos7 = new ByteArrayOutputStream();
				od_dynamicdata4.writeTo(bos7);
				byte[] od_dynamicbytes4 = bos7.toByteArray();
				values.put("detail_dynamicData", od_dynamicbytes4);
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The four-column where clause identifies the row inserted for this feed in this group;
		// only matching rows are changed, and their count is returned.
		return db.update("feed", values,
				"feedId=? and originalUid=? and feedType=? and groupId=?",
				new String[] { String.valueOf(feedget_info.getFeedId().getFeedId()),
						String.valueOf(feedget_info.getFeedId().getOriginalUid()),
						String.valueOf(feedtype),String.valueOf(groupId)});
	}

	/**
	 * Returns the staticData blob of the first row matching all four key values, or null when none
	 * does.
	 */
	@Override
	public byte[] findStaticDataByFeedId(long feedid, long originalid,
			int feedtype,long groupId) {
		Cursor cursor = null;
		cursor = db.query("feed", null,
				"feedId=? and originalUid=? and feedType=? and groupId=?",
				new String[] { String.valueOf(feedid),
						String.valueOf(originalid), String.valueOf(feedtype),String.valueOf(groupId) },
				null, null, null);
		// If several rows match, only the first one SQLite returns is read.
		if (cursor != null &&cursor.moveToFirst()) {
			byte[] staticdata = cursor.getBlob(cursor
					.getColumnIndex("staticData"));
			cursor.close();
			return staticdata;
		} else {
			cursor.close();
			return null;
		}
	}

	/**
	 * Same lookup as findStaticDataByFeedId but returns detail_staticData, the serialized static
	 * part of the text, notice, task or vote.
	 */
	@Override
	public byte[] findStaticData_detailByFeedId(long feedid, long originalid,
			int feedtype,long groupId) {
		Cursor cursor = null;
		cursor = db.query("feed", null,
				"feedId=? and originalUid=? and feedType=? and groupId=?",
				new String[] { String.valueOf(feedid),
						String.valueOf(originalid), String.valueOf(feedtype),String.valueOf(groupId) },
				null, null, null);
		if (cursor != null &&cursor.moveToFirst()) {
			byte[] staticdata_detail = cursor.getBlob(cursor
					.getColumnIndex("detail_staticData"));
			cursor.close();
			return staticdata_detail;
		} else {
			cursor.close();
			return null;
		}
	}

	/**
	 * Loads one full row by the four key values, the same key the update methods use, or returns
	 * null when no row matches.
	 */
	@Override
	public cc.brivelin.tech.edmodo.dao.bean.FeedInfo findFeedByFeedId(long feedid,long originalid,int feedtype,long groupId) {
		cc.brivelin.tech.edmodo.dao.bean.FeedInfo feed;
		Cursor cursor = db.query("feed", null,
				"feedId=? and originalUid=? and feedType=? and groupId=?",
				new String[] { String.valueOf(feedid),
						String.valueOf(originalid), String.valueOf(feedtype),String.valueOf(groupId) },
				null, null, null);
		if (cursor.moveToFirst()) {
			feed = new  cc.brivelin.tech.edmodo.dao.bean.FeedInfo();
			feed.setUserId(cursor.getLong(cursor.getColumnIndex("userId")));
			feed.setFeedId(cursor.getLong(cursor.getColumnIndex("feedId")));
			feed.setFeedType(cursor.getInt(cursor.getColumnIndex("feedType")));
			feed.setOriginalUid(cursor.getLong(cursor.getColumnIndex("originalUid")));
			feed.setGroupId(cursor.getLong(cursor.getColumnIndex("groupId")));
			feed.setSendTime(cursor.getLong(cursor.getColumnIndex("sendTime")));
			feed.setSender(cursor.getLong(cursor.getColumnIndex("sender")));
			feed.setSenderType(cursor.getInt(cursor.getColumnIndex("senderType")));
			feed.setStaticData(cursor.getBlob(cursor.getColumnIndex("staticData")));
			feed.setDynamicData(cursor.getBlob(cursor.getColumnIndex("dynamicData")));
			feed.setDetail_staticData(cursor.getBlob(cursor.getColumnIndex("detail_staticData")));
			feed.setDetail_dynamicData(cursor.getBlob(cursor.getColumnIndex("detail_dynamicData")));
			feed.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			cursor.close();
			return feed;
		} else {
			cursor.close();
			return null;
		}
	}

	/**
	 * Matches on feedId alone, so it can find a row in any group and of any type or originalUid;
	 * when several rows share the feedId, only the first one SQLite returns is loaded.
	 */
	@Override
	public cc.brivelin.tech.edmodo.dao.bean.FeedInfo findFeedByFeedId(long feedid) {
		cc.brivelin.tech.edmodo.dao.bean.FeedInfo feed;
		Cursor cursor = db.query("feed", null,
				"feedId=?", new String[] { String.valueOf(feedid)}, null, null, null);
		// An empty result makes moveToFirst false, and the method returns null.
		if (cursor.moveToFirst()) {
			feed = new  cc.brivelin.tech.edmodo.dao.bean.FeedInfo();
			feed.setUserId(cursor.getLong(cursor.getColumnIndex("userId")));
			feed.setFeedId(cursor.getLong(cursor.getColumnIndex("feedId")));
			feed.setFeedType(cursor.getInt(cursor.getColumnIndex("feedType")));
			feed.setOriginalUid(cursor.getLong(cursor.getColumnIndex("originalUid")));
			feed.setGroupId(cursor.getLong(cursor.getColumnIndex("groupId")));
			feed.setSendTime(cursor.getLong(cursor.getColumnIndex("sendTime")));
			feed.setSender(cursor.getLong(cursor.getColumnIndex("sender")));
			feed.setSenderType(cursor.getInt(cursor.getColumnIndex("senderType")));
			feed.setStaticData(cursor.getBlob(cursor.getColumnIndex("staticData")));
			feed.setDynamicData(cursor.getBlob(cursor.getColumnIndex("dynamicData")));
			feed.setDetail_staticData(cursor.getBlob(cursor.getColumnIndex("detail_staticData")));
			feed.setDetail_dynamicData(cursor.getBlob(cursor.getColumnIndex("detail_dynamicData")));
			feed.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			cursor.close();
			return feed;
		} else {
			cursor.close();
			return null;
		}
	
	}

}
