/*
 * Shows one student's submission for a task feed: a list header with the task's sender, text,
 * receivers, attachments, deadline, send time and score, followed by one row per submitted version
 * with its attachments and replies. onCreate reads the intent extras and the first stored user's
 * identity type, then initData fetches the task summary in the background, builds the header and
 * attaches the adapter. The comment, title and score popups receive notifyHandler; a NOTIFY_DATA
 * message runs updateData, which refills the shared taskResponseList in place, and NOTIFY_SCORE
 * rewrites only the score label. Teachers get a grading button for some task statuses, and
 * students get a submit button while score and total are both zero.
 */
package com.brivelin.jyyclient.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_Attachment;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGetTaskSummary_S;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGetTaskSummary_S.TaskInfo;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGetTaskSummary_S.TaskResponse;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGet_S.Info.Receiver;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGet_S.Info.StaticData;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGet_S.Info.Task;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedId;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_Reply;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_ResourceType;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserError_S;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserInfoShort;
import cc.brivelin.tech.edmodo.dao.bean.FeedInfo;
import cc.brivelin.tech.edmodo.dao.bean.UserInfo;
import cc.brivelin.tech.edmodo.dao.impl.FeedInfoDaoImpl;
import cc.brivelin.tech.edmodo.dao.impl.UserInfoDaoImpl;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.adapter.AttachMentAdapter;
import com.brivelin.jyyclient.adapter.PicAttachMentAdapter;
import com.brivelin.jyyclient.adapter.ReplyAdapter;
import com.brivelin.jyyclient.task.FeedGetTaskSummaryTask;
import com.brivelin.jyyclient.ui.base.ShowActivity;
import com.brivelin.jyyclient.ui.custom.ActionItem;
import com.brivelin.jyyclient.ui.custom.CircularImage;
import com.brivelin.jyyclient.ui.custom.CommentPopup;
import com.brivelin.jyyclient.ui.custom.NoScrollLGridView;
import com.brivelin.jyyclient.ui.custom.NoScrollListview;
import com.brivelin.jyyclient.ui.custom.ScorePupop;
import com.brivelin.jyyclient.ui.custom.TitlePopup;
import com.brivelin.jyyclient.ui.custom.XListView;
import com.brivelin.jyyclient.util.Dip2pxUtil;
import com.brivelin.jyyclient.util.ImageBrowerUtil;
import com.brivelin.jyyclient.util.TimeUtils;
import com.brivelin.jyyclient.util.WritePBUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own pull-to-refresh listener (load-more is switched off in onCreate) and as the
 * click listener for the title bar's right button.
 */
public class TaskSummaryDetailActivity extends ShowActivity implements XListView.IXListViewListener,View.OnClickListener {

	private UserInfoDaoImpl<UserInfo> userDao;
	private long userId;
	/**
	 * Read once in onCreate from the first stored user; the values "TEACHER" and "STUDENT" decide
	 * which title button appears and which branch of onClick runs.
	 */
	private String identity_type;
	
	private XListView mListView;
	
	/**
	 * The header inflated by initHeaderView, kept so onRefresh can remove it before the next load
	 * adds a fresh one; without the removal, each refresh would stack another header.
	 */
	private View view;
	/**
	 * Assigned only inside initHeaderView, so the NOTIFY_SCORE branch relies on at least one
	 * successful load having built the header.
	 */
	private TextView tv_score;
	
	private TaskDetailAdapter taskDetailAdapter;
	
	private FeedInfoDaoImpl<FeedInfo> feedDao;
	private FeedInfo feedInfo;
	
	private RelativeLayout layout_loading;
	
	private TitlePopup titlePopup;
	
	/**
	 * Message codes for notifyHandler; TASKSUBMIT is the request code used with
	 * startActivityForResult and checked in onActivityResult.
	 */
	private static final int NOTIFY_DATA = 100;
	private static final int NOTIFY_SCORE = 101;
	private static final int TASKSUBMIT = 10;
	
