/*
 * Builds the client's outgoing protocol-buffer request messages, with one method per request kind,
 * each returning a finished message or null. The constructor reads the first stored user record
 * once and keeps it. Most methods stamp that user's id and a freshly fetched token pair onto the
 * request, and return null when no user record was found. The two profile helpers also return null
 * without a user. writeFeedId and writeAppVersion_C never touch the user. Integer codes (feed
 * types 1–4, folder types 0–2) are translated to protocol enums, and an unmatched code leaves the
 * field unset. The feed DAO supplies the last send time and cached feed data, so feed-fetch
 * requests ask for static data only when none is stored locally.
 */
package com.brivelin.jyyclient.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_AppVersion_C;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_Attachment;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGetIds_C;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGetIds_S;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGetNoticeResponse_C;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGetTaskSummary_C;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGetTaskSummary_C.UserInfoReq;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGet_C;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedId;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedSetNoticeResponse_C;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedSetTaskScore_C;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedSet_C;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedSet_C.Receiver;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedSet_C.Vote.SelectionData;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedSubmitTask_C;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedToVote_C;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedType;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FileList_C;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FileUpload_C;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FolderType;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_GroupType;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_IdentityType;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_NotifyDelete_C;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_NotifyGetNews_C;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_NotifyList_C;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_NotifyRegeditUser_C;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_NotifyShowType;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_ReplySet_C;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_ResourceType;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserGroupGet_C;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserInfoCommon;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserInfoDetail;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserInfoGetOther_C;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserInfoGet_C;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserInfoSet_C;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserReceiverGet_C;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_VoteType;
import cc.brivelin.tech.edmodo.dao.bean.FeedInfo;
import cc.brivelin.tech.edmodo.dao.bean.UserInfo;
import cc.brivelin.tech.edmodo.dao.impl.FeedInfoDaoImpl;
import cc.brivelin.tech.edmodo.dao.impl.UserInfoDaoImpl;

import com.brivelin.jiaoyuyun.token.TokenAPI;
import com.brivelin.jyyclient.bean.FileListInfo;
import com.brivelin.jyyclient.bean.UploadInfo;

import java.util.List;

/**
 * Holds one cached user record for its whole lifetime, so an instance made before a user is stored
 * keeps returning null from its user-bound builders.
 */
public class WritePBUtil {
	/**
	 * Used to create a TokenUtil for each authenticated request and to read the package name and
	 * version in writeAppVersion_C.
	 */
	private Context context;
	private UserInfoDaoImpl<UserInfo> userInfoDao;
	/**
	 * First user row found at construction, or null; it is never reloaded, and null here makes
	 * every user-bound builder return null.
	 */
	private UserInfo userInfo;
	/**
	 * Local feed store, queried for the last send time and for cached static feed data.
	 */
	private FeedInfoDaoImpl<FeedInfo> feedInfoDao;
	
	public WritePBUtil(Context context){
		this.context = context;
		userInfoDao = new UserInfoDaoImpl<UserInfo>(context);
		// findFirst runs once here; every later request uses this snapshot of the user rather than
		// re-reading the store.
		userInfo = userInfoDao.findFirst();
		feedInfoDao = new FeedInfoDaoImpl<FeedInfo>(context);
	}
	
	/**
	 * 写入FeedId结构类型
	 * @param feedId
	 */
	public JYYP_FeedId writeFeedId(long feedId, int feedType, long originalUid){
		// Needs no stored user or token, so it can run with no user record; the id and sender are
		// copied straight into the message.
		JYYP_FeedId.Builder b = JYYP_FeedId.newBuilder();
		
		b.setFeedId(feedId);
		
		// Maps the numeric type code as 1 TEXT, 2 NOTICE, 3 TASK, 4 VOTE; any other value, such as
		// 0 or 5, matches no case and leaves the type field unset on the builder.
		switch(feedType){
		case 1:
			b.setFeedType(JYYP_FeedType.TEXT);			//Feed类型为文本时
			break;
		case 2:
			b.setFeedType(JYYP_FeedType.NOTICE);		//Feed类型为通知时
			break;
		case 3:
			b.setFeedType(JYYP_FeedType.TASK);			//Feed类型为作业时
			break;
		case 4:
			b.setFeedType(JYYP_FeedType.VOTE);			//Feed类型为投票时
			break;
		}
		
		b.setOriginalUid(originalUid);					//feed原始发送者id
		
		return b.build();		
	}
	
	/**
	 * 请求用户个人信息请求
	 */
	public JYYP_UserInfoGet_C writeUserInfo_Get_C(boolean reqCommon, boolean reqDetail){
		// reqCommon and reqDetail choose which halves of the profile are asked for; with no stored
		// user nothing is built and the caller gets null.
		JYYP_UserInfoGet_C.Builder b = JYYP_UserInfoGet_C.newBuilder();
		
		if(null != userInfo){
			//用户个人信息
			b.setUserId(userInfo.getUserID());
			
			// A new TokenUtil is made on each call, so the token pair is fetched at request time
			// rather than kept in a field of this object.
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			b.setReqCommon(reqCommon);
			b.setReqDetail(reqDetail);
			
			return b.build();
		}
		
		return null;
	}
	
	/**
	 * 获取他人个人信息请求
	 */
	public JYYP_UserInfoGetOther_C writeUserInfoGetOther_C(long viewUserId){
		// viewUserId names whose profile to fetch, while userId and the tokens still identify the
		// requester.
		JYYP_UserInfoGetOther_C.Builder b = JYYP_UserInfoGetOther_C.newBuilder();
		
		if(null != userInfo){
			//用户个人信息
			b.setUserId(userInfo.getUserID());
			
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			b.setViewUserId(viewUserId);
			
			return b.build();
		}
		
		return null;
	}
	
	/**
	 * 更新用户个人信息结构
	 */
	public JYYP_UserInfoSet_C writeUserInfo_Set_C(){
		// Sends the locally stored profile as the update, so the stored user record must already
		// hold the edited values; this object's snapshot from construction is what gets sent.
		JYYP_UserInfoSet_C.Builder b = JYYP_UserInfoSet_C.newBuilder();
		
		if(null != userInfo){
			//用户个人信息
			b.setUserId(userInfo.getUserID());
			
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			
			// Both helpers read the same userInfo checked above, so neither returns null on this
			// path.
			b.setCommon(writeUserInfoCommon());
			b.setDetail(writeUserInfoDetail());
			
			return b.build();
		}
		
		return null;
	}
	
