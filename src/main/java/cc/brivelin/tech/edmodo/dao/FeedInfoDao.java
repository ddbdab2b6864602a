/*
 * Declares read, insert and update operations over the cached feed table, most of them scoped by a
 * groupId. It covers paged lists, send-time lists, the latest send time and lookups by feed id. It
 * extends the shared DAO contract and passes its type parameter M straight through.
 */
package cc.brivelin.tech.edmodo.dao;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;
import cc.brivelin.tech.edmodo.dao.base.DAO;
import cc.brivelin.tech.edmodo.dao.bean.FeedInfo;

import java.util.List;

public interface FeedInfoDao<M> extends DAO<M>{

	public List<FeedInfo> findFeedInfoListLimit(int currentPage,int pageSize,long groupId);
	
	/**
	 * This overload takes an extra feedType argument ahead of the paging arguments.
	 */
	public List<FeedInfo> findFeedInfoListLimit(int feedType,int currentPage,int pageSize,long groupId);
	
	public List<FeedInfo> findFeedInfoListBySendTime(int feedType,long groupId);
	
	/**
	 * Spelled findFeeDInfoListBySendTime, unlike its sibling, and it takes no feedType; callers
	 * must use this exact casing.
	 */
	public List<FeedInfo> findFeeDInfoListBySendTime(long groupId);
	
	public List<FeedInfo> findAllFeed(long groupId);

	public long findLastSendTime(long groupId);
	
	public long deleteAll();

	public long findFirst();

	public long insert(long userId, EdmodoProtocol.JYYP_FeedGetIds_S.Info info);

	/**
	 * Takes both the ids-list entry and the detailed FeedGet entry, while the two-argument insert
	 * takes only the ids-list entry.
	 */
	public long insert(long userId, EdmodoProtocol.JYYP_FeedGetIds_S.Info info,
			EdmodoProtocol.JYYP_FeedGet_S.Info infoDetail);

	public long updateFeedInfoByFeedId(EdmodoProtocol.JYYP_FeedGet_S.Info info, long groupId);

	public long updateStaticDataByFeedId(EdmodoProtocol.JYYP_FeedGet_S.Info info, long groupId);

	public long updataDynamicDataByFeedId(EdmodoProtocol.JYYP_FeedGet_S.Info info, long groupId);

	public FeedInfo findFeedByFeedId(long feedId);

	/**
	 * Takes the same four values that are stored in the feedId, originalUid, feedType and groupId
	 * columns.
	 */
	public FeedInfo findFeedByFeedId(long feedId, long originalUid, int feedType,
			long groupId);

    public byte[] findStaticDataByFeedId(long feedId, long originalUid, int feedType,
            long groupId);

    public byte[] findStaticData_detailByFeedId(long feedId, long originalUid,
            int feedType, long groupId);


}
