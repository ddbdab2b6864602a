/*
 * Binds notification entries to rows that show the sender's avatar, the sender's name in blue
 * followed by the action text, the content and the elapsed time. Each row also has a delete button
 * whose visibility follows a flag toggled by showBtn_Delete. Tapping delete sends the entry's
 * notify id to a server endpoint through NotifyDeleteTask on a background thread. On success it
 * removes the entry from the shared list and sends NOTIFY_DATA to the caller's handler; other
 * outcomes only show a toast. The adapter itself never calls notifyDataSetChanged, so the handler
 * owns the refresh.
 */
package com.brivelin.jyyclient.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;
import cc.brivelin.tech.edmodo.dao.bean.FeedInfo;
import cc.brivelin.tech.edmodo.dao.impl.FeedInfoDaoImpl;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.task.NotifyDeleteTask;
import com.brivelin.jyyclient.ui.custom.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class MsgListAdapter extends BaseAdapter {

	private Context context;
	private List<EdmodoProtocol.JYYP_NotifyList_S.Info> list;
	private Handler handler;
	/**
	 * The message code sent to the caller's handler after a successful delete; the handler has to
	 * match this value to react.
	 */
	private static final int NOTIFY_DATA = 100;
	private LayoutInflater inflater;
	/**
	 * Read on every getView call; it starts false, so delete buttons begin hidden.
	 */
	private boolean isShowBtn_delete = false;
	private FeedInfoDaoImpl<FeedInfo> feedDao;

	public MsgListAdapter(Context context, List<EdmodoProtocol.JYYP_NotifyList_S.Info> list, Handler handler) {
		super();
		this.context = context;
		this.list = list;
		this.handler = handler;
		this.inflater = LayoutInflater.from(context);
		feedDao = new FeedInfoDaoImpl<FeedInfo>(context);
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
		ViewHold viewHold = null;
		// When convertView is null the row is inflated and its children are cached in a ViewHold;
		// otherwise the cached holder is reused.
		if (convertView == null) {
			viewHold = new ViewHold();
			convertView = inflater.inflate(R.layout.layout_item_msglist, null);
			viewHold.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHold.tv_description = (TextView) convertView
					.findViewById(R.id.tv_description);
			viewHold.tv_delete = (TextView) convertView
					.findViewById(R.id.tv_delete);
			viewHold.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHold.cover_userinfo_photo = (CircularImage) convertView
					.findViewById(R.id.cover_userinfo_photo);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		EdmodoProtocol.JYYP_NotifyList_S.Info info = list.get(position);
		info.getNotifyId();
		EdmodoProtocol.JYYP_UserInfoShort userInfo = info.getUserInfo();
		String avatarUrl = userInfo.getAvatarUrl();

		// 头像地址最后一段含有扩展名时，追加尺寸参数
		String substring;
		// The last segment is what follows the last "/", or the whole URL when it has none (an
		// empty one included). For example, ".../u/a.jpg" becomes ".../u/a.jpg/2", while ".../u/a"
		// is left as it is.
		int lastIndexOf = avatarUrl.lastIndexOf("/");
		substring = avatarUrl.substring(lastIndexOf + 1, avatarUrl.length());
		if (substring.contains(".")) {
			avatarUrl += "/" + "2";
		}
		String name = userInfo.getName();

		String action = info.getAction();
		String content = info.getContent();
		String pastTime = info.getPastTime();
		ForegroundColorSpan spanBlue = new ForegroundColorSpan(context
				.getResources().getColor(R.color.text_color_blue));
		// Only the name part is colored, since the span runs from 0 to name.length(). For example,
		// name "ab" and action "cd" give "abcd" with blue on characters 0 to 2.
		// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncolored.
		String name_action = name + action;
		SpannableStringBuilder ssb = null;
		ssb = new SpannableStringBuilder(name_action);
		ssb.setSpan(spanBlue, 0, name.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewHold.tv_name.setText(ssb);
		viewHold.tv_time.setText(pastTime);
		viewHold.tv_description.setText(content);
		// A new listener replaces the recycled row's old one on every bind, so the captured
		// position always matches the item this row now shows.
		viewHold.tv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The entry is read from the list when the button is clicked, not when the row is
				// bound, and is removed by itself, since earlier deletes may have moved it.
				final EdmodoProtocol.JYYP_NotifyList_S.Info clicked = list.get(position);
				final long notifyId = clicked.getNotifyId();
				// The network request runs in doInBackground off the main thread; onPostExecute
				// runs on the main thread, so the list change, handler message and toasts all
				// happen there.
				new AsyncTask<Void, Void, EdmodoProtocol.JYYP_NotifyDelete_S>() {

					@Override
					protected EdmodoProtocol.JYYP_NotifyDelete_S doInBackground(Void... params) {
						NotifyDeleteTask notifyDeleteTask = new NotifyDeleteTask(
								context);
						String url = "http://eduplatform.example/client/app/comet/notify/delete";
						EdmodoProtocol.JYYP_NotifyDelete_S notifyDelete_S = notifyDeleteTask
								.getNotifyDelete_S(url, notifyId);
						return notifyDelete_S;
					}

					@Override
					protected void onPostExecute(
							EdmodoProtocol.JYYP_NotifyDelete_S notifyDelete_S) {
						super.onPostExecute(notifyDelete_S);
						// A null result from the task gets the same failure toast as the FAIL
						// code.
						if (notifyDelete_S == null) {
							Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
							return;
						}
						EdmodoProtocol.JYYP_NotifyDelete_S.ResCode resCode = notifyDelete_S.getResCode();
						switch (resCode) {
						case SUCCESS:
							// The list shrinks at once, but rows already on screen change only
							// when the handler's response to NOTIFY_DATA refreshes them.
							list.remove(clicked);
							// Message.obtain takes a message from the shared pool instead of
							// allocating a new one.
							Message msg = Message.obtain();
							msg.what = NOTIFY_DATA;
							handler.sendMessage(msg);
							Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
							break;
						case FAIL:
							Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
							break;
						case NOT_ALLOWED:
							Toast.makeText(context, "你没有权限删除该信息", Toast.LENGTH_SHORT).show();
							break;
						case NOTIFY_NULL:
							Toast.makeText(context, "该条信息不存在", Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
					}
				}.execute();
			}
		});
		// 加载图片
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Loads the avatar, which may now carry the appended "/2" segment, into the circular image
		// view.
		imageLoader.displayImage(avatarUrl, viewHold.cover_userinfo_photo);
		// Visibility is set on every bind, so recycled rows always follow the current flag and
		// never keep a previous row's state.
		if (isShowBtn_delete) {
			viewHold.tv_delete.setVisibility(View.VISIBLE);
		} else {
			viewHold.tv_delete.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds the row's child views, found once per inflated row and reused through the view's tag.
	 */
	class ViewHold {
		TextView tv_name;
		TextView tv_description;
		TextView tv_time;
		TextView tv_delete;
		CircularImage cover_userinfo_photo;
	}

	/**
	 * 切换“删除”按钮的显示
	 */
	public void showBtn_Delete() {
		// Flipping the flag does not change rows already drawn; they update the next time getView
		// binds them, for example after the caller notifies the adapter.
		isShowBtn_delete = !isShowBtn_delete;
	}

}