	/**
	 * 写入用户个人信息结构--General
	 */
	public JYYP_UserInfoCommon writeUserInfoCommon(){
		// Copies the general profile fields one to one from the stored user; returns null rather
		// than an empty message when no user is stored.
		JYYP_UserInfoCommon.Builder b = JYYP_UserInfoCommon.newBuilder();
		
		if(null != userInfo){
			b.setAvatarUrl(userInfo.getAvatar_url());
			b.setFirstName(userInfo.getFirst_name());
			b.setLastName(userInfo.getLast_name());
			b.setName(userInfo.getUserName());
			b.setGender(userInfo.getGender());
			b.setShuoshuo(userInfo.getShuoshuo());
			b.setSchoolDate(userInfo.getSchool_date());
			b.setStep(userInfo.getStep());
			b.setRegisterCode(userInfo.getRegister_code());
			
			return b.build();		
		}
		
		return null;
		
	}
	
	/**
	 * 写入用户个人结构---Detail
	 */
	public JYYP_UserInfoDetail writeUserInfoDetail(){
		// Copies the detail fields one to one from the stored user, returning null when no user is
		// stored.
		JYYP_UserInfoDetail.Builder b = JYYP_UserInfoDetail.newBuilder();
		
		if(null != userInfo){
			b.setAddress(userInfo.getAddress());
			b.setBirthday(userInfo.getBirthday());
			b.setCls(userInfo.getCls());
			b.setNationality(userInfo.getNationality());
			b.setPhone(userInfo.getPhone());
			b.setQq(userInfo.getQq());
			b.setMsn(userInfo.getMsn());
			b.setWeibo(userInfo.getWeibo());
			b.setJob(userInfo.getJob());
			b.setTitle(userInfo.getTitle());
			b.setStudentNumber(userInfo.getStudent_number());
			
			// The stored flags are integers: only 1 means hidden, and any other value, 0 or 2
			// alike, maps to false.
			b.setInfoHidden(userInfo.getInfosHidden() == 1 ? true : false);
			b.setExpHidden(userInfo.getExpHidden() == 1 ? true : false);
			
			return b.build();
		}
		
		return null;
	}
	
	/**
	 * 写入附件上传结构
	 */
	public JYYP_FileUpload_C writeFileUpload_C(UploadInfo uploadInfo){
		// Describes one file before upload: requester identity plus an Info sub-message filled
		// from uploadInfo, whose string origin and integer folder type are translated to protocol
		// enums here.
		JYYP_FileUpload_C.Builder b = JYYP_FileUpload_C.newBuilder();
		
		if(null != userInfo){
			b.setUserId(userInfo.getUserID());
			
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			
			JYYP_FileUpload_C.Info.Builder b_fileInfo = JYYP_FileUpload_C.Info.newBuilder();
			
			b_fileInfo.setName(uploadInfo.getName());
			b_fileInfo.setContentType(uploadInfo.getContentType());
			b_fileInfo.setExt(uploadInfo.getExt());
			
			// Origin is matched by exact, case-sensitive string, so a value such as "feed" or null
			// leaves origin unset; calling equals on the literal keeps a null origin from
			// throwing.
			if("FEED".equals(uploadInfo.getOrigin())){
				b_fileInfo.setOrigin(JYYP_FileUpload_C.Info.Origin.FEED);
			}else if("RES_CENTER".equals(uploadInfo.getOrigin())){
				b_fileInfo.setOrigin(JYYP_FileUpload_C.Info.Origin.RES_CENTER);
			}else if("AVATAR".equals(uploadInfo.getOrigin())){
				b_fileInfo.setOrigin(JYYP_FileUpload_C.Info.Origin.AVATAR);
			}
			
			b_fileInfo.setChannel(uploadInfo.getChannel());
			
			b_fileInfo.setDid(uploadInfo.getDid());
			b_fileInfo.setGid(uploadInfo.getGid());
			
			// Folder codes map 0 to Common_Folder, 1 to Annex_Folder and 2 to Luke_Folder; any
			// other code leaves the folder type unset.
			switch(uploadInfo.getFolderType()){
			case 0:
				b_fileInfo.setFolderType(JYYP_FolderType.Common_Folder);
				break;
			case 1:
				b_fileInfo.setFolderType(JYYP_FolderType.Annex_Folder);
				break;
			case 2:
				b_fileInfo.setFolderType(JYYP_FolderType.Luke_Folder);
			    break;
			}
			
			b_fileInfo.build();
			
			// Passing the builder makes protobuf build the Info at this point, so every Info field
			// must be set before this line.
			b.setInfo(b_fileInfo);
			
			return b.build();
		}
		
		return null;
	}
	/**
	 * 生成请求文件列表结构
	 */
	public JYYP_FileList_C writeFileList_C(int pageNo, boolean nochange, int folderType){
		// Lists files across all resource types, with no directory or group set; pageNo and
		// nochange pass through unchanged.
		JYYP_FileList_C.Builder b = JYYP_FileList_C.newBuilder();
		if(null != userInfo){
			b.setUserId(userInfo.getUserID());
			
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			
			b.setType(JYYP_ResourceType.View_all);		//文件来源类型__所有文件
			// 0x05 is the fixed sort code in the three integer-argument overloads; only the
			// FileListInfo form lets a caller choose another order and a date range.
			b.setOrderBy(0x05);
			b.setPageNo(pageNo);
			b.setAd(0);
			b.setNoChange(nochange);
			
			// Same 0/1/2 folder mapping as writeFileUpload_C; an unknown code leaves folderType
			// unset.
			switch(folderType){
			case 0:
				b.setFolderType(JYYP_FolderType.Common_Folder);
				break;
			case 1:
				b.setFolderType(JYYP_FolderType.Annex_Folder);
				break;
			case 2:
				b.setFolderType(JYYP_FolderType.Luke_Folder);
				break;
			}
			
			return b.build();
			
		}
		
		return null;
	}
	
	/**
	 * 生成请求文件列表结构
	 */
	public JYYP_FileList_C writeFileList_C(int pageNo, boolean nochange, long curDid, long gid, int folderType){
		// Like the three-argument form, but also scopes the listing to directory curDid inside
		// group gid.
		JYYP_FileList_C.Builder b = JYYP_FileList_C.newBuilder();
		if(null != userInfo){
			b.setUserId(userInfo.getUserID());
			
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			
			b.setType(JYYP_ResourceType.View_all);		//文件来源类型__所有文件
			b.setCurDid(curDid);
			b.setGid(gid);
			b.setOrderBy(0x05);
			b.setPageNo(pageNo);
			b.setAd(0);
			b.setNoChange(nochange);
			
			switch(folderType){
			case 0:
				b.setFolderType(JYYP_FolderType.Common_Folder);
				break;
			case 1:
				b.setFolderType(JYYP_FolderType.Annex_Folder);
				break;
			case 2:
				b.setFolderType(JYYP_FolderType.Luke_Folder);
				break;
			}
			
			return b.build();
			
		}
		
		return null;
	}
	
