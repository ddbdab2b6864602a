/*
 * Lists the users who have, or have not, answered a notice, as chosen by the reqResponse extra,
 * grouped under label headers. onCreate reads the flag and FeedInfo and sets the matching title;
 * initData then fetches the grouped data through FeedGetNoticeResponseTask on a background thread.
 * On the UI thread the result is flattened into one list of ListItems: a LabelItem for each
 * non-empty group, followed by a ContentItem for each of its users. PartAdapter binds that list
 * and asks each item for its own row view. A null result shows a load-failure toast instead.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;
import cc.brivelin.tech.edmodo.dao.bean.FeedInfo;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.task.FeedGetNoticeResponseTask;
import com.brivelin.jyyclient.ui.base.ShowActivity;
import com.brivelin.jyyclient.ui.custom.CircularImage;
import com.brivelin.jyyclient.util.ImageDownLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NoticeResponseDetailActivity extends ShowActivity {

	/**
	 * True lists the users who answered and false those who did not; a missing extra defaults to
	 * false.
	 */
	private boolean reqResponse;

	private ListView mListView;

	private FeedInfo feedInfo;

	/**
	 * Created in onCreate before initData runs, and shared by every ContentItem and adapter row
	 * for cache lookups and downloads.
	 */
	private ImageDownLoader mImageDownLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noticeresponsedetail);
		this.overridePendingTransition(
				com.brivelin.jyycauthorize.R.anim.pull_right_in,
				com.brivelin.jyycauthorize.R.anim.pull_rigth_out_half);
		Intent intent = getIntent();
		reqResponse = intent.getBooleanExtra("reqResponse", false);
		feedInfo = (FeedInfo) intent.getSerializableExtra("feedInfo");
		String title = reqResponse ? "已经回执" : "没有回执";
		initTitleView(title);
		mListView = (ListView) findViewById(R.id.lv_response);
		mImageDownLoader = new ImageDownLoader(this);
		initData();
	}

	private void initData() {
		// The network call runs in doInBackground so it stays off the UI thread; the list view is
		// touched only in onPostExecute.
		new AsyncTask<Void, Void, EdmodoProtocol.JYYP_FeedGetNoticeResponse_S>() {

			@Override
			protected EdmodoProtocol.JYYP_FeedGetNoticeResponse_S doInBackground(
					Void... params) {
				FeedGetNoticeResponseTask feedGetNoticeResponseTask = new FeedGetNoticeResponseTask(
						NoticeResponseDetailActivity.this);
				EdmodoProtocol.JYYP_FeedGetNoticeResponse_S feedGetNoticeResponse_S = feedGetNoticeResponseTask
						.getFeedGetNoticeResponse_S(
								"http://www.notices.example/client/app/feed/noticeresponse/get",
								feedInfo, reqResponse);
				return feedGetNoticeResponse_S;
			}

			@Override
			protected void onPostExecute(
					EdmodoProtocol.JYYP_FeedGetNoticeResponse_S feedGetNoticeResponse_S) {
				super.onPostExecute(feedGetNoticeResponse_S);
				// A null response means the fetch failed; the list then gets no adapter and only
				// the toast is shown.
				if (feedGetNoticeResponse_S != null) {
					List<EdmodoProtocol.JYYP_FeedGetNoticeResponse_S.Info> infoList = feedGetNoticeResponse_S
							.getInfoListList();
					List<ListItems> list = new ArrayList<ListItems>();
					// 手动制造分组数据
					for (EdmodoProtocol.JYYP_FeedGetNoticeResponse_S.Info info : infoList) {
						// Example: group A with users u1 and u2 and group B with no users give the
						// list [label A, u1, u2]. B's header is dropped and B adds no rows.
						LabelItem labelItem = new LabelItem(info);
						// 只有分组下存在列表内容的时候才会显示
						if (info.getUserListList() != null
								&& info.getUserListList().size() != 0) {
							list.add(labelItem);
						}
						List<EdmodoProtocol.JYYP_UserInfoShort> userList = info
								.getUserListList();
						for (EdmodoProtocol.JYYP_UserInfoShort userInfoShort : userList) {
							ContentItem contentItem = new ContentItem(
									userInfoShort);
							list.add(contentItem);
						}
					}

					// 创建适配器，填充布局
					PartAdapter partAdapter = new PartAdapter(
							NoticeResponseDetailActivity.this, list);
					mListView.setAdapter(partAdapter);
				} else {
					Toast.makeText(NoticeResponseDetailActivity.this, "加载失败",
							Toast.LENGTH_SHORT).show();
				}
			}

		}.execute();
	}

	/**
	 * Lets one adapter hold mixed rows: each item states its layout and clickability and builds
	 * its own view, so PartAdapter needs no type checks.
	 */
	public interface ListItems {

		int getLayout();

		boolean isClickable();

		View getView(Context context, View convertView, LayoutInflater inflater);
	}

	public class LabelItem implements ListItems {
		private String mLable;

		public LabelItem(EdmodoProtocol.JYYP_FeedGetNoticeResponse_S.Info info) {
			mLable = info.getName();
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
			// A fresh view is inflated on every call, and the passed convertView is not reused.
			convertView = inflater.inflate(getLayout(), null);
			TextView tv_labelname = (TextView) convertView
					.findViewById(R.id.tv_labelname);
			tv_labelname.setText(mLable);
			return convertView;
		}

	}

	/**
	 * Keeps the user's name and an avatar URL with a "/0" segment appended. getView strips that
	 * segment again and keys the cache by the last path segment of what remains, while the
	 * download uses the suffixed URL.
	 */
	public class ContentItem implements ListItems {
		private String avatarUrl;

		private String name;

		/**
		 * Reassigned on each getView call. The download listener reads this field when it fires,
		 * so it updates the view this item inflated most recently.
		 */
		private CircularImage cover_user_photo;

		private TextView tv_username;

		public ContentItem(EdmodoProtocol.JYYP_UserInfoShort userInfoShort) {
			name = userInfoShort.getName();
			avatarUrl = userInfoShort.getAvatarUrl() + "/" + 0;
		}

		@Override
		public int getLayout() {
			return R.layout.item_lv_responselist;
		}

		@Override
		public boolean isClickable() {
			return false;
		}

		@Override
		public View getView(Context context, View convertView,
				LayoutInflater inflater) {
			convertView = inflater.inflate(getLayout(), null);
			cover_user_photo = (CircularImage) convertView
					.findViewById(R.id.cover_user_photo);
			String avatarUrl_new = avatarUrl
					.substring(0, avatarUrl.lastIndexOf("/"));
			Bitmap bitmap = mImageDownLoader.showCacheBitmap(avatarUrl_new
					.substring(avatarUrl_new.lastIndexOf("/") + 1));
			if (bitmap != null) {
				cover_user_photo.setImageBitmap(bitmap);
			} else {
				// If the download call returns no bitmap at once, the default drawable is shown
				// until the listener delivers one.
				bitmap = mImageDownLoader.downloadImage(avatarUrl,
						new ImageDownLoader.onImageLoaderListener() {
							@Override
							public void onImageLoader(Bitmap bitmap, String url) {
								if (cover_user_photo != null && bitmap != null) {
									cover_user_photo.setImageBitmap(bitmap);
								}
							}
						});
				if (bitmap != null) {
					cover_user_photo.setImageBitmap(bitmap);
				} else {
					cover_user_photo
							.setImageDrawable(getResources().getDrawable(
									R.drawable.touxiang));
				}
			}

			tv_username = (TextView) convertView
					.findViewById(R.id.tv_username);
			tv_username.setText(name);
			return convertView;
		}

	}

	/**
	 * Serves the flattened list built in onPostExecute; the count, the item and the row view all
	 * come straight from that list by position.
	 */
	public class PartAdapter extends BaseAdapter {

		private List<ListItems> mList;

		private Context context;

		private LayoutInflater inflater;

		public PartAdapter(Context context, List<ListItems> mList) {
			this.context = context;
			this.mList = mList;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * LabelItem and ContentItem both return false from isClickable, so no row in this list
		 * fires a click.
		 */
		@Override
		public boolean isEnabled(int position) {
			// 当其中的任何一个列表项的isClickable()的值为false的时候，返回false表示不允许触发list的Click事件
			return mList.get(position).isClickable();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mList.get(position).getView(context, convertView, inflater);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page names must match between onPageStart and onPageEnd for the analytics library to
		// pair them.
		MobclickAgent.onPageStart("NoticeResponseDetailActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NoticeResponseDetailActivity"); // 保证 onPageEnd 在 MobclickAgent.onPause 之前调用
		MobclickAgent.onPause(this);
	}

	/**
	 * Binds a plain user list with a ViewHolder. A new row inflates item_lv_responselist and
	 * stores its views in the tag, a recycled row reads them back, and then the avatar and name
	 * are set by position.
	 */
	public class ResponseListAdapter extends BaseAdapter {

		private List<EdmodoProtocol.JYYP_UserInfoShort> userList;

		public ResponseListAdapter(
				List<EdmodoProtocol.JYYP_UserInfoShort> userList) {
			this.userList = userList;
		}

		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public Object getItem(int position) {
			return userList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Shared across calls and reset by every getView call, so it refers only to the row being
		 * bound at that moment.
		 */
		private ViewHolder viewHolder = null;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(
						NoticeResponseDetailActivity.this).inflate(
						R.layout.item_lv_responselist, null);
				viewHolder = new ViewHolder();
				viewHolder.cover_user_photo = (CircularImage) convertView
						.findViewById(R.id.cover_user_photo);
				viewHolder.tv_username = (TextView) convertView
						.findViewById(R.id.tv_username);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Uses the same cache-key steps as ContentItem: append "/0" for the download URL,
			// strip it again, and key the cache by the last path segment.
			String avatarUrl = userList.get(position).getAvatarUrl() + "/" + 0;
			String avatarUrl_new = avatarUrl.substring(0,
					avatarUrl.lastIndexOf("/"));
			Bitmap bitmap = mImageDownLoader.showCacheBitmap(avatarUrl_new
					.substring(avatarUrl_new.lastIndexOf("/") + 1));
			if (bitmap != null) {
				viewHolder.cover_user_photo.setImageBitmap(bitmap);
			} else {
				// The callback keeps this row's view; the holder field moves on to later rows.
				final CircularImage cover_user_photo = viewHolder.cover_user_photo;
				bitmap = mImageDownLoader.downloadImage(avatarUrl,
						new ImageDownLoader.onImageLoaderListener() {
							@Override
							public void onImageLoader(Bitmap bitmap, String url) {
								if (cover_user_photo != null
										&& bitmap != null) {
									cover_user_photo
											.setImageBitmap(bitmap);
								}
							}
						});
				if (bitmap != null) {
					viewHolder.cover_user_photo.setImageBitmap(bitmap);
				} else {
					viewHolder.cover_user_photo
							.setImageDrawable(getResources().getDrawable(
									R.drawable.touxiang));
				}
			}
			String name = userList.get(position).getName();
			viewHolder.tv_username.setText(name);
			return convertView;
		}

		class ViewHolder {
			CircularImage cover_user_photo;

			TextView tv_username;
		}
	}
}
