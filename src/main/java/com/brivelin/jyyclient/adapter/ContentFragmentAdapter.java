/*
 * Binds a list of feed posts (text, notice, task and vote) to rows of an XListView, one layout per
 * post kind. getView decodes each FeedInfo's stored protobuf bytes into common and kind-specific
 * messages, fills the type-specific widgets first and then the common ones: attachments, replies,
 * sender, action text, receivers and time. setBtn_huizhi handles notice rows through the shared
 * viewHolder field, so it relies on being called from getView while that row is being bound.
 * Scroll callbacks start avatar downloads when the list comes to rest and cancel them while it
 * moves. A successful notice response writes the new data to the local store and sends NOTIFY_DATA
 * to the owner's handler.
 */
package com.brivelin.jyyclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;
import cc.brivelin.tech.edmodo.dao.bean.FeedInfo;
import cc.brivelin.tech.edmodo.dao.bean.UserInfo;
import cc.brivelin.tech.edmodo.dao.impl.FeedInfoDaoImpl;
import cc.brivelin.tech.edmodo.dao.impl.UserInfoDaoImpl;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.task.FeedSetNoticeResponseTask;
import com.brivelin.jyyclient.ui.NoticeResponseActivity;
import com.brivelin.jyyclient.ui.TaskSubmitActivity;
import com.brivelin.jyyclient.ui.TaskSummaryDetailActivity;
import com.brivelin.jyyclient.ui.TaskSummaryGroupListActivty;
import com.brivelin.jyyclient.ui.UserInfoActivity;
import com.brivelin.jyyclient.ui.custom.ActionItem;
import com.brivelin.jyyclient.ui.custom.CircularImage;
import com.brivelin.jyyclient.ui.custom.CommentPopup;
import com.brivelin.jyyclient.ui.custom.NoScrollLGridView;
import com.brivelin.jyyclient.ui.custom.NoScrollListview;
import com.brivelin.jyyclient.ui.custom.TitlePopup;
import com.brivelin.jyyclient.ui.custom.XListView;
import com.brivelin.jyyclient.util.Dip2pxUtil;
import com.brivelin.jyyclient.util.ImageBrowerUtil;
import com.brivelin.jyyclient.util.ImageDownLoader;
import com.brivelin.jyyclient.util.TimeUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页动态适配器
 */