	/**
	 * 生成请求文件列表结构
	 */
	public JYYP_FileList_C writeFileList_C(FileListInfo fileListInfo){
		// Takes every listing parameter from fileListInfo instead of fixed values; returns null
		// when either the stored user or fileListInfo is null.
		JYYP_FileList_C.Builder b = JYYP_FileList_C.newBuilder();
		if(null != userInfo && null != fileListInfo){
			
			b.setUserId(userInfo.getUserID());
			
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			
			// Only the exact strings View_new and View_all set the type; anything else, including
			// null, leaves it unset, where the other overloads always send View_all.
			if("View_new".equals(fileListInfo.getResourceType())){
				b.setType(JYYP_ResourceType.View_new);		//文件来源类型__最新
			}else if("View_all".equals(fileListInfo.getResourceType())){
				b.setType(JYYP_ResourceType.View_all);		//文件来源类型__所有文件
			}
			b.setCurDid(fileListInfo.getCurDid());
			b.setGid(fileListInfo.getGid());
			b.setOrderBy(fileListInfo.getOrderBy());
			b.setStartDate(fileListInfo.getStartDate());
			b.setEndDate(fileListInfo.getEndDate());
			b.setPageNo(fileListInfo.getPageNo());
			b.setAd(fileListInfo.getAd());
			b.setNoChange(fileListInfo.isNoChange());
			// The folder type is passed through as stored, with no integer translation as in the
			// other overloads.
			b.setFolderType(fileListInfo.getFolderType());
			
			return b.build();
			
		}
		
		return null;
	}
	
	/**
	 * 生成请求文件列表结构 请求 当前目录下的文件
	 */
	public JYYP_FileList_C writeFileList_C(int pageNo, boolean nochange, long curDid, int folderType){
		// Scopes the listing to directory curDid only; no group id is set.
		JYYP_FileList_C.Builder b = JYYP_FileList_C.newBuilder();
		if(null != userInfo){
			b.setUserId(userInfo.getUserID());
			
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			
			b.setType(JYYP_ResourceType.View_all);		//文件来源类型__所有文件
			b.setCurDid(curDid);
			b.setOrderBy(0x05);
			b.setPageNo(pageNo);
			b.setAd(0);
			b.setNoChange(nochange);
			
			switch(folderType){
			case 0:
				b.setFolderType(JYYP_FolderType.Common_Folder);
				break;
			case 1:
				b.setFolderType(JYYP_FolderType.Annex_Folder);
				break;
			case 2:
				b.setFolderType(JYYP_FolderType.Luke_Folder);
				break;
			}
			
			return b.build();
			
		}
		
		return null;
	}
	
	/**
	 * 生成请求文件列表结构 按班级ID请求
	 */
	public JYYP_FileList_C writeFileList_CByGid(int pageNo, boolean nochange, long gid, int folderType){
		// Scopes the listing to group gid only; it needs its own name because an overload taking
		// int, boolean, long, int already exists for curDid.
		JYYP_FileList_C.Builder b = JYYP_FileList_C.newBuilder();
		if(null != userInfo){
			b.setUserId(userInfo.getUserID());
			
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			
			b.setType(JYYP_ResourceType.View_all);		//文件来源类型__所有文件
			b.setGid(gid);
			b.setOrderBy(0x05);
			b.setPageNo(pageNo);
			b.setAd(0);
			b.setNoChange(nochange);
			
			switch(folderType){
			case 0:
				b.setFolderType(JYYP_FolderType.Common_Folder);
				break;
			case 1:
				b.setFolderType(JYYP_FolderType.Annex_Folder);
				break;
			case 2:
				b.setFolderType(JYYP_FolderType.Luke_Folder);
				break;
			}
			
			return b.build();
			
		}
		
		return null;
	}
	
	/**
	 * 请求圈子、班级列表
	 */
	public JYYP_UserGroupGet_C writeUserGroupGet_C(String groupType, boolean nochange){
		// groupType is matched exactly against COOPERATIVE_GROUP or CLASS_GROUP; any other string,
		// or null, leaves the type unset.
		JYYP_UserGroupGet_C.Builder b = JYYP_UserGroupGet_C.newBuilder();
		if(null != userInfo){
			b.setUserId(userInfo.getUserID());
			
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			
			if("COOPERATIVE_GROUP".equals(groupType)){
				//圈子
				b.setType(JYYP_GroupType.COOPERATIVE_GROUP);
			}else if("CLASS_GROUP".equals(groupType)){
				b.setType(JYYP_GroupType.CLASS_GROUP);
			}
			
			b.setNoChangeGroupFolder(nochange);
			
			return b.build();
		}
		
		return null;
	}
	
	/**
	 * 请求圈子、班级列表(指定班级ID)
	 */
	public JYYP_UserGroupGet_C writeUserGroupGet_C(String groupType, boolean nochange, long gid){
		// Same as the two-argument form plus gid, narrowing the request to one group.
		JYYP_UserGroupGet_C.Builder b = JYYP_UserGroupGet_C.newBuilder();
		if(null != userInfo){
			b.setUserId(userInfo.getUserID());
			
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			
			if("COOPERATIVE_GROUP".equals(groupType)){
				//圈子
				b.setType(JYYP_GroupType.COOPERATIVE_GROUP);
			}else if("CLASS_GROUP".equals(groupType)){
				b.setType(JYYP_GroupType.CLASS_GROUP);
			}
			
			b.setNoChangeGroupFolder(nochange);
			b.setGid(gid);
			
			return b.build();
		}
		
		return null;
	}
	
	/**
	 * 请求分组下的各个Feed的Id
	 */
	public JYYP_FeedGetIds_C writeFeedGetIds_C(long groupId){
		// The last send time stored for groupId is looked up on every call, so it reflects feeds
		// saved since the previous request.
		JYYP_FeedGetIds_C.Builder b = JYYP_FeedGetIds_C.newBuilder();
		if(null != userInfo){
			b.setUserId(userInfo.getUserID());
			
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			
			b.setLastSendTime(feedInfoDao.findLastSendTime(groupId));
			b.setGroupId(groupId);
			
			return b.build();
		}
		
		return null;
	}
	