	private String name_student;
	private String avatarUrl_student;
	/**
	 * Created by initData and handed to TaskDetailAdapter; updateData clears and refills this same
	 * list object so the adapter sees new rows after notifyDataSetChanged.
	 */
	private List<TaskResponse> taskResponseList;
	/**
	 * Comes from the intent with default 0; for a teacher, the values 1, 2 and 4 both show the
	 * grading button and let onClick open the score popup.
	 */
	private int taskStatus;
	private long groupId;
	/**
	 * Both fields hold the values from the last successful initData; both being zero is what the
	 * student submit checks treat as not yet graded.
	 */
	private int allscore;
	private int score;
	/**
	 * Built with the no-argument constructor while the activity is created, so messages are
	 * handled on that thread and may touch views directly.
	 */
	private Handler notifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NOTIFY_DATA:
				updateData();
				break;
			case NOTIFY_SCORE:
				Bundle bundle = msg.getData();
				// The popup's bundle carries the keys "score" and "allScore"; for example 8 and 10
				// display "8/10". The score and allscore fields are not updated here, so onClick
				// keeps using the values from the last load.
				int score = bundle.getInt("score");
				int allScore = bundle.getInt("allScore");
				tv_score.setText(score+"/"+allScore);
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tasksummarydetail);
		initTitleView("查看作业");
		overridePendingTransition(com.brivelin.jyycauthorize.R.anim.pull_right_in,com.brivelin.jyycauthorize.R.anim.pull_rigth_out_half);
		
		layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);
		mListView = (XListView) findViewById(R.id.lv_task);
		// Load-more is off, which is why onLoadMore has no body.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		
		feedDao = new FeedInfoDaoImpl<FeedInfo>(this);
		userDao = new UserInfoDaoImpl<UserInfo>(this);
		identity_type = userDao.findFirst().getIdentity_type();
		Intent intent = getIntent();
		// Missing extras fall back to 0, or to null for the strings and the feed.
		userId = intent.getLongExtra("userId", 0);
		feedInfo = (FeedInfo) intent.getSerializableExtra("feedInfo");
		name_student = intent.getStringExtra("name");
		avatarUrl_student = intent.getStringExtra("avatarUrl");
		taskStatus = intent.getIntExtra("taskStatus", 0);
		groupId = intent.getLongExtra("groupId", 0);
		
		// Same identity and status test as the teacher branch in onClick, so the button is visible
		// exactly when that branch can run.
		if("TEACHER".equals(identity_type)&&(taskStatus==1||taskStatus==2||taskStatus==4)){
			tvTitleBtnRight.setVisibility(View.VISIBLE);
			tvTitleBtnRight.setText("评分");
			tvTitleBtnRight.setOnClickListener(this);
		}
		
		initData();
		
	}
	
	/**
	 * Runs on each successful initData and adds a newly inflated header; it also resets tv_score
	 * to the new header's label.
	 */
	private void initHeaderView(TaskInfo taskInfo,int score,int allscore) {
		LayoutInflater inflater = LayoutInflater.from(this);
		view = inflater.inflate(R.layout.layout_headerview_tasksummarydetail, null);
		ImageView cover_user_photo = (ImageView) view.findViewById(R.id.cover_user_photo);
		TextView tv_username = (TextView) view.findViewById(R.id.tv_username);
		TextView tv_action = (TextView) view.findViewById(R.id.tv_action);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		TextView tv_taskdescription = (TextView) view.findViewById(R.id.tv_taskdescription);
		NoScrollLGridView gv_pic = (NoScrollLGridView) view.findViewById(R.id.gv_pic);
		NoScrollListview lv_attachment = (NoScrollListview) view.findViewById(R.id.lv_attachment);
		TextView tv_deadline = (TextView) view.findViewById(R.id.tv_deadline);
		TextView tv_isovertime = (TextView) view.findViewById(R.id.tv_isovertime);
		TextView tv_sendto = (TextView) view.findViewById(R.id.tv_sendto);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
		tv_score = (TextView) view.findViewById(R.id.tv_score);
		
		CircularImage cover_user_photo_student = (CircularImage) view.findViewById(R.id.cover_user_photo_student);
		TextView tv_name_student = (TextView) view.findViewById(R.id.tv_name_student);
		
		tv_action.setText("发布了一个作业");
		
		JYYP_FeedId feedId = taskInfo.getFeedId();
		long id = feedId.getFeedId();
		long originalUid = feedId.getOriginalUid();
		// Maps the protobuf feed type to the number the local feed store uses: TEXT 1, NOTICE 2,
		// TASK 3, VOTE 4, any other type 0. It is used only for the lookup that supplies the send
		// time.
		int feedType = 0;
		switch (feedId.getFeedType()) {
			case TEXT:
				feedType = 1;
				break;
			case NOTICE:
				feedType = 2;
				break;
			case TASK:
				feedType = 3;
				break;
			case VOTE:
				feedType = 4;
				break;
			default:
				break;
		}
		StaticData staticData = taskInfo.getStaticData();
		JYYP_UserInfoShort sender = staticData.getSender();
		String name = sender.getName();
		tv_username.setText(name);
		// The sender's avatar address gets "/1" appended; the student's avatar from the intent is
		// shown as given.
		String avatarUrl = sender.getAvatarUrl()+"/1";
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The shared ImageLoader is initialised with the default configuration on every header
		// build, just before use.
		imageLoader.init(ImageLoaderConfiguration.createDefault(TaskSummaryDetailActivity.this));
		imageLoader.displayImage(avatarUrl, cover_user_photo);
		
		imageLoader.displayImage(avatarUrl_student, cover_user_photo_student);
		tv_name_student.setText(name_student+" 提交作业如下:");
		
		String content = staticData.getContent();
		tv_content.setText(content);
		List<Receiver> receiverListList = staticData.getReceiverListList();
		StringBuffer sb = new StringBuffer();
		sb.append("发送给:");
		for (Receiver receiver : receiverListList) {
			String receverName = receiver.getName();
			sb.append(receverName+",");
		}
		// Every name is followed by a comma, and the last one is cut off. For example, receivers A
		// and B build "发送给:A,B," and display "发送给:A,B". With no receivers "发送给:" stays as it is.
		String receverName = sb.toString();
		int lastCommaIndex = receverName.lastIndexOf(",");
		String receverNameWithOutLastComma = lastCommaIndex >= 0 ? receverName.substring(0,lastCommaIndex) : receverName;
		
		tv_sendto.setText(receverNameWithOutLastComma);
		
		final List<JYYP_Attachment> attachmentList = staticData.getAttachmentListList();
		final List<JYYP_Attachment> picAttachMentList = new ArrayList<JYYP_Attachment>();
		List<JYYP_Attachment> otherAttachMentList = new ArrayList<JYYP_Attachment>();
		// Picture attachments go to the grid and every other type to the list, so a picture's grid
		// position equals its index in picAttachMentList, which the image browser below relies on.
		for (JYYP_Attachment attachment : attachmentList) {
			JYYP_ResourceType type = attachment.getType();
			switch (type) {
			case Type_pic:
				picAttachMentList.add(attachment);
				break;
			default:
				otherAttachMentList.add(attachment);
				break;
			}
		}
		
		PicAttachMentAdapter picAttachMentAdapter = new PicAttachMentAdapter(this, picAttachMentList);
		gv_pic.setAdapter(picAttachMentAdapter );
		gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ImageBrowerUtil.imageBrower(TaskSummaryDetailActivity.this, position, picAttachMentList);
			}
		});
		
		AttachMentAdapter attachMentAdapter = new AttachMentAdapter(this, otherAttachMentList);
		lv_attachment.setAdapter(attachMentAdapter );
		
		Task.StaticData taskStaticData = taskInfo.getTaskStaticData();
		long deadLine = taskStaticData.getDeadLine();
		
		tv_deadline.setText("截止时间："+TimeUtils.getFormatTime(deadLine));
		String descr = taskStaticData.getDescr();
		tv_taskdescription.setText(descr);
		
		// The send time shown comes from the feed stored on the device, found by id, original uid,
		// mapped type and the group id from the intent, not from the server reply.
		FeedInfo feedInfo = feedDao.findFeedByFeedId(id, originalUid, feedType, groupId);
		long sendTime = feedInfo.getSendTime();
		tv_time.setText(TimeUtils.getFormatTime(sendTime));
		
		// A total of zero means no grade yet; otherwise score and total show as, say, "7/10".
		if(allscore==0){
			tv_score.setText("未评分");
		}else{
			tv_score.setText(score+"/"+allscore);
		}
		mListView.addHeaderView(view);
	}
	
	/**
	 * Fetches the summary off the main thread and, on success, rebuilds the header, the response
	 * list and the adapter; onCreate and onRefresh both start here.
	 */
	private void initData() {
		new AsyncTask<Void, Void, JYYP_FeedGetTaskSummary_S>(){
			@Override
			protected JYYP_FeedGetTaskSummary_S doInBackground(Void... params) {
				FeedGetTaskSummaryTask feedGetTaskSummaryTask = new FeedGetTaskSummaryTask(TaskSummaryDetailActivity.this);
				// Two requests go to the same address: the first asks only for a user error, and
				// the summary is requested only when that returns null. Any user error gives a
				// null result.
				JYYP_UserError_S userError_S = feedGetTaskSummaryTask.getuserError_S("http://www.edu-cloud.example/client/app/feed/tasksummary/get", feedInfo, userId);
				if(userError_S==null){
					JYYP_FeedGetTaskSummary_S feedGetTaskSummary_S = feedGetTaskSummaryTask.getFeedGetTaskSummary_S("http://www.edu-cloud.example/client/app/feed/tasksummary/get", feedInfo,userId);
					return feedGetTaskSummary_S;
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(JYYP_FeedGetTaskSummary_S feedGetTaskSummary_S) {
				super.onPostExecute(feedGetTaskSummary_S);
				if (feedGetTaskSummary_S != null) {
					TaskInfo taskInfo = feedGetTaskSummary_S.getTaskInfo();
					// The grade comes from the student's submit info, the same object that
					// supplies the response list below.
					allscore = feedGetTaskSummary_S.getStudent().getUserSubmitInfo().getAllscore();
					score = feedGetTaskSummary_S.getStudent().getUserSubmitInfo().getScore();
					
					initHeaderView(taskInfo,score,allscore);
					
					// The student button is decided only here, after the grade is known, unlike
					// the teacher button set in onCreate.
					if("STUDENT".equals(identity_type)&&score==0&&allscore==0){
						tvTitleBtnRight.setVisibility(View.VISIBLE);
						tvTitleBtnRight.setText("提交");
						tvTitleBtnRight.setOnClickListener(TaskSummaryDetailActivity.this);
					}
					
					// A new list on each load, given to the new adapter at once, so updateData
					// always refills the list the current adapter holds.
					taskResponseList = new ArrayList<TaskResponse>();
					for (TaskResponse taskResponse : feedGetTaskSummary_S.getStudent().getUserSubmitInfo().getTaskResponseListList()) {
						taskResponseList.add(taskResponse);
					}
					
					taskDetailAdapter = new TaskDetailAdapter(TaskSummaryDetailActivity.this,taskResponseList,name_student,feedInfo);
					mListView.setAdapter(taskDetailAdapter);
					
					// Ends the pull-to-refresh animation and stamps the refresh time "刚刚".
					onLoad();
				}else{
					// On failure only the refresh indicator is stopped; after a refresh the old
					// header was already removed, so the list has no header until a later load
					// succeeds.
					Toast.makeText(TaskSummaryDetailActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
					mListView.stopRefresh();
				}
				// The loading overlay is hidden whether the load worked or not.
				layout_loading.setVisibility(View.GONE);
			};
			
		}.execute();
	}
	
	/**
	 * Repeats the same two requests but only replaces the response rows; the header and the score
	 * label are left as they are. It needs taskResponseList and taskDetailAdapter from an earlier
	 * successful initData.
	 */
	private void updateData() {
		new AsyncTask<Void, Void, JYYP_FeedGetTaskSummary_S>(){
			@Override
			protected JYYP_FeedGetTaskSummary_S doInBackground(Void... params) {
				FeedGetTaskSummaryTask feedGetTaskSummaryTask = new FeedGetTaskSummaryTask(TaskSummaryDetailActivity.this);
				JYYP_UserError_S userError_S = feedGetTaskSummaryTask.getuserError_S("http://www.edu-cloud.example/client/app/feed/tasksummary/get", feedInfo, userId);
				if(userError_S==null){
					JYYP_FeedGetTaskSummary_S feedGetTaskSummary_S = feedGetTaskSummaryTask.getFeedGetTaskSummary_S("http://www.edu-cloud.example/client/app/feed/tasksummary/get", feedInfo,userId);
					return feedGetTaskSummary_S;
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(JYYP_FeedGetTaskSummary_S feedGetTaskSummary_S) {
				super.onPostExecute(feedGetTaskSummary_S);
				// A failed reload changes nothing and shows no message.
				if (feedGetTaskSummary_S == null) {
					return;
				}
				
				taskResponseList.clear();
				for (TaskResponse taskResponse : feedGetTaskSummary_S.getStudent().getUserSubmitInfo().getTaskResponseListList()) {
					taskResponseList.add(taskResponse);
				}
				taskDetailAdapter.notifyDataSetChanged();
			};
			
		}.execute();
	}
	
	/**
	 * Inner class so its rows can open popups that use the activity's notifyHandler and
	 * titlePopup.
	 */
	public class TaskDetailAdapter extends BaseAdapter{

		private Context context;
		private List<TaskResponse> list;
		private LayoutInflater inflater;
		private String name;
		private FeedInfo feedInfo;
		
		public TaskDetailAdapter(Context context,List<TaskResponse> list,String name,FeedInfo feedInfo){
			this.context = context;
			this.list = list;
			this.name = name;
			this.feedInfo = feedInfo;
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, since responses are shown in list order.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are inflated once and reused through the ViewHolder tag; every field is set
			// below on each call so recycled rows don't keep old data.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_lv_tasksummarydetail,null);
				viewHolder.tv_version = (TextView) convertView.findViewById(R.id.tv_version);
				viewHolder.tv_createtime = (TextView) convertView.findViewById(R.id.tv_createtime);
				viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				viewHolder.lv_attachment = (NoScrollListview) convertView.findViewById(R.id.lv_attachment);
				viewHolder.lv_reply = (NoScrollListview) convertView.findViewById(R.id.lv_reply);
				viewHolder.gv_pic = (NoScrollLGridView) convertView.findViewById(R.id.gv_pic);
				viewHolder.ib_discussion = (ImageButton) convertView.findViewById(R.id.ib_discussion);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			int version = list.get(position).getVersion();
			// The version number shows as, for example, "第2版" for version 2.
			viewHolder.tv_version.setText("第"+version+"版");
			
			long submitDate = list.get(position).getSubmitDate();
			viewHolder.tv_createtime.setText(TimeUtils.getFormatTime(submitDate));
			
			String content = list.get(position).getContent();
			viewHolder.tv_content.setText(content);
			
			final List<JYYP_Attachment> attachmentList = list.get(position).getAttachmentListList();
			final List<JYYP_Attachment> picAttachMentList = new ArrayList<JYYP_Attachment>();
			List<JYYP_Attachment> otherAttachMentList = new ArrayList<JYYP_Attachment>();
			// Same split as the header: pictures to the grid, everything else to the attachment
			// list, with a new pair of adapters on every getView.
			for (JYYP_Attachment attachment : attachmentList) {
				JYYP_ResourceType type = attachment.getType();
				switch (type) {
				case Type_pic:
					picAttachMentList.add(attachment);
					break;
				default:
					otherAttachMentList.add(attachment);
					break;
				}
			}
			//图片附件
			PicAttachMentAdapter picAttachMentAdapter = new PicAttachMentAdapter(TaskSummaryDetailActivity.this, picAttachMentList);
			viewHolder.gv_pic.setAdapter(picAttachMentAdapter );
			viewHolder.gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					ImageBrowerUtil.imageBrower(TaskSummaryDetailActivity.this, position, picAttachMentList);
				}
			});
			//其他附件
			AttachMentAdapter attachMentAdapter = new AttachMentAdapter(TaskSummaryDetailActivity.this, otherAttachMentList);
			viewHolder.lv_attachment.setAdapter(attachMentAdapter );
			
			final List<JYYP_Reply> replyList = list.get(position).getReplyListList();
			//评论
			if(replyList==null||replyList.size()==0){
				viewHolder.lv_reply.setVisibility(View.GONE);
			}else{
				viewHolder.lv_reply.setVisibility(View.VISIBLE);
			}
			ReplyAdapter replyAdapter = new ReplyAdapter(context, replyList);
			viewHolder.lv_reply.setAdapter(replyAdapter);
			viewHolder.lv_reply.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View tview, int px,
						long id) {
					JYYP_Reply reply = replyList.get(px);
					// px is the tapped reply's index, while position is the row; the popup gets
					// the reply plus that row's response id and version, and notifyHandler so it
					// can trigger a reload.
					new CommentPopup(TaskSummaryDetailActivity.this, feedInfo, reply, list.get(position).getTaskResponseId(), list.get(position).getVersion(),notifyHandler).showAtLocation(tview, Gravity.BOTTOM, 0, 0);
				}
			});
			
			//弹出回复评论的popup
			viewHolder.ib_discussion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new TitlePopup is built on every tap and replaces the field before it is
					// shown.
					initTitlePopup(feedInfo,list.get(position).getTaskResponseId(),list.get(position).getVersion());
					titlePopup.setAnimationStyle(com.brivelin.jyycauthorize.R.style.cricleBottomAnimation);
					titlePopup.show(v);
				}
			});
			
			return convertView;
		}
		
		class ViewHolder{
			TextView tv_version;
			TextView tv_createtime;
			TextView tv_content;
			NoScrollListview lv_attachment;
			NoScrollListview lv_reply;
			NoScrollLGridView gv_pic;
			ImageButton ib_discussion;
		}
	}

	/**
	 * Builds a popup with the single action "评论"; choosing it opens a CommentPopup for the given
	 * response and version at the bottom of taskdetail_layout, passing notifyHandler.
	 */
	private void initTitlePopup(final FeedInfo feedInfo,final long taskResponseId,final int version) {
		titlePopup = new TitlePopup(this, Dip2pxUtil.dip2px(this, 80), Dip2pxUtil.dip2px(this, 40));
		titlePopup.addAction(new ActionItem(this, "评论", R.drawable.circle_comment));
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

			@Override
			public void onItemClick(ActionItem item, int position) {
				CommentPopup commentPopup = new CommentPopup(TaskSummaryDetailActivity.this,feedInfo,taskResponseId,version,notifyHandler);
				commentPopup.showAtLocation((View) findViewById(R.id.taskdetail_layout),Gravity.BOTTOM, 0, 0);
			}
		});
	}
	
	@Override
	public void onRefresh() {
		// The header must go before initData, because a successful load always adds a newly
		// inflated header.
		mListView.removeHeaderView(view);
		initData();
	}

	@Override
	public void onLoadMore() {
		
	}
	
	/**
	 * Called only after a successful initData; the failure path stops just the refresh.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end are paired in onResume and onPause under the same page name, along
		// with the session calls.
		MobclickAgent.onPageStart("TaskSummaryDetailActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TaskSummaryDetailActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvTitleBtnRight:
			// Same test that showed the submit button in initData, checked again against the grade
			// from the last load.
			if("STUDENT".equals(identity_type)&&score==0&&allscore==0){
				Intent intent = new Intent(this,TaskSubmitActivity.class);
				intent.putExtra("userId", userId);
				intent.putExtra("feedInfo", feedInfo);
				intent.putExtra("name", name_student);
				intent.putExtra("groupId", groupId);
				intent.putExtra("avatarUrl", avatarUrl_student);
				// TASKSUBMIT brings the result back to onActivityResult, which schedules the
				// reload.
				startActivityForResult(intent, TASKSUBMIT);
			}
			// Only a teacher grades, for the same statuses that show the 评分 button in onCreate.
			if ("TEACHER".equals(identity_type)&&(taskStatus==1||taskStatus==2||taskStatus==4)) {
				WritePBUtil writePBUtil = new WritePBUtil(this);
				// The feed id for scoring is rebuilt from the stored FeedInfo's id, type and
				// original uid.
				JYYP_FeedId feedId = writePBUtil.writeFeedId(feedInfo.getFeedId(), feedInfo.getFeedType(), feedInfo.getOriginalUid());
				
				// The score popup gets notifyHandler, whose NOTIFY_SCORE branch updates the
				// header's score label.
				ScorePupop scorePupop = new ScorePupop(this,feedId,userId,notifyHandler);
				scorePupop.showAtLocation((View) findViewById(R.id.taskdetail_layout),Gravity.BOTTOM, 0, 0);
			}
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TASKSUBMIT:
			if(resultCode==Activity.RESULT_OK){
				// Only an OK result from the submit screen schedules a NOTIFY_DATA, delivered 1000
				// ms later, which runs updateData and reloads the response rows.
				Message message = Message.obtain();
				message.what = NOTIFY_DATA;
				notifyHandler.sendMessageDelayed(message, 1000);
			}
			break;
		default:
			break;
		}
	}
	
	private void toast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
}