public class ContentFragmentAdapter extends BaseAdapter implements
		OnScrollListener {

	/**
	 * Four row layouts, one per feed type; getItemViewType must stay within 0 to 3 so the ListView
	 * recycles each row into a view inflated from its own layout.
	 */
	private final int TYPE_COUNT = 4;
	/** 评论弹窗显示时使用的父view */
	private View view;
	/** 上下文 */
	private Context context;
	/** 当前页 */
	private int currentPage;
	/** 数据源 */
	private List<FeedInfo> list;

	/**
	 * Holder of the row being bound right now; getView assigns it and setBtn_huizhi reads it.
	 */
	private ViewHolder viewHolder;

	/** 标题弹出菜单 */
	private TitlePopup titlePopup;

	/** 评论PopupWindow */
	CommentPopup commentPopup;

	/** 当前发送人的头像地址 */
	private String avatarUrl;

	/**
	 * Written to when a notice response succeeds, so the stored dynamic data matches the server's
	 * reply.
	 */
	private FeedInfoDaoImpl<FeedInfo> feedDao;

	/**
	 * findFirst is read on each task button click, and its record is used as the current user's
	 * name, id, avatar and identity.
	 */
	private UserInfoDaoImpl<UserInfo> userDao;

	/**
	 * Held across getView calls. A task row overwrites them when past its deadline, or before the
	 * deadline when live status data is present.
	 */
	private String btnViewTitle, btnSubmitTitle;

	/** 列表控件 */
	private XListView mListView;

	/**
	 * Lets onScroll start the avatar load once, on the first call that reports at least one
	 * visible row.
	 */
	private boolean isFirstEnter = true;
	private ImageDownLoader mImageDownLoader;
	/**
	 * Last range reported by onScroll, reused by onScrollStateChanged when scrolling stops.
	 */
	private int mFirstVisibleItem, mVisibleItemCount;

	/** 刷新数据的消息 */
	private static final int NOTIFY_DATA = 100;

	/**
	 * The list is kept by reference, so rows reflect whatever the owner puts in it. The handler is
	 * passed on to vote adapters and comment popups, and it receives NOTIFY_DATA after a notice
	 * response.
	 */
	public ContentFragmentAdapter(Context context, List<FeedInfo> list,
			View view, int currentPage, Handler handler, XListView mListView) {
		this.context = context;
		this.list = list;
		this.view = view;
		this.currentPage = currentPage;
		this.handler = handler;
		this.mListView = mListView;
		mImageDownLoader = new ImageDownLoader(context);
		feedDao = new FeedInfoDaoImpl<FeedInfo>(context);
		userDao = new UserInfoDaoImpl<UserInfo>(context);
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
		// The id is just the position, so it changes when items shift in the list.
		return position;
	}

	private Handler handler;

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Feed types 1 text, 2 notice, 3 task and 4 vote become view types 0 to 3; feed type 3,
		// for example, gives view type 2 and the task layout.
		return list.get(position).getFeedType() - 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Cleared so that the holder used below is either newly made or taken from the recycled
		// view's tag.
		viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Each case looks up only its own layout's extra widgets, and the other type-specific
			// holder fields stay null. This works because a recycled view is handed back only for
			// the same view type.
			switch (getItemViewType(position)) {
			case 0:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_feed_homefrag_text, null);
				break;
			case 1:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_feed_homefrag_notice, null);
				viewHolder.btn_huizhi_showresponse = (Button) convertView
						.findViewById(R.id.btn_huizhi_showresponse);
				viewHolder.btn_huizhi_complete = (Button) convertView
						.findViewById(R.id.btn_huizhi_complete);
				viewHolder.btn_huizhi_viewlist = (Button) convertView
						.findViewById(R.id.btn_huizhi_viewlist);
				break;
			case 2:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_feed_homefrag_task, null);
				viewHolder.btn_viewtask = (Button) convertView
						.findViewById(R.id.btn_viewtask);
				viewHolder.btn_submittask = (Button) convertView
						.findViewById(R.id.btn_submittask);
				viewHolder.tv_taskdescription = (TextView) convertView
						.findViewById(R.id.tv_taskdescription);
				viewHolder.tv_deadline = (TextView) convertView
						.findViewById(R.id.tv_deadline);
				break;
			case 3:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_feed_homefrag_vote, null);
				viewHolder.lv_vote = (NoScrollListview) convertView
						.findViewById(R.id.lv_vote);
				break;
			}

			// Widgets present in all four layouts, looked up for every type.
			viewHolder.rl_touxiang = (RelativeLayout) convertView
					.findViewById(R.id.rl_touxiang);
			viewHolder.cover_user_photo = (CircularImage) convertView
					.findViewById(R.id.cover_user_photo);
			viewHolder.tv_username = (TextView) convertView
					.findViewById(R.id.tv_username);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.tv_action = (TextView) convertView
					.findViewById(R.id.tv_action);

			viewHolder.tv_sendto = (TextView) convertView
					.findViewById(R.id.tv_sendto);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.lv_reply = (NoScrollListview) convertView
					.findViewById(R.id.lv_reply);
			viewHolder.gv_pic = (NoScrollLGridView) convertView
					.findViewById(R.id.gv_pic);
			viewHolder.ib_discussion = (ImageButton) convertView
					.findViewById(R.id.ib_discussion);
			viewHolder.lv_attachment = (NoScrollListview) convertView
					.findViewById(R.id.lv_attachment);

			// The holder rides on the view, so a recycled view skips every findViewById call.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// An IOException from any parseFrom ends the binding here, prints the stack trace and
		// returns the row with only the fields set before the failure.
		try {
			/** FeedInfo的静态数据 */
			byte[] staticDataBytes = list.get(position).getStaticData();
			EdmodoProtocol.JYYP_FeedGet_S.Info.StaticData staticData = null;
			// With no bytes, staticData stays null.
			if (staticDataBytes != null) {
				ByteArrayInputStream bis = new ByteArrayInputStream(
						staticDataBytes, 0, staticDataBytes.length);
				staticData = EdmodoProtocol.JYYP_FeedGet_S.Info.StaticData
						.parseFrom(bis);
			}

			/** FeedInfo的动态数据 */
			byte[] dynamicDataBytes = list.get(position).getDynamicData();
			EdmodoProtocol.JYYP_FeedGet_S.Info.DynamicData dynamicData = null;
			if (dynamicDataBytes != null) {
				ByteArrayInputStream bis = new ByteArrayInputStream(
						dynamicDataBytes, 0, dynamicDataBytes.length);
				dynamicData = EdmodoProtocol.JYYP_FeedGet_S.Info.DynamicData
						.parseFrom(bis);
			}

			byte[] detail_staticDataBytes = list.get(position)
					.getDetail_staticData();
			byte[] detail_dynamicDataBytes = list.get(position)
					.getDetail_dynamicData();

			// These streams stay null when the feed has no detail bytes; each kind's case below
			// parses them into its own message type.
			ByteArrayInputStream bis_staticData = null;
			ByteArrayInputStream bis_dynamicData = null;

			if (detail_staticDataBytes != null) {
				bis_staticData = new ByteArrayInputStream(
						detail_staticDataBytes, 0,
						detail_staticDataBytes.length);
			}

			if (detail_dynamicDataBytes != null) {
				bis_dynamicData = new ByteArrayInputStream(
						detail_dynamicDataBytes, 0,
						detail_dynamicDataBytes.length);
			}

			// Type-specific part, chosen by the raw feed type from 1 to 4.
			switch (list.get(position).getFeedType()) {
			case 1:
				/** 文本类型 */
				/** 文本类型的静态数据 */
				EdmodoProtocol.JYYP_FeedGet_S.Info.Text.StaticData
						.parseFrom(bis_staticData);
				/** 文本类型的动态数据 */
				EdmodoProtocol.JYYP_FeedGet_S.Info.Text.DynamicData
						.parseFrom(bis_dynamicData);

				break;
			case 2:
				/** 通知类型 */
				/** 通知类型的静态数据 */
				EdmodoProtocol.JYYP_FeedGet_S.Info.Notice.StaticData staticData_notice = EdmodoProtocol.JYYP_FeedGet_S.Info.Notice.StaticData
						.parseFrom(bis_staticData);
				/** 是否需要回执 */
				staticData_notice.getNeedResponse();
				/** 接受的数量 */
				staticData_notice.getReceiveNum();

				/** 通知类型的动态数据 */
				EdmodoProtocol.JYYP_FeedGet_S.Info.Notice.DynamicData dynamicData_notice = EdmodoProtocol.JYYP_FeedGet_S.Info.Notice.DynamicData
						.parseFrom(bis_dynamicData);

				// Passes the common messages along with the notice ones, because the view-list
				// button forwards the common messages to NoticeResponseActivity.
				setBtn_huizhi(position, staticData, dynamicData,
						dynamicData_notice, staticData_notice);

				break;
			case 3:
				/** 作业类型 */
				/** 作业类型的静态数据 */
				EdmodoProtocol.JYYP_FeedGet_S.Info.Task.StaticData staticData_task = EdmodoProtocol.JYYP_FeedGet_S.Info.Task.StaticData
						.parseFrom(bis_staticData);
				/** 作业的描述信息 */
				String descr = staticData_task.getDescr();
				viewHolder.tv_taskdescription.setText(descr);
				/** 作业的截止时间 */
				long deadLine = staticData_task.getDeadLine();
				// The deadline in milliseconds is formatted for display and compared below with
				// the current time.
				String formatTime = TimeUtils.getFormatTime(deadLine);
				viewHolder.tv_deadline.setText("截止时间:" + formatTime);

				/** 作业类型的动态数据 */
				EdmodoProtocol.JYYP_FeedGet_S.Info.Task.DynamicData dynamicData_task = EdmodoProtocol.JYYP_FeedGet_S.Info.Task.DynamicData
						.parseFrom(bis_dynamicData);

				/** 作业的状态数据 在截止时间前 */
				EdmodoProtocol.JYYP_FeedGet_S.Info.Task.DynamicData.StatusData liveStatusData = dynamicData_task
						.getLiveStatusData();
				/** 作业的状态数据 在截止时间后 */
				EdmodoProtocol.JYYP_FeedGet_S.Info.Task.DynamicData.StatusData deadStatusData = dynamicData_task
						.getDeadStatusData();

				// The comparison is strict, so a deadline equal to the current time still counts
				// as before the deadline and uses the live status.
				long currentTime = System.currentTimeMillis();

				if (currentTime > deadLine) {
					/** 在截止时间后 */
					/** 使用截止后的按钮标题 */
					btnViewTitle = deadStatusData.getBtnViewTitle();
					btnSubmitTitle = deadStatusData.getBtnSubmitTitle();
				} else if (liveStatusData != null) {
					/** 在截止时间前 */
					/** 使用截止前的按钮标题 */
					btnViewTitle = liveStatusData.getBtnViewTitle();
					btnSubmitTitle = liveStatusData.getBtnSubmitTitle();
				}

				// A null or empty title hides the button, so the server can remove either action
				// by sending no title.
				if (btnViewTitle != null && !"".equals(btnViewTitle)) {
					viewHolder.btn_viewtask.setVisibility(View.VISIBLE);
					viewHolder.btn_viewtask.setText(btnViewTitle);
				} else {
					viewHolder.btn_viewtask.setVisibility(View.GONE);
				}

				if (btnSubmitTitle != null && !"".equals(btnSubmitTitle)) {
					viewHolder.btn_submittask.setVisibility(View.VISIBLE);
					viewHolder.btn_submittask.setText(btnSubmitTitle);

					// The submit button turns red after the deadline and blue before it, using the
					// same comparison as the title choice.
					if (currentTime > deadLine) {
						viewHolder.btn_submittask
								.setBackgroundDrawable(context.getResources()
										.getDrawable(R.drawable.selector_btn_red));
					} else {
						viewHolder.btn_submittask
								.setBackgroundDrawable(context.getResources()
										.getDrawable(R.drawable.selector_btn_blue));
					}

				} else {
					viewHolder.btn_submittask.setVisibility(View.GONE);

				}

				viewHolder.btn_submittask
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// 查找当前用户的信息
								Intent intent = new Intent(context,
										TaskSubmitActivity.class);
								// The user record is read at click time. The avatar address gets a
								// "/0" suffix, while the row's own avatar uses "/1".
								UserInfo userInfo = userDao.findFirst();
								long userID = userInfo.getUserID();
								String avatarUrl = userInfo.getAvatar_url()
										+ "/0";
								String userName = userInfo.getUserName();
								intent.putExtra("feedInfo", (Serializable) list
										.get(position));
								intent.putExtra("name", userName);
								intent.putExtra("userId", userID);

								intent.putExtra("avatarUrl", avatarUrl);
								intent.putExtra("groupId", list.get(position)
										.getGroupId());
								context.startActivity(intent);
							}
						});

				viewHolder.btn_viewtask.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 查找当前用户的信息
						UserInfo userInfo = userDao.findFirst();
						long userID = userInfo.getUserID();
						String avatarUrl = userInfo.getAvatar_url() + "/0";
						String userName = userInfo.getUserName();

						String identity_type = userInfo.getIdentity_type();
						// Only the identity "STUDENT" opens the personal result page; every other
						// identity gets the per-class summary list, which is sent just the feed
						// and group id.
						if ("STUDENT".equals(identity_type)) {
							/** 是学生 进入作业结果详情页面 */
							Intent intent = new Intent(context,
									TaskSummaryDetailActivity.class);
							intent.putExtra("feedInfo", (Serializable) list
									.get(position));
							intent.putExtra("name", userName);
							intent.putExtra("userId", userID);

							intent.putExtra("avatarUrl", avatarUrl);
							intent.putExtra("groupId", list.get(position)
									.getGroupId());
							context.startActivity(intent);
						} else {
							/** 不是学生 进入作业结果提交班级列表 */
							Intent intent = new Intent(context,
									TaskSummaryGroupListActivty.class);
							intent.putExtra("feedInfo", (Serializable) list
									.get(position));
							intent.putExtra("groupId", list.get(position)
									.getGroupId());
							context.startActivity(intent);
						}

					}
				});

				break;
			case 4:
				/** 投票类型 */
				/** 投票类型的静态数据 */
				EdmodoProtocol.JYYP_FeedGet_S.Info.Vote.StaticData staticData_vote = EdmodoProtocol.JYYP_FeedGet_S.Info.Vote.StaticData
						.parseFrom(bis_staticData);
				/** 投票的类型 */
				staticData_vote.getVoteType();

				List<EdmodoProtocol.JYYP_FeedGet_S.Info.Vote.StaticData.SelectionData> selectionDataList = staticData_vote
						.getSelectionDataList();

				/** 投票类型的动态数据 */
				EdmodoProtocol.JYYP_FeedGet_S.Info.Vote.DynamicData dynamicData_vote = EdmodoProtocol.JYYP_FeedGet_S.Info.Vote.DynamicData
						.parseFrom(bis_dynamicData);
				/** 状态数据。显示内容，决定按钮的标题等。枚举类型。 */
				EdmodoProtocol.JYYP_FeedGet_S.Info.Vote.Status status = dynamicData_vote
						.getStatus();

				// BTN_VOTE binds a voting adapter that gets the handler; BTN_VIEW binds a results
				// adapter built from the dynamic data. Other status values set no adapter here.
				switch (status) {
				case BTN_VOTE:
					/** 显示投票 */
					/** 设置投票adapter */
					VoteAdapter voteAdapter = new VoteAdapter(context,
							selectionDataList, list.get(position), handler);
					viewHolder.lv_vote.setAdapter(voteAdapter);
					break;
				case BTN_VIEW:
					/** 显示查看投票 */
					/** 设置 查看投票结果adapter */
					ViewVoteAdapter viewVoteAdapter = new ViewVoteAdapter(
							context, selectionDataList, dynamicData_vote);
					viewHolder.lv_vote.setAdapter(viewVoteAdapter);
					break;
				}

				break;
			}
			/***************************************************************************/
			List<EdmodoProtocol.JYYP_Attachment> attachmentList = staticData
					.getAttachmentListList();
			/** 图片附件 */
			List<EdmodoProtocol.JYYP_Attachment> picAttachMentList = new ArrayList<EdmodoProtocol.JYYP_Attachment>();
			/** 其他附件 */
			List<EdmodoProtocol.JYYP_Attachment> otherAttachMentList = new ArrayList<EdmodoProtocol.JYYP_Attachment>();

			// Attachments of type Type_pic go to the picture grid, and every other resource type
			// goes to the attachment list.
			for (EdmodoProtocol.JYYP_Attachment jyyp_Attachment : attachmentList) {
				EdmodoProtocol.JYYP_ResourceType type = jyyp_Attachment.getType();
				switch (type) {
				case Type_pic:
					picAttachMentList.add(jyyp_Attachment);
					break;
				default:
					otherAttachMentList.add(jyyp_Attachment);
					break;
				}
			}

			/** 显示图片 */
			viewHolder.gv_pic.setAdapter(new PicAttachMentAdapter(context,
					picAttachMentList));
			viewHolder.gv_pic.setOnItemClickListener(new OnItemClickListener() {

				// Here position is the tapped picture's index in the grid, not the row's position,
				// so the image browser opens at that picture within picAttachMentList.
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ImageBrowerUtil.imageBrower(context, position,
							picAttachMentList);
				}
			});

			/** 其他附件 */
			viewHolder.lv_attachment.setAdapter(new AttachMentAdapter(context,
					otherAttachMentList));

			/**************************************************************************/
			/** 回复的数据列表 */
			List<EdmodoProtocol.JYYP_Reply> replyList = dynamicData.getReplyListList();
			// An empty reply list hides the list view, but an adapter is still set, so a recycled
			// row never shows the previous row's replies.
			if (replyList == null || replyList.size() == 0) {
				viewHolder.lv_reply.setVisibility(View.GONE);
			} else {
				viewHolder.lv_reply.setVisibility(View.VISIBLE);
			}
			final ReplyAdapter replyAdapter = new ReplyAdapter(context,
					replyList);
			viewHolder.lv_reply.setAdapter(replyAdapter);
			viewHolder.lv_reply.setOnItemClickListener(new OnItemClickListener() {

				// p is the tapped reply's index, so the popup is built to answer that reply rather
				// than the feed itself.
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int p,
						long id) {

					FeedInfo feedInfo = list.get(position);
					final CommentPopup commentPopup = new CommentPopup(context,
							feedInfo, replyList.get(p), currentPage, handler);
					commentPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
					commentPopup.setOnDismissListener(new OnDismissListener() {

						@Override
						public void onDismiss() {
							InputMethodManager imm = (InputMethodManager) context
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							// With these flags the keyboard is hidden only when it was shown
							// implicitly, unlike the title-popup path, which passes 0.
							imm.hideSoftInputFromWindow(commentPopup
									.getReplyEditText().getWindowToken(),
									InputMethodManager.HIDE_IMPLICIT_ONLY
											| InputMethodManager.HIDE_NOT_ALWAYS);
						}
					});

				}
			});

			/** 点击弹出评论 */
			viewHolder.ib_discussion.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					final FeedInfo feedInfo = list.get(position);

					// The menu is shown next to the tapped button v, but the comment popup it
					// opens is anchored to the parent view given at construction.
					initTitlePopup(feedInfo, view);

					titlePopup.setAnimationStyle(com.brivelin.jyycauthorize.R.style.cricleBottomAnimation);
					titlePopup.show(v);

				}
			});

			/**************************************************************************************************/

			/** 当前的发送人信息 */
			EdmodoProtocol.JYYP_UserInfoShort sender = staticData.getSender();

			/** 发送人的姓名 */
			String name = sender.getName();
			viewHolder.tv_username.setText(name);

			/** 找到发送人的URL */
			avatarUrl = sender.getAvatarUrl() + "/1";
			// showImage reads each row's own address from its avatar view
			viewHolder.cover_user_photo.setTag(avatarUrl);

			Log.i("contentfragmentadapter", avatarUrl);
			// Continuing the example, cutting at the last slash gives ".../u/42". The cache lookup
			// below then uses the text after the next slash, "42", as its key.
			String avatarUrl_new = avatarUrl.substring(0,
					avatarUrl.lastIndexOf("/"));

			Bitmap bitmap = mImageDownLoader.showCacheBitmap(avatarUrl_new
					.substring(avatarUrl_new.lastIndexOf("/") + 1));
			if (bitmap != null) {
				viewHolder.cover_user_photo.setImageBitmap(bitmap);
			} else {
				/** 下载完成时设置到本行的头像控件上 */
				final CircularImage coverUserPhoto = viewHolder.cover_user_photo;
				Bitmap bitmap_download = mImageDownLoader.downloadImage(
						avatarUrl, new ImageDownLoader.onImageLoaderListener() {

							@Override
							public void onImageLoader(Bitmap bitmap, String url) {
								if (coverUserPhoto != null
										&& bitmap != null) {
									coverUserPhoto
											.setImageBitmap(bitmap);
								}
							}
						});

				// A bitmap returned right away is shown at once. Otherwise the touxiang
				// placeholder stays until the listener sets the downloaded image.
				if (bitmap_download != null) {
					viewHolder.cover_user_photo.setImageBitmap(bitmap_download);
				} else {
					viewHolder.cover_user_photo
							.setImageDrawable(context.getResources()
									.getDrawable(R.drawable.touxiang));
				}
			}

			viewHolder.cover_user_photo
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent_userInfoGetOther = new Intent(
									context, UserInfoActivity.class);

							/** 根据user_id查看信息 */
							intent_userInfoGetOther.putExtra("viewUserId", list
									.get(position).getSender());
							intent_userInfoGetOther.putExtra("senderType", list
									.get(position).getSenderType());
							context.startActivity(intent_userInfoGetOther);
						}
					});

			/** 展示内容 */
			String content = staticData.getContent();
			viewHolder.tv_content.setText(content);

			String originalUserName = null;
			/** 原始用户 */
			EdmodoProtocol.JYYP_UserInfoShort originalUser = staticData.getOriginalUser();

			if (originalUser != null) {
				originalUserName = originalUser.getName();
			}
			// Action text per feed type, with the original user's name appended after "给" when it
			// is present. For example, a notice whose original user is named X shows "发送了一个通知给X";
			// a null or empty name adds nothing.
			switch (list.get(position).getFeedType()) {
			case 1:
				/** 文本类型 */
				viewHolder.tv_action.setText("发送了一个文本"
						+ ((originalUserName == null || "".equals(originalUserName)) ? ""
								: ("给" + originalUserName)));
				break;
			case 2:
				/** 通知类型 */
				viewHolder.tv_action.setText("发送了一个通知"
						+ ((originalUserName == null || "".equals(originalUserName)) ? ""
								: ("给" + originalUserName)));
				break;
			case 3:
				/** 作业类型 */
				viewHolder.tv_action.setText("发布了一个作业"
						+ ((originalUserName == null || "".equals(originalUserName)) ? ""
								: ("给" + originalUserName)));
				break;
			case 4:
				/** 投票类型 */
				viewHolder.tv_action.setText("发起了一个投票"
						+ ((originalUserName == null || "".equals(originalUserName)) ? ""
								: ("给" + originalUserName)));
				break;
			}

			/** 接受者的列表 */
			List<EdmodoProtocol.JYYP_FeedGet_S.Info.Receiver> receiverListList = staticData
					.getReceiverListList();

			// With receivers A and B the buffer holds "发送给:A,B,", and cutting at the last comma
			// gives "发送给:A,B".
			StringBuffer sb = new StringBuffer();
			sb.append("发送给:");

			for (EdmodoProtocol.JYYP_FeedGet_S.Info.Receiver receiverBean : receiverListList) {
				String receverName = receiverBean.getName();
				sb.append(receverName + ",");
			}
			String receverName = sb.toString();

			/** 没有接受者时没有逗号可去 */
			int lastCommaIndex = receverName.lastIndexOf(",");
			String receverNameWithOutLastComma = lastCommaIndex >= 0 ? receverName
					.substring(0, lastCommaIndex) : receverName;

			viewHolder.tv_sendto.setText(receverNameWithOutLastComma);

			// The row time is the FeedInfo send time, not a field of the decoded messages.
			String qunTime = TimeUtils.getFormatTime(list.get(position)
					.getSendTime());
			viewHolder.tv_time.setText(qunTime);

		} catch (IOException e) {
			e.printStackTrace();
		}
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}

	/** 设置点击回执按钮 */
	private void setBtn_huizhi(final int position,
			final EdmodoProtocol.JYYP_FeedGet_S.Info.StaticData staticData,
			final EdmodoProtocol.JYYP_FeedGet_S.Info.DynamicData dynamicData,
			final EdmodoProtocol.JYYP_FeedGet_S.Info.Notice.DynamicData dynamicData_notice,
			final EdmodoProtocol.JYYP_FeedGet_S.Info.Notice.StaticData staticData_notice) {
		/** 根据通知的状态显示对应的回执按钮 */
		EdmodoProtocol.JYYP_FeedGet_S.Info.Notice.Status status = dynamicData_notice.getStatus();
		// For BTN_SHOWRESPONSE, BTN_COMPLETE and BTN_VIEWLIST exactly one of the three notice
		// buttons is visible; BTN_NODISPLAY hides all three. Each case sets every visibility
		// because the row view may be recycled from another notice.
		switch (status) {
		case BTN_SHOWRESPONSE:
			/** 回执 */
			viewHolder.btn_huizhi_showresponse.setVisibility(View.VISIBLE);
			viewHolder.btn_huizhi_complete.setVisibility(View.GONE);
			viewHolder.btn_huizhi_viewlist.setVisibility(View.GONE);

			/** 点击回执，回执成功后更新本地的动态数据 */
			viewHolder.btn_huizhi_showresponse
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The two requests run off the main thread, and onPostExecute shows
							// toasts and updates the list back on the main thread.
							new AsyncTask<Void, Void, EdmodoProtocol.JYYP_FeedSetNoticeResponse_S>() {

								private EdmodoProtocol.JYYP_UserError_S userError_S;

								@Override
								protected EdmodoProtocol.JYYP_FeedSetNoticeResponse_S doInBackground(
										Void... params) {
									FeedSetNoticeResponseTask feedSetNoticeResponseTask = new FeedSetNoticeResponseTask(
											context);
									String FEEDSETNOTICERESPONSE_URL = "http://www.schoolcloud.example/client/app/feed/noticeresponse/set";
									// The error check runs first, and the response request is made
									// only when it returns null; when there is an error,
									// onPostExecute gets null and only shows the error.
									userError_S = feedSetNoticeResponseTask
											.getUserError_S(
													FEEDSETNOTICERESPONSE_URL,
													list.get(position));
									if (userError_S == null) {
										return feedSetNoticeResponseTask
												.getFeedSetNoticeResponse_S(
														FEEDSETNOTICERESPONSE_URL,
														list.get(position));
									} else {
										return null;
									}
								}

								@Override
								protected void onPostExecute(
										EdmodoProtocol.JYYP_FeedSetNoticeResponse_S feedSetNoticeResponse_S) {
									super.onPostExecute(feedSetNoticeResponse_S);
									// Only PASSWD_WRONG, TIME_WRONG and SERVER_ERROR produce a
									// message; any other code is passed over silently.
									if (userError_S != null) {
										/** 请求出错 */
										switch (userError_S.getCode()) {
										case PASSWD_WRONG:
											Toast.makeText(context,
													"密码已被修改", Toast.LENGTH_SHORT)
													.show();
											break;
										case TIME_WRONG:
											Toast.makeText(context,
													"时间错误，客户端和服务器时间不一致导致",
													Toast.LENGTH_SHORT).show();
											break;
										case SERVER_ERROR:
											Toast.makeText(context, "服务器出错",
													Toast.LENGTH_SHORT).show();
											break;
										}
									}
									if (feedSetNoticeResponse_S != null) {
										/** 回执请求的结果 */
										switch (feedSetNoticeResponse_S
												.getResCode()) {
										case SUCCESS:
											/** 回执成功 */
											EdmodoProtocol.JYYP_FeedGet_S.Info info = feedSetNoticeResponse_S
													.getInfo();

											/** 修改本地动态数据库 的动态数据 */
											feedDao.updataDynamicDataByFeedId(
													info, list.get(position)
															.getGroupId());

											/** 发送刷新数据的消息 */
											Message message = Message
													.obtain();
											// The handler's owner is expected to reload the feeds
											// on NOTIFY_DATA (100), so the row comes back showing
											// its new button state.
											message.what = NOTIFY_DATA;
											handler.sendMessage(message);
											Toast.makeText(context, "发送回执成功",
													Toast.LENGTH_SHORT).show();
											break;
										case FAIL:
											Toast.makeText(context, "发送回执失败",
													Toast.LENGTH_SHORT).show();
											break;
										}
									}
								}

							}.execute();
						}
					});
			break;
		case BTN_COMPLETE:
			/** 已回执 */
			viewHolder.btn_huizhi_showresponse.setVisibility(View.GONE);
			viewHolder.btn_huizhi_complete.setVisibility(View.VISIBLE);
			viewHolder.btn_huizhi_viewlist.setVisibility(View.GONE);

			viewHolder.btn_huizhi_complete
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
			break;
		case BTN_NODISPLAY:
			/** 隐藏所有按钮 */
			viewHolder.btn_huizhi_showresponse.setVisibility(View.GONE);
			viewHolder.btn_huizhi_complete.setVisibility(View.GONE);
			viewHolder.btn_huizhi_viewlist.setVisibility(View.GONE);
			break;
		case BTN_VIEWLIST:
			/** 查看回执列表 */
			viewHolder.btn_huizhi_showresponse.setVisibility(View.GONE);
			viewHolder.btn_huizhi_complete.setVisibility(View.GONE);
			viewHolder.btn_huizhi_viewlist.setVisibility(View.VISIBLE);
			/** 已回执的数量 */
			final int responseNum = dynamicData_notice.getReturnNum();
			final int receiveNum = staticData_notice.getReceiveNum();

			viewHolder.btn_huizhi_viewlist.setText("查看回执(" + responseNum + "/"
					+ receiveNum + ")");
			viewHolder.btn_huizhi_viewlist
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent noticeResponseIntent = new Intent(context,
									NoticeResponseActivity.class);
							noticeResponseIntent.putExtra("staticData",
									staticData);
							noticeResponseIntent.putExtra("dynamicData",
									dynamicData);
							noticeResponseIntent.putExtra("responseNum",
									responseNum);
							noticeResponseIntent.putExtra("noResponseNum",
									receiveNum - responseNum);
							noticeResponseIntent.putExtra("sendTime", list
									.get(position).getSendTime());
							noticeResponseIntent.putExtra("feedInfo",
									(Serializable) list.get(position));
							context.startActivity(noticeResponseIntent);
						}
					});
			break;

		}
	}

	/**
	 * 初始化标题自定义属性弹出菜单
	 */
	private void initTitlePopup(FeedInfo feedInfo, View view) {
		// A new menu replaces the field on every call. Its size is 80 by 40 dp, converted to
		// pixels for the current screen.
		titlePopup = new TitlePopup(context,
				Dip2pxUtil.dip2px(context, 80),
				Dip2pxUtil.dip2px(context, 40));
		titlePopup.addAction(new ActionItem(context, "评论",
				R.drawable.circle_comment));

		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				// The field is replaced on every menu tap, and the dismiss listener reads the
				// field, so it acts on the most recent popup.
				commentPopup = new CommentPopup(context, feedInfo, currentPage,
						handler);
				commentPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
				commentPopup.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss() {
						// Hides the soft keyboard when the comment popup closes. It uses the reply
						// box's window token, so it must run before that box is detached.
						InputMethodManager imm = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								commentPopup.getReplyEditText()
										.getWindowToken(),
								0);
					}
				});
			}
		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The range is saved on every scroll so the idle callback can load the rows that ended up
		// visible.
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		// 首次进入且有可见项时加载头像
		if (isFirstEnter && visibleItemCount > 0) {
			showImage(mFirstVisibleItem, mVisibleItemCount);
			isFirstEnter = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Downloads start when the list comes to rest; any other scroll state cancels the tasks in
		// progress, so quick flings do not start a download for every row passed.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// 开始下载
			showImage(mFirstVisibleItem, mVisibleItemCount);
		} else {
			// 停止下载任务
			cancelTask();
		}
	}

	/**
	 * Loads avatars for the rows in the given range, using the address that getView stored in each
	 * avatar view's tag.
	 */
	private void showImage(int firstVisibleItem, int visibleItemCount) {
		for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount - 1; i++) {
			// Rows are tagged with their ViewHolder, so the row is found by its place among the
			// list's children. The header and footer have no avatar and are skipped.
			View row = mListView.getChildAt(i - mListView.getFirstVisiblePosition());
			final CircularImage mCircularImage = row == null ? null : (CircularImage) row
					.findViewById(R.id.cover_user_photo);
			// Rows with no avatar view or no stored address are passed over.
			if (mCircularImage == null || mCircularImage.getTag() == null) {
				continue;
			}
			// The tag is the "/1" address set in getView. A bitmap returned right away is shown
			// directly, and otherwise the placeholder stays until the listener sets the downloaded
			// image.
			Bitmap bitmap = mImageDownLoader.downloadImage((String) mCircularImage.getTag(),
					new ImageDownLoader.onImageLoaderListener() {

						@Override
						public void onImageLoader(Bitmap bitmap, String url) {
							if (mCircularImage != null && bitmap != null) {
								mCircularImage.setImageBitmap(bitmap);
							}
						}
					});
			if (bitmap != null) {
				mCircularImage.setImageBitmap(bitmap);
			} else {
				mCircularImage.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.touxiang));
			}
		}
	}

	/**
	 * Stops the downloader's running tasks; used while the list is scrolling.
	 */
	private void cancelTask() {
		mImageDownLoader.cancelTask();
	}

	/**
	 * Caches one row's widget lookups. The task, vote and notice fields are filled only in holders
	 * made for those layouts and are null in the others.
	 */
	class ViewHolder {

		/** 头像的外层 */
		RelativeLayout rl_touxiang;
		/** 头像 */
		CircularImage cover_user_photo;
		/** 发送人的名字 */
		TextView tv_username;
		/** 内容 */
		TextView tv_content;
		/** 执行了什么动作 */
		TextView tv_action;

		/** 发送给谁 */
		TextView tv_sendto;
		/** 发送时间 */
		TextView tv_time;
		/** 回复的数据列表 */
		NoScrollListview lv_reply;
		/** 图片附件 */
		NoScrollLGridView gv_pic;
		/** 点击评论 */
		ImageButton ib_discussion;
		/** 其他附件 */
		NoScrollListview lv_attachment;

		/** 任务 查看任务 提交任务 */
		Button btn_viewtask;
		Button btn_submittask;
		/** 作业的描述信息 */
		TextView tv_taskdescription;

		/** 截止时间 */
		TextView tv_deadline;
		/** 投票 */
		NoScrollListview lv_vote;

		/** 回执通知 */
		/** 显示回执 */
		Button btn_huizhi_showresponse;
		/** 已回执 */
		Button btn_huizhi_complete;
		/** 查看回执列表 */
		Button btn_huizhi_viewlist;
		RelativeLayout rl_view;

	}

}