	/**
	 * 请求各个Feed的Id(不指定分组)
	 */
	public JYYP_FeedGetIds_C writeFeedGetIds_C(){
		JYYP_FeedGetIds_C.Builder b = JYYP_FeedGetIds_C.newBuilder();
		if(null != userInfo){
			b.setUserId(userInfo.getUserID());
			
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			
			// Looks up the stored last send time under group id 0 and sets no group id on the
			// request, unlike the overload above.
			b.setLastSendTime(feedInfoDao.findLastSendTime(0L));
			
			return b.build();
		}
		
		return null;
	}
	
	/**
	 * 写入FeedGet请求Feed
	 */
	public JYYP_FeedGet_C writeFeedGet_C(List<JYYP_FeedGetIds_S.Info> infoList){
		// Builds one Info per entry of infoList, in list order; an empty list yields a request
		// with no entries, and a null list throws when the loop starts.
		JYYP_FeedGet_C.Builder b = JYYP_FeedGet_C.newBuilder();
		
		if(null != userInfo){
			//用户id
			b.setUserId(userInfo.getUserID());
			
			//token
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			
			int feedType;
			byte[] staticData;
			
			for(JYYP_FeedGetIds_S.Info feedIdsInfo : infoList){
				JYYP_FeedGet_C.Info.Builder bInfo = JYYP_FeedGet_C.Info.newBuilder();
				
				bInfo.setFeedId(feedIdsInfo.getFeedId());
				// Turns the enum back into the numeric code the feed store uses: TEXT 1, NOTICE 2,
				// TASK 3, VOTE 4; any other type stays 0, which is still passed to the lookup
				// below.
				feedType = 0x00;
				switch(bInfo.getFeedId().getFeedType()){
				case TEXT:
					feedType = 0x01;
					break;
				case NOTICE:
					feedType = 0x02;
					break;
				case TASK:
					feedType = 0x03;
					break;
				case VOTE:
					feedType = 0x04;
					break;
				default:
					break;
				}
				
				// The lookup key is feed id, original sender, numeric type and the group id taken
				// from the server's entry.
				staticData = feedInfoDao.findStaticDataByFeedId(feedIdsInfo.getFeedId().getFeedId(), 
						feedIdsInfo.getFeedId().getOriginalUid(), feedType, feedIdsInfo.getGroup().getGroupId());
				
				// Static data is requested when the store returns null for this feed and skipped
				// when any bytes are cached; dynamic data is requested every time.
				bInfo.setReqStaticData(staticData == null || "".equals(staticData) ? true : false);
				bInfo.setReqDynamicData(true);
				
				bInfo.build();
				
				// addInfoList with a builder builds this entry now, so it must be complete before
				// it is added.
				b.addInfoList(bInfo);
			}
			
			return b.build();	
		}
		return null;
	}
	
	/**
	 * 写入FeedGet请求Feed
	 */
	public JYYP_FeedGet_C writeFeedGet_CByFeedInfo(List<FeedInfo> feedInfoList){
		// Same request as writeFeedGet_C but driven by locally stored FeedInfo rows, so each feed
		// id is rebuilt here from the row's numeric type and sender.
		JYYP_FeedGet_C.Builder b = JYYP_FeedGet_C.newBuilder();
		
		if(null != userInfo){
			//用户id
			b.setUserId(userInfo.getUserID());
			
			//token
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			
			byte[] staticData;
			byte[] staticData_detail;
			
			for(FeedInfo feedInfo : feedInfoList){
				JYYP_FeedGet_C.Info.Builder bInfo = JYYP_FeedGet_C.Info.newBuilder();
				
				JYYP_FeedId.Builder bFeedId = JYYP_FeedId.newBuilder();
				bFeedId.setFeedId(feedInfo.getFeedId());
				
				// Row type codes 1 to 4 map to TEXT, NOTICE, TASK, VOTE; another code leaves the
				// id's type unset, while the raw code is still used for both store lookups.
				switch(feedInfo.getFeedType()){
				case 0x01:
					bFeedId.setFeedType(JYYP_FeedType.TEXT);
					break;
				case 0x02:
					bFeedId.setFeedType(JYYP_FeedType.NOTICE);
					break;
				case 0x03:
					bFeedId.setFeedType(JYYP_FeedType.TASK);
					break;
				case 0x04:
					bFeedId.setFeedType(JYYP_FeedType.VOTE);
					break;
				}
				
				bFeedId.setOriginalUid(feedInfo.getOriginalUid());
				bFeedId.build();
				
				bInfo.setFeedId(bFeedId);
				
				staticData = feedInfoDao.findStaticDataByFeedId(feedInfo.getFeedId(), feedInfo.getOriginalUid(), feedInfo.getFeedType(), feedInfo.getGroupId());
				staticData_detail = feedInfoDao.findStaticData_detailByFeedId(feedInfo.getFeedId(), feedInfo.getOriginalUid(), feedInfo.getFeedType(), feedInfo.getGroupId());
				
				// Static data is requested only when both the summary and the detail lookups
				// return null; one cached form is enough to skip it, e.g. detail cached and
				// summary null gives false.
				bInfo.setReqStaticData(staticData == null && staticData_detail == null ? true : false);
				bInfo.setReqDynamicData(true);
				
				bInfo.build();
				
				b.addInfoList(bInfo);
			}
			
			return b.build();	
		}
		return null;
	}
	
	/**
	 * 生成Feed返回结构
	 */
	public JYYP_FeedSetNoticeResponse_C writeFeedSetNoticeReponse_C(FeedInfo feedInfo){
		// Identifies one feed by id, numeric type (same 1 to 4 mapping) and original sender;
		// feedInfo must not be null, since its fields are read without a check.
		JYYP_FeedSetNoticeResponse_C.Builder b = JYYP_FeedSetNoticeResponse_C.newBuilder();
		
		if(null != userInfo){
			b.setUserId(userInfo.getUserID());
			
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			
			JYYP_FeedId.Builder b_feedId = JYYP_FeedId.newBuilder();
			b_feedId.setFeedId(feedInfo.getFeedId());
			
			switch(feedInfo.getFeedType()){
			case 0x01:
				b_feedId.setFeedType(JYYP_FeedType.TEXT);
				break;
			case 0x02:
				b_feedId.setFeedType(JYYP_FeedType.NOTICE);
				break;
			case 0x03:
				b_feedId.setFeedType(JYYP_FeedType.TASK);
				break;
			case 0x04:
				b_feedId.setFeedType(JYYP_FeedType.VOTE);
				break;
			}
			
			b_feedId.setOriginalUid(feedInfo.getOriginalUid());
			b_feedId.build();
			
			b.setFeedId(b_feedId);
			
			return b.build();
			
		}
		
		return null;
	}
	
