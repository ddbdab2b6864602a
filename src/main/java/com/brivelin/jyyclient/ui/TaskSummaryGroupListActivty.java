/*
 * Shows how far each student has got with one task feed: it reads the feed and group id from the
 * launching intent, fetches a task summary in the background, then fills an XListView according to
 * the identity type of the first stored user. Teachers get a flat list of group labels and student
 * rows behind PartAdapter, and parents get TaskSummaryAdapter over the raw group items. Both row
 * kinds open TaskSummaryDetailActivity with the same set of extras. The fetch runs again on
 * create, on every resume and on pull-to-refresh, and it always ends by hiding the loading layout
 * and stopping the refresh header.
 */
package com.brivelin.jyyclient.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGetTaskSummary_S;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_GroupInfoShort;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_GroupItem;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserError_S;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserInfoShort;
import cc.brivelin.tech.edmodo.dao.bean.FeedInfo;
import cc.brivelin.tech.edmodo.dao.bean.UserInfo;
import cc.brivelin.tech.edmodo.dao.impl.UserInfoDaoImpl;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.task.FeedGetTaskSummaryTask;
import com.brivelin.jyyclient.ui.base.ShowActivity;
import com.brivelin.jyyclient.ui.custom.CircularImage;
import com.brivelin.jyyclient.ui.custom.XListView;
import com.brivelin.jyyclient.util.ImageDownLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TaskSummaryGroupListActivty extends ShowActivity implements XListView.IXListViewListener{
	private RelativeLayout layout_loading;
	private XListView mListView;
	/**
	 * The feed whose summary is shown; it is sent to the server and passed on unchanged to the
	 * detail screen.
	 */
	private FeedInfo feedInfo;
	/**
	 * Taken from the intent and only forwarded to the detail screen; when the extra is missing it
	 * is 0.
	 */
	private long groupId;
	/** 图片下载 */
	private ImageDownLoader mImageDownLoader;	
	/**
	 * Used only to read the first stored user, whose identity type picks the layout.
	 */
	private UserInfoDaoImpl<UserInfo> userDao;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tasksummarygrouplist);
		mImageDownLoader = new ImageDownLoader(this);
		userDao = new UserInfoDaoImpl<UserInfo>(this);
		initTitleView("作业完成情况");
		overridePendingTransition(com.brivelin.jyycauthorize.R.anim.pull_right_in,
				com.brivelin.jyycauthorize.R.anim.pull_rigth_out_half);
		layout_loading = (RelativeLayout)findViewById(R.id.layout_loading);
		mListView = (XListView)findViewById(R.id.lv_grouplist);
		Intent intent = getIntent();
		feedInfo = (FeedInfo) intent.getSerializableExtra("feedInfo");
		groupId = intent.getLongExtra("groupId", 0l);
		// The summary arrives in one response, so the list only offers pull-to-refresh and never
		// pages.
		mListView.setPullLoadEnable(false);	//去掉底部加载更多
		mListView.setXListViewListener(this);	//设置监听器
		
		initData();
		
	}
	
	/** 
	 * 加载数据
	 */
	private void initData(){
		// Loads the summary and rebuilds the adapter. The network work runs off the UI thread, and
		// every view change waits for onPostExecute on the UI thread. Each call creates a new
		// adapter, so a refresh replaces the list rather than appending to it.
		new AsyncTask<Void, Void, JYYP_FeedGetTaskSummary_S>(){

			@Override
			protected JYYP_FeedGetTaskSummary_S doInBackground(Void... params) {
		
				FeedGetTaskSummaryTask feedGetTaskSummaryTask = new FeedGetTaskSummaryTask(TaskSummaryGroupListActivty.this);
				// The summary is fetched only when this first call returns no user error.
				// Otherwise the result stays null, and onPostExecute shows the failure toast.
				JYYP_UserError_S userError_S = feedGetTaskSummaryTask.getuserError_S("http://cloud.example/client/app/feed/tasksummary/get", feedInfo);
				JYYP_FeedGetTaskSummary_S feedGetTaskSummary_s = null;
				if (userError_S == null) {
					feedGetTaskSummary_s = feedGetTaskSummaryTask.getFeedGetTaskSummary_S("http://cloud.example/client/app/feed/tasksummary/get", feedInfo);
				}
		
				return feedGetTaskSummary_s;
			}
			
			
			
			@Override
			protected void onPostExecute(JYYP_FeedGetTaskSummary_S feedGetTaskSummary_S) {
				super.onPostExecute(feedGetTaskSummary_S);
				
				// A student identity builds no adapter. The list keeps whatever it had, but the
				// loading layer is still hidden below.
				String identity_type = userDao.findFirst().getIdentity_type();
				if (!"STUDENT".equals(identity_type)) {
					
					if ("TEACHER".equals(identity_type)) {
						
						if (feedGetTaskSummary_S != null) {
							// Each top-level item is a group and its son list holds the users, so
							// the nested data is flattened into one list of rows.
							List<JYYP_GroupItem> itemList = feedGetTaskSummary_S.getTeacher().getItemListList();
							List<ListItems> list = new ArrayList<TaskSummaryGroupListActivty.ListItems>();
							for(JYYP_GroupItem groupItem:itemList)
							{
								JYYP_GroupInfoShort groupInfo = groupItem.getGroupInfo();
								//添加分组标识
								if (groupInfo!=null) {
									LabelItem labelItem = new LabelItem(groupInfo);
									// A group label is added only when the group has at least one
									// child, so empty groups leave no header. For example, groups
									// A(2 users) and B(0 users) give the rows [A, u1, u2].
									if (groupItem.getSonListList() != null && groupItem.getSonListList().size() != 0) {
										list.add(labelItem);
									}
								}
								//添加分组内容
								List<JYYP_GroupItem> sonList = groupItem.getSonListList();
								// Only children that carry user info become rows, so a child
								// without it is skipped instead of shown blank.
								for (JYYP_GroupItem sonItem:sonList) {
									JYYP_UserInfoShort userInfo = sonItem.getUserInfo();
									if (userInfo != null) {
										ContentItem contentItem = new ContentItem(userInfo);
										
										list.add(contentItem);
									}
								}
							}
							
							// The adapter holds the rebuilt list, and any list set on an earlier
							// load is dropped.
							PartAdapter partAdapter = new PartAdapter(TaskSummaryGroupListActivty.this, list);
							mListView.setAdapter(partAdapter);
							
						}else {
						     Toast.makeText(TaskSummaryGroupListActivty.this, "加载失败", Toast.LENGTH_SHORT).show();
					  }
						
					}else if ("PARENTS".equals(identity_type)) {
						if (feedGetTaskSummary_S != null) {
							   // For parents, the top-level items are used as they are, and
							   // TaskSummaryAdapter decides per row whether it is a user or a
							   // group.
							   List<JYYP_GroupItem> itemList = feedGetTaskSummary_S.getParents().getItemListList();
							   TaskSummaryAdapter taskSummaryAdapter = new TaskSummaryAdapter(TaskSummaryGroupListActivty.this, itemList);
							   mListView.setAdapter(taskSummaryAdapter);
							   
						  }else {
						     Toast.makeText(TaskSummaryGroupListActivty.this, "加载失败", Toast.LENGTH_SHORT).show();
					  }
					}
					
				}
				
				// Runs for every outcome, including failure and the student case, so the loading
				// screen never stays up.
				layout_loading.setVisibility(View.GONE);
				onLoad();
				
			}
			
			
			
		}.execute();
		
	}
	
	@Override
	public void onRefresh() {
		// Pull-to-refresh simply repeats the full load; onLoad stops the header when it finishes.
		initData();
	}

	/*注：用于加载更多，未实现*/
	@Override
	public void onLoadMore() {
	}

	/**
	 * Ends both header and footer animations and stamps the refresh time label as just now.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The data is reloaded on each return to this screen, so statuses changed elsewhere, such
		// as on the detail screen, show up. On first launch this follows the load started in
		// onCreate.
		initData();
		// The analytics page name is begun here and ended in onPause, so the two calls must stay
		// paired.
		MobclickAgent.onPageStart("TaskSummaryGroupListActivity"); //统计页面
		MobclickAgent.onResume(this);	//统计时长
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TaskSummaryGroupListActivity");	//统计结束
		MobclickAgent.onPause(this);
		
	}
	
	/**
	 * Lets PartAdapter mix row kinds: each item supplies its own layout, its own view and whether
	 * it reacts to clicks.
	 */
	public interface ListItems{
		public int getLayout();
		public boolean isClickable();
		public View getView(Context context, View convertView, LayoutInflater inflater);
	}
	
	
	//自定义列表项用于显示分组标签，不可点击
	public class LabelItem implements ListItems{
		private String mLabel;

		/**
		 * A null group leaves the label null, so the TextView shows empty text.
		 */
		public LabelItem(JYYP_GroupInfoShort groupInfoShort) {
			if (groupInfoShort != null) {
				this.mLabel = groupInfoShort.getName();
			}
			
		}

		@Override
		public int getLayout() {
			return R.layout.layout_item_label;
		}

		@Override
		public boolean isClickable() {
			return false;
		}

		@Override
		public View getView(Context context, View convertView,
				LayoutInflater inflater) {
			// A new view is inflated each time; convertView is not reused.
			View view = inflater.inflate(getLayout(), null);
			TextView tv_labelname = (TextView)view.findViewById(R.id.tv_labelname);
			tv_labelname.setText(mLabel);
			return view;
		}
	}
	
	
	
	//自定义列表项用于显示每组内容，可点击
	public class ContentItem implements ListItems{
		
		private long userId;
		private String name;
		private String avatarUrl;
		/**
		 * Task status code shown in the row: 0 to 4 map to the status texts in getView.
		 */
		private int exInt0;
		
		public ContentItem(JYYP_UserInfoShort userInfoShort) {
			this.userId = userInfoShort.getUserId();
			this.name = userInfoShort.getName();
			// The "/0" suffix is kept for the download URL and the detail screen, and getView
			// strips it again to build the cache key.
			this.avatarUrl = userInfoShort.getAvatarUrl()+"/0";
			this.exInt0 = userInfoShort.getExInt0();
		}

		@Override
		public int getLayout() {
			return R.layout.item_lv_tasksummarygrouplist;
		}

		@Override
		public boolean isClickable() {
			return true;
		}

		@Override
		public View getView(final Context context, View convertView,
				LayoutInflater inflater) {
			View view = inflater.inflate(getLayout(), null);
			final CircularImage cover_userinfo_photo = (CircularImage)view.findViewById(R.id.cover_userinfo_photo);
			TextView tv_groupname = (TextView)view.findViewById(R.id.tv_groupname);
			ImageView iv_arrow = (ImageView)view.findViewById(R.id.iv_arrow);
			TextView tv_taskstatus = (TextView)view.findViewById(R.id.tv_taskstatus);
			
			// The cache key is the last path segment before the suffix. For example "a/b/abc/0"
			// becomes "a/b/abc" here, and the next step takes "abc" as the key.
			String avatarUrl_new = avatarUrl.substring(0,avatarUrl.lastIndexOf("/"));
			Bitmap bitmap = mImageDownLoader.showCacheBitmap(avatarUrl_new.substring(avatarUrl_new.lastIndexOf("/")+1));
			if (bitmap != null) {
				cover_userinfo_photo.setImageBitmap(bitmap);
			} else {
				// On a cache miss the full URL with "/0" is requested. The listener fills the
				// image when the download finishes later, capturing the final view so the callback
				// can reach it.
				bitmap = mImageDownLoader.downloadImage(avatarUrl,
						new ImageDownLoader.onImageLoaderListener() {
							@Override
							public void onImageLoader(Bitmap bitmap, String url) {
								if (cover_userinfo_photo != null && bitmap != null) {
									cover_userinfo_photo.setImageBitmap(bitmap);
								}
							}
						});
				// A bitmap returned at once is shown now; otherwise the default avatar is shown
				// until the listener replaces it.
				if (bitmap != null) {
					cover_userinfo_photo.setImageBitmap(bitmap);
				} else {
					cover_userinfo_photo.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.touxiang));
				}
			}
			tv_groupname.setText(name);
			
			// Codes outside 0 to 4 leave the status text as the layout defines it.
			switch (exInt0) {
			case 0:
				tv_taskstatus.setText("未提交");
				break;
			case 1:
				tv_taskstatus.setText("已提交");
				break;
			case 2:
				tv_taskstatus.setText("已打分");
				break;
			case 3:
				tv_taskstatus.setText("已超时");
				break;
			case 4:
				tv_taskstatus.setText("超时提交");
				break;
			}
			
			// Sends the fields copied in the constructor, plus the activity's feed and group id,
			// to the detail screen.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,TaskSummaryDetailActivity.class);
					intent.putExtra("userId", userId);
					intent.putExtra("feedInfo", feedInfo);
					intent.putExtra("name", name);
					intent.putExtra("avatarUrl", avatarUrl);
					intent.putExtra("taskStatus", exInt0);
					intent.putExtra("groupId", groupId);
					context.startActivity(intent);
				}
			});
			return view;
		}
	}
	/**
	 * The parents' adapter recycles rows through a ViewHolder stored as the view tag. One row
	 * layout serves both users and group headers, chosen by which name is present.
	 */
	public class TaskSummaryAdapter extends BaseAdapter{

		private Context context;
		private LayoutInflater inflater;
		private List<JYYP_GroupItem> list;
		/**
		 * Holds the holder of the row being bound; getView overwrites it on each call.
		 */
		private ViewHolder viewHolder = null;
		
		
		public TaskSummaryAdapter(Context context,
				List<JYYP_GroupItem> list) {
			super();
			this.context = context;
			this.list = list;
			this.inflater = LayoutInflater.from(context);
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// On a new view, the child views are looked up once and cached in the tag; recycled
			// views get them back from the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_lv_tasksummarygrouplist, null);
				viewHolder.tv_groupname = (TextView)convertView.findViewById(R.id.tv_groupname);
				viewHolder.tv_taskstatus = (TextView)convertView.findViewById(R.id.tv_taskstatus);
				viewHolder.iv_arrow = (ImageView)convertView.findViewById(R.id.iv_arrow);
				viewHolder.cover_userinfo_photo = (CircularImage)convertView.findViewById(R.id.cover_userinfo_photo);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			// A non-empty user name makes this a user row; otherwise the group name is tried, and
			// a row with neither is left as it was.
			if (list.get(position).getUserInfo().getName() != null && !"".equals(list.get(position).getUserInfo().getName())) {
				viewHolder.iv_arrow.setVisibility(View.VISIBLE);
				String name = list.get(position).getUserInfo().getName();
				viewHolder.tv_groupname.setText(name);
				
				// The same "/0" suffix and cache key steps as ContentItem: append for download,
				// strip the suffix and take the last segment for the cache lookup.
				final String avatarUrl = list.get(position).getUserInfo().getAvatarUrl()+"/0";
				String avatarUrl_new = avatarUrl.substring(0,avatarUrl.lastIndexOf("/"));
				Bitmap bitmap = mImageDownLoader.showCacheBitmap(avatarUrl_new.substring(avatarUrl_new.lastIndexOf("/")+1));
				if (bitmap != null) {
					viewHolder.cover_userinfo_photo.setImageBitmap(bitmap);
				} else {
					// the shared viewHolder field moves on to later rows, so keep this row's image view
					final CircularImage cover_userinfo_photo = viewHolder.cover_userinfo_photo;
					bitmap = mImageDownLoader.downloadImage(avatarUrl,
							new ImageDownLoader.onImageLoaderListener() {
								@Override
								public void onImageLoader(Bitmap bitmap, String url) {
									if (cover_userinfo_photo != null && bitmap != null) {
										cover_userinfo_photo.setImageBitmap(bitmap);
									}
								}
							});
					if (bitmap != null) {
						viewHolder.cover_userinfo_photo.setImageBitmap(bitmap);
					} else {
						viewHolder.cover_userinfo_photo.setImageDrawable(context.getResources()
								.getDrawable(R.drawable.touxiang));
					}
				}
				// Kept final so the click listener can send this row's status to the detail
				// screen.
				final int exInt0 = list.get(position).getUserInfo().getExInt0();
				
				switch (exInt0) {
				case 0:
					viewHolder.tv_taskstatus.setText("未提交");
					break;
				case 1:
					viewHolder.tv_taskstatus.setText("已提交");
					break;
				case 2:
					viewHolder.tv_taskstatus.setText("已评分");
					break;
				case 3:
					viewHolder.tv_taskstatus.setText("已超时");
					break;
				case 4:
					viewHolder.tv_taskstatus.setText("超时提交");
					break;
				}
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,TaskSummaryDetailActivity.class);
						long userId = list.get(position).getUserInfo().getUserId();
						String name = list.get(position).getUserInfo().getName();
						intent.putExtra("userId", userId);
						intent.putExtra("feedInfo", feedInfo);
						intent.putExtra("avatarUrl", avatarUrl);
						intent.putExtra("name", name);
						intent.putExtra("taskStatus", exInt0);
						intent.putExtra("groupId", groupId);
						context.startActivity(intent);
					}
				});
			} else if (list.get(position).getGroupInfo().getName() != null && !"".equals(list.get(position).getGroupInfo().getName())) {
				// A group header reuses the user row layout: it shows the group icon, clears the
				// status text and hides the arrow.
				viewHolder.tv_groupname.setText(list.get(position).getGroupInfo().getName());
			    viewHolder.cover_userinfo_photo.setImageResource(R.drawable.icon_group);
			    viewHolder.tv_taskstatus.setText("");
			    viewHolder.iv_arrow.setVisibility(View.GONE);
				// Marks the header row as not clickable.
				convertView.setClickable(false);
			}
			
			return convertView;
		}
		
		class ViewHolder{
			TextView tv_groupname;//姓名
			TextView tv_taskstatus;	//作业状态
			ImageView iv_arrow;	//箭头
			ImageView iv_issubmit;	//是否提交
			CircularImage cover_userinfo_photo;	//头像
		}
		
		
	}
	
	/**
	 * The teachers' adapter keeps no view logic of its own; each ListItems element renders itself.
	 */
	public class PartAdapter extends BaseAdapter{

		private Context context;
		private List<ListItems> list;
		private LayoutInflater inflater;
		
		
		public PartAdapter(Context context, List<ListItems> list) {
			super();
			this.context = context;
			this.list = list;
			this.inflater = LayoutInflater.from(context);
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Delegates to the row's own getView, so a label or a content row is built by its own
			// class.
			return list.get(position).getView(context, convertView, inflater);
		}
		
		
	}
}