	/**
	 * 生成Responsefeed 结构
	 * @param feedInfo
	 * @param reqResponse
	 */
	public JYYP_FeedGetNoticeResponse_C writeFeedgetResponse_C(FeedInfo feedInfo, boolean reqResponse){
		// Adds the reqResponse flag to the same feed identification as
		// writeFeedSetNoticeReponse_C.
		JYYP_FeedGetNoticeResponse_C.Builder b = JYYP_FeedGetNoticeResponse_C.newBuilder();
		
		if(null != userInfo){
			b.setUserId(userInfo.getUserID());
			
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			
			JYYP_FeedId.Builder b_feedId = JYYP_FeedId.newBuilder();
			b_feedId.setFeedId(feedInfo.getFeedId());
			
			switch(feedInfo.getFeedType()){
			case 0x01:
				b_feedId.setFeedType(JYYP_FeedType.TEXT);
				break;
			case 0x02:
				b_feedId.setFeedType(JYYP_FeedType.NOTICE);
				break;
			case 0x03:
				b_feedId.setFeedType(JYYP_FeedType.TASK);
				break;
			case 0x04:
				b_feedId.setFeedType(JYYP_FeedType.VOTE);
				break;
			}
			
			b_feedId.setOriginalUid(feedInfo.getOriginalUid());
			b_feedId.build();
			
			b.setFeedId(b_feedId);
			
			b.setReqResponse(reqResponse);
			
			return b.build();
			
		}
		
		return null;
	}
	
	/**
	 * 写入投票结果
	 */
	public JYYP_FeedToVote_C writeFeedToVote_C(FeedInfo feedInfo, int[] orders){
		// After identifying the feed, each value of orders is added in array order; orders must
		// not be null, and an empty array sends a vote with no orders.
		JYYP_FeedToVote_C.Builder b = JYYP_FeedToVote_C.newBuilder();
		
		if(null != userInfo){
			//用户ID
			b.setUserId(userInfo.getUserID());
			
			//获取token
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			
			JYYP_FeedId.Builder b_feedId = JYYP_FeedId.newBuilder();
			b_feedId.setFeedId(feedInfo.getFeedId());
			
			switch(feedInfo.getFeedType()){
			case 0x01:
				b_feedId.setFeedType(JYYP_FeedType.TEXT);
				break;
			case 0x02:
				b_feedId.setFeedType(JYYP_FeedType.NOTICE);
				break;
			case 0x03:
				b_feedId.setFeedType(JYYP_FeedType.TASK);
				break;
			case 0x04:
				b_feedId.setFeedType(JYYP_FeedType.VOTE);
				break;
			}
			
			b_feedId.setOriginalUid(feedInfo.getOriginalUid());
			b_feedId.build();
			
			b.setFeedId(b_feedId);
			
			// Orders are sent as given, with no check for duplicates or range, e.g. {0, 2} adds 0
			// then 2.
			for(int i=0;i<orders.length;i++){
				b.addOrders(orders[i]);
			}
			
			return b.build();
			
		}
		
		return null;
		
	}
	
	/**
	 * 消息Get结构----附赠回复----写入
	 */
	public JYYP_ReplySet_C writeReplySet_C(FeedInfo feedInfo, String content){
		// Attaches content as a reply to the given feed, with no recipient, task response or
		// version set.
		JYYP_ReplySet_C.Builder b = JYYP_ReplySet_C.newBuilder();
		
		if(null != userInfo){
			b.setUserId(userInfo.getUserID());
			
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			
			JYYP_FeedId.Builder b_feedId = JYYP_FeedId.newBuilder();
			b_feedId.setFeedId(feedInfo.getFeedId());
			
			switch(feedInfo.getFeedType()){
			case 0x01:
				b_feedId.setFeedType(JYYP_FeedType.TEXT);
				break;
			case 0x02:
				b_feedId.setFeedType(JYYP_FeedType.NOTICE);
				break;
			case 0x03:
				b_feedId.setFeedType(JYYP_FeedType.TASK);
				break;
			case 0x04:
				b_feedId.setFeedType(JYYP_FeedType.VOTE);
				break;
			}
			
			b_feedId.setOriginalUid(feedInfo.getOriginalUid());
			b_feedId.build();
			
			b.setFeedId(b_feedId);
			b.setContent(content);
			
			return b.build();	
		}else{
			return null;
		}
	}
	
	/**
	 * 消息Get结构----附赠回复----写入(回复指定用户)
	 */
	public JYYP_ReplySet_C writeReplySet_C(FeedInfo feedInfo, String content, long toUserId){
		// Like the two-argument form, plus toUserId naming the user the reply is addressed to.
		JYYP_ReplySet_C.Builder b = JYYP_ReplySet_C.newBuilder();
		
		if(null != userInfo){
			b.setUserId(userInfo.getUserID());
			
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			
			JYYP_FeedId.Builder b_feedId = JYYP_FeedId.newBuilder();
			b_feedId.setFeedId(feedInfo.getFeedId());
			
			switch(feedInfo.getFeedType()){
			case 0x01:
				b_feedId.setFeedType(JYYP_FeedType.TEXT);
				break;
			case 0x02:
				b_feedId.setFeedType(JYYP_FeedType.NOTICE);
				break;
			case 0x03:
				b_feedId.setFeedType(JYYP_FeedType.TASK);
				break;
			case 0x04:
				b_feedId.setFeedType(JYYP_FeedType.VOTE);
				break;
			}
			
			b_feedId.setOriginalUid(feedInfo.getOriginalUid());
			b_feedId.build();
			
			b.setFeedId(b_feedId);
			b.setContent(content);
			b.setToUserId(toUserId);
			
			return b.build();	
		}else{
			return null;
		}
	}
	
	/**
	 * 作业响应的回复----写入
	 */
	public JYYP_ReplySet_C writeReplySet_C(FeedInfo feedInfo, String content, long taskResponseId, int version){
		// Reply tied to a task response: taskResponseId and version are sent as given, with no
		// recipient set.
		JYYP_ReplySet_C.Builder b = JYYP_ReplySet_C.newBuilder();
		
		if(null != userInfo){
			b.setUserId(userInfo.getUserID());
			
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			
			JYYP_FeedId.Builder b_feedId = JYYP_FeedId.newBuilder();
			b_feedId.setFeedId(feedInfo.getFeedId());
			
			switch(feedInfo.getFeedType()){
			case 0x01:
				b_feedId.setFeedType(JYYP_FeedType.TEXT);
				break;
			case 0x02:
				b_feedId.setFeedType(JYYP_FeedType.NOTICE);
				break;
			case 0x03:
				b_feedId.setFeedType(JYYP_FeedType.TASK);
				break;
			case 0x04:
				b_feedId.setFeedType(JYYP_FeedType.VOTE);
				break;
			}
			
			b_feedId.setOriginalUid(feedInfo.getOriginalUid());
			b_feedId.build();
			
			b.setFeedId(b_feedId);
			b.setContent(content);
			
			//作业响应
			b.setTaskResponseId(taskResponseId);
			//版本号
			b.setVersion(version);
			
			return b.build();	
		}else{
			return null;
		}
	}
	
	/**
	 * 作业响应的回复----写入(回复指定用户)
	 */
	public JYYP_ReplySet_C writeReplySet_C(FeedInfo feedInfo, String content, long taskResponseId, int version, long toUserId){
		// Combines the task-response fields with a recipient toUserId; it is the only reply form
		// that sets all three.
		JYYP_ReplySet_C.Builder b = JYYP_ReplySet_C.newBuilder();
		
		if(null != userInfo){
			b.setUserId(userInfo.getUserID());
			
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			
			JYYP_FeedId.Builder b_feedId = JYYP_FeedId.newBuilder();
			b_feedId.setFeedId(feedInfo.getFeedId());
			
			switch(feedInfo.getFeedType()){
			case 0x01:
				b_feedId.setFeedType(JYYP_FeedType.TEXT);
				break;
			case 0x02:
				b_feedId.setFeedType(JYYP_FeedType.NOTICE);
				break;
			case 0x03:
				b_feedId.setFeedType(JYYP_FeedType.TASK);
				break;
			case 0x04:
				b_feedId.setFeedType(JYYP_FeedType.VOTE);
				break;
			}
			
			b_feedId.setOriginalUid(feedInfo.getOriginalUid());
			b_feedId.build();
			
			b.setFeedId(b_feedId);
			b.setContent(content);
			
			//作业响应
			b.setTaskResponseId(taskResponseId);
			//版本号
			b.setVersion(version);
			b.setToUserId(toUserId);
			
			return b.build();	
		}else{
			return null;
		}
	}
	
	/**
	 * 消息Get结构----FeedGetTaskSummary----写入
	 */
	public JYYP_FeedGetTaskSummary_C writeFeedGetTaskSummary_C(FeedInfo feedInfo){
		// Asks for the task summary of one feed, with no UserInfoReq set, unlike the two-argument
		// form.
		JYYP_FeedGetTaskSummary_C.Builder b = JYYP_FeedGetTaskSummary_C.newBuilder();
		
		if(null != userInfo){
			b.setUserId(userInfo.getUserID());
			
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			
			JYYP_FeedId.Builder b_feedId = JYYP_FeedId.newBuilder();
			b_feedId.setFeedId(feedInfo.getFeedId());
			
			switch(feedInfo.getFeedType()){
			case 0x01:
				b_feedId.setFeedType(JYYP_FeedType.TEXT);
				break;
			case 0x02:
				b_feedId.setFeedType(JYYP_FeedType.NOTICE);
				break;
			case 0x03:
				b_feedId.setFeedType(JYYP_FeedType.TASK);
				break;
			case 0x04:
				b_feedId.setFeedType(JYYP_FeedType.VOTE);
				break;
			}
			
			b_feedId.setOriginalUid(feedInfo.getOriginalUid());
			b_feedId.build();
			
			b.setFeedId(b_feedId);
			
			return b.build();	
		}else{
			return null;
		}
	}
	
	/**
	 * 消息Get结构----FeedGetTaskSummary----写入（他人）
	 */
	public JYYP_FeedGetTaskSummary_C writeFeedGetTaskSummary_C(FeedInfo feedInfo, long userId){
		// Adds a UserInfoReq carrying userId, so the summary can concern another user while the
		// requester stays the stored user.
		JYYP_FeedGetTaskSummary_C.Builder b = JYYP_FeedGetTaskSummary_C.newBuilder();
		
		if(null != userInfo){
			b.setUserId(userInfo.getUserID());
			//token
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			
			JYYP_FeedId.Builder b_feedId = JYYP_FeedId.newBuilder();
			b_feedId.setFeedId(feedInfo.getFeedId());
			
			switch(feedInfo.getFeedType()){
			case 0x01:
				b_feedId.setFeedType(JYYP_FeedType.TEXT);
				break;
			case 0x02:
				b_feedId.setFeedType(JYYP_FeedType.NOTICE);
				break;
			case 0x03:
				b_feedId.setFeedType(JYYP_FeedType.TASK);
				break;
			case 0x04:
				b_feedId.setFeedType(JYYP_FeedType.VOTE);
				break;
			}
			
			b_feedId.setOriginalUid(feedInfo.getOriginalUid());
			b_feedId.build();
			
			b.setFeedId(b_feedId);
			
			UserInfoReq.Builder b_userInfo = UserInfoReq.newBuilder();
			b_userInfo.setUserId(userId);
			
			b_userInfo.build();
			
			b.setUserInfoReq(b_userInfo);
			
			return b.build();	
		}else{
			return null;
		}
	}
	
	/**
	 * Notify请求----用户注册者
	 */
	public JYYP_NotifyRegeditUser_C writeNotifyRegeditUser_C(int type){
		// type is sent as a raw integer with no translation or range check.
		JYYP_NotifyRegeditUser_C.Builder b = JYYP_NotifyRegeditUser_C.newBuilder();
		
		if(null != userInfo){
			b.setUserId(userInfo.getUserID());
			//token
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			
			b.setType(type);
			
			return b.build();	
		}else{
			return null;
		}
	}
	
	/**
	 * Notify请求----获取新消息
	 */
	public JYYP_NotifyGetNews_C writeNotifyGetNews_C(){
		// Carries only the requester id and tokens, with no other payload.
		JYYP_NotifyGetNews_C.Builder b = JYYP_NotifyGetNews_C.newBuilder();
		
		if(null != userInfo){
			b.setUserId(userInfo.getUserID());
			//token
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			
			return b.build();	
		}else{
			return null;
		}
	}
	
	/**
	 * Notify请求----获取消息列表
	 */
	public JYYP_NotifyList_C writeNotifyList_C(JYYP_NotifyShowType type, long pageNo){
		// Show type and page number pass straight through; pageNo is a long here, unlike the int
		// page numbers of the file-list requests.
		JYYP_NotifyList_C.Builder b = JYYP_NotifyList_C.newBuilder();
		
		if(null != userInfo){
			b.setUserId(userInfo.getUserID());
			//token
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			
			b.setShowType(type);
			b.setPageNo(pageNo);
			
			return b.build();	
		}else{
			return null;
		}
	}
	
	/**
	 * Notify请求---删除消息
	 */
	public JYYP_NotifyDelete_C writeNotifydDelete_C(long notifyId){
		// Names one notification by notifyId for deletion.
		JYYP_NotifyDelete_C.Builder b = JYYP_NotifyDelete_C.newBuilder();
		
		if(null != userInfo){
			b.setUserId(userInfo.getUserID());
			
			//token
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			
			b.setNotifyId(notifyId);
			
			return b.build();	
		}else{
			return null;
		}
	}
	
	
	/**
	 * 创建Feed提交结构体
	 * @param feedType
	 * @param content
	 * @param attachmentList
	 * @param receiverList
	 */
	public JYYP_FeedSet_C writeFeedSet_CByTEXT(JYYP_FeedType feedType, String content, List<JYYP_Attachment> attachmentList, List<Receiver> receiverList){
		// Appends attachments and receivers in list order and sets an empty Text sub-message;
		// feedType is written as given and is not checked against the Text part, so callers keep
		// the two consistent.
		JYYP_FeedSet_C.Builder b = JYYP_FeedSet_C.newBuilder();
		if(null != userInfo){
			//userID
			b.setUserId(userInfo.getUserID());
			
			//token
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			
			//feed type
			b.setFeedType(feedType);
			
			//feed content
			b.setContent(content);
			
			//attachment 
			b.addAllAttachmentList(attachmentList);
			
			//接收者资料列表
			b.addAllReceiverList(receiverList);
			
			//Feed(Text)类型
			JYYP_FeedSet_C.Text.Builder b_textInfo = JYYP_FeedSet_C.Text.newBuilder();
			
			b_textInfo.build();
			
			// Setting even an empty Text gives the request a Text part, which is what sets it
			// apart from the task, vote and notice forms whose common fields are identical.
			b.setText(b_textInfo);
			
			return b.build();
			
		}else{
			return null;
		}
	}
	
	/**
	 * 创建Feed提交结构体
	 */
	public JYYP_FeedSet_C writeFeedSet_CByTASK(JYYP_FeedType feedType, String content, List<JYYP_Attachment> attachmentList,
			List<Receiver> receiverList, String descr, long deadline,boolean willLock, boolean isAllowTalk){
		// The Task sub-message carries descr, deadline, willLock and isAllowTalk exactly as
		// passed; deadline gets no unit conversion here.
		JYYP_FeedSet_C.Builder b = JYYP_FeedSet_C.newBuilder();
		if(null != userInfo){
			//userID
			b.setUserId(userInfo.getUserID());
			
			//token
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			
			//feed type
			b.setFeedType(feedType);
			
			//feed content
			b.setContent(content);
			
			//attachment 
			b.addAllAttachmentList(attachmentList);
			
			//接收者资料列表
			b.addAllReceiverList(receiverList);
			
			//Feed(Task)类型
			JYYP_FeedSet_C.Task.Builder b_taskInfo  = JYYP_FeedSet_C.Task.newBuilder();
			
			b_taskInfo.setDescr(descr);
			b_taskInfo.setDeadLine(deadline);
			b_taskInfo.setWillLock(willLock);
			b_taskInfo.setIsAllowTalk(isAllowTalk);
			
			b_taskInfo.build();
			
			b.setTask(b_taskInfo);
			
			return b.build();
		}else{
			return null;
		}
	}
	
	/**
	 * 创建Feed提交结构体
	 */
	public JYYP_FeedSet_C writeFeedSet_CByVOTE(JYYP_FeedType feedType, String content, List<JYYP_Attachment> attachmentList,
			List<Receiver> receiverList, JYYP_VoteType voteType, List<SelectionData> selectionDataList){
		// Vote type and options go into a Vote sub-message; setVote with the builder builds it at
		// that point.
		JYYP_FeedSet_C.Builder b = JYYP_FeedSet_C.newBuilder();
		if(null != userInfo){
			//userID
			b.setUserId(userInfo.getUserID());
			
			//token
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			
			//feed type
			b.setFeedType(feedType);
			
			//feed content
			b.setContent(content);
			
			//attachment 
			b.addAllAttachmentList(attachmentList);
			
			//接收者资料列表
			b.addAllReceiverList(receiverList);
			
			//Feed(Vote)类型
			JYYP_FeedSet_C.Vote.Builder b_voteInfo  = JYYP_FeedSet_C.Vote.newBuilder();
			
			b_voteInfo.setVoteType(voteType);
			// Options are appended in the order of selectionDataList.
			b_voteInfo.addAllSelectionData(selectionDataList);
			
			b.setVote(b_voteInfo);
			
			return b.build();
		}else{
			return null;
		}
	}
	
	/**
	 * 创建Feed提交结构体
	 */
	public JYYP_FeedSet_C writeFeedSet_CByNOTICE(JYYP_FeedType feedType, String content, List<JYYP_Attachment> attachmentList,
			List<Receiver> receiverList, boolean isNeedResponse){
		// The Notice sub-message holds only the needResponse flag.
		JYYP_FeedSet_C.Builder b = JYYP_FeedSet_C.newBuilder();
		if(null != userInfo){
			//userID
			b.setUserId(userInfo.getUserID());
			
			//token
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			
			//feed type
			b.setFeedType(feedType);
			
			//feed content
			b.setContent(content);
			
			//attachment 
			b.addAllAttachmentList(attachmentList);
			
			//接收者资料列表
			b.addAllReceiverList(receiverList);
			
			//Feed(Notice)类型
			JYYP_FeedSet_C.Notice.Builder b_noticeInfo  = JYYP_FeedSet_C.Notice.newBuilder();
			
			b_noticeInfo.setNeedResponse(isNeedResponse);
			
			b_noticeInfo.build();
			
			b.setNotice(b_noticeInfo);
			
			return b.build();
		}else{
			return null;
		}
	}
	
	/**
	 * 生成App版本结构体
	 */
	public JYYP_AppVersion_C writeAppVersion_C(){
		// Needs no stored user or token: it reports the package name and a version number packed
		// from versionName.
		JYYP_AppVersion_C.Builder b = JYYP_AppVersion_C.newBuilder();
		
		PackageManager pManager = null;
		PackageInfo pInfo = null;
		String bundleId = context.getPackageName();
		String bundleVersion = null;
		
		try {
			pManager = context.getPackageManager();
			// Flag 0 asks for no optional package details; only versionName is read from the
			// result.
			pInfo = pManager.getPackageInfo(bundleId, 0);
			bundleVersion = pInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		b.setBundleId(bundleId);
		
		//将版本号进行转换
		String[] versions = bundleVersion.split("\\.");
		// split takes a regex, so the dot is escaped; versionName needs at least two numeric
		// parts, and a missing third part counts as patch 0.
		int major = Integer.parseInt(versions[0]);
		int minor = Integer.parseInt(versions[1]);
		int patch = versions.length >= 3 ? Integer.parseInt(versions[2]) : 0;
		
		// Packs major from bit 24, minor from bit 8 and patch into the low 8 bits: 2.3.1 gives
		// 33554432 + 768 + 1 = 33555201, and 1.5 gives 16777216 + 1280 = 16778496; patch must stay
		// below 256 and minor below 65536 to keep the parts apart.
		int appVersion = major << 24 | minor << 8 | patch;
		
		b.setAppVersion(appVersion);
		
		return b.build();
	}
	
	/**
	 * 获取接受者资料
	 * @param gid
	 * @param feedType
	 */
	public JYYP_UserReceiverGet_C writeUserReceiverGet_C(long gid, JYYP_FeedType feedType, JYYP_GroupType groupType, JYYP_IdentityType identityType){
		// The four overloads differ only in which of gid and groupType they set; feed type and
		// identity type are sent by all of them.
		JYYP_UserReceiverGet_C.Builder b = JYYP_UserReceiverGet_C.newBuilder();
		if(null != userInfo){
			//userID
			b.setUserId(userInfo.getUserID());
			
			//token
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			
			//班级ID
			b.setGid(gid);
			
			//Feed类型
			b.setFeedType(feedType);
			
			//分组类型
			b.setType(groupType);
			
			//身份类型
			b.setIdentityType(identityType);
			
			return b.build();
		}else{
			return null;
		}
	}
	
	/**
	 * 获取接受者资料
	 * @param feedType
	 */
	public JYYP_UserReceiverGet_C writeUserReceiverGet_C(JYYP_FeedType feedType, JYYP_GroupType groupType, JYYP_IdentityType identityType){
		// No group id is set; the group type narrows the receivers instead.
		JYYP_UserReceiverGet_C.Builder b = JYYP_UserReceiverGet_C.newBuilder();
		if(null != userInfo){
			//userID
			b.setUserId(userInfo.getUserID());
			
			//token
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			
			//Feed类型
			b.setFeedType(feedType);
			
			//分组类型
			b.setType(groupType);
			
			//身份类型
			b.setIdentityType(identityType);
			
			return b.build();
		}else{
			return null;
		}
	}
	
	/**
	 * 获取接受者资料
	 * @param feedType
	 */
	public JYYP_UserReceiverGet_C writeUserReceiverGet_C(JYYP_FeedType feedType, JYYP_IdentityType identityType){
		// Neither gid nor group type is set, leaving only feed type and identity type.
		JYYP_UserReceiverGet_C.Builder b = JYYP_UserReceiverGet_C.newBuilder();
		if(null != userInfo){
			//userID
			b.setUserId(userInfo.getUserID());
			
			//token
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			
			//Feed类型
			b.setFeedType(feedType);
			
			//身份类型
			b.setIdentityType(identityType);
			
			return b.build();
		}else{
			return null;
		}
	}
	
	/**
	 * 获取接受者资料
	 * @param gid
	 * @param feedType
	 */
	public JYYP_UserReceiverGet_C writeUserReceiverGet_C(long gid, JYYP_FeedType feedType, JYYP_IdentityType identityType){
		// Sets gid without a group type.
		JYYP_UserReceiverGet_C.Builder b = JYYP_UserReceiverGet_C.newBuilder();
		if(null != userInfo){
			//userID
			b.setUserId(userInfo.getUserID());
			
			//token
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			
			//班级ID
			b.setGid(gid);
			
			//Feed类型
			b.setFeedType(feedType);
			
			//身份类型
			b.setIdentityType(identityType);
			
			return b.build();
		}else{
			return null;
		}
	}
	
	/**
	 * 提交作业feed
	 */
	public JYYP_FeedSubmitTask_C writeFeedSubmitTask_C(JYYP_FeedId feedId, String content, List<JYYP_Attachment> attachmentList, boolean reqTaskResponse){
		// Submits content and attachments against an already built feedId, unlike the builders
		// above that rebuild the id from a FeedInfo row.
		JYYP_FeedSubmitTask_C.Builder b = JYYP_FeedSubmitTask_C.newBuilder();
		if(null != userInfo){
			//userID
			b.setUserId(userInfo.getUserID());
			
			//token
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			
			//feedid
			b.setFeedId(feedId);
			
			//content
			b.setContent(content);
			
			//附件列表
			b.addAllAttachmentList(attachmentList);
			
			//是否要求提交返回
			b.setReqTaskResponse(reqTaskResponse);
			
			return b.build();
		}
		else{
			return null;
		}
	}
	
	/**
	 * 老师给作业评分
	 */
	public JYYP_FeedSetTaskScore_C writeFeedSetTaskScore_C(JYYP_FeedId feedId, long toTaskUserId, 
				int score, int allScore){
		// score and allScore are sent as raw integers, e.g. 85 and 100, alongside the feed and the
		// user being scored.
		JYYP_FeedSetTaskScore_C.Builder b = JYYP_FeedSetTaskScore_C.newBuilder();
		if(null != userInfo){
			//userid
			b.setUserId(userInfo.getUserID());
			
			//token
			TokenUtil tokenUtil = new TokenUtil(context);
			TokenAPI tokenAPI = tokenUtil.getToken();
			
			b.setToken0(tokenAPI.token0);
			b.setToken1(tokenAPI.token1);
			
			//feedId
			b.setFeedId(feedId);
			
			//要给的人的Id
			b.setToTaskUserId(toTaskUserId);
			
			//要给的分数
			b.setScore(score);
			
			//满分分数
			b.setAllscore(allScore);
			
			return b.build();
		}else{
			return null;
		}
	}
}
