/*
 * Shows a full-width popup where the user types a comment, sends it as a reply on a background
 * thread, and tells the caller's Handler to refresh when the server reports success. All four
 * constructors build the same view through initView, which inflates the layout, focuses the edit
 * box and forces the soft keyboard open. Each constructor then attaches its own click listener,
 * and the listeners differ only in which ReplySetTask call they make. Input that is empty after
 * trimming just closes the popup with no request. The first two variants also re-fetch the feed
 * into the local database before the result returns, and every path ends by dismissing the popup.
 */
package com.brivelin.jyyclient.ui.custom;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;
import cc.brivelin.tech.edmodo.dao.bean.FeedInfo;
import cc.brivelin.tech.edmodo.dao.impl.FeedInfoDaoImpl;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.task.FeedGetTask;
import com.brivelin.jyyclient.task.ReplySetTask;

import java.util.ArrayList;
import java.util.List;

public class CommentPopup extends PopupWindow {

	/**
	 * Used only by updateData to look up and write cached feed rows; each constructor creates it
	 * before initView.
	 */
	private FeedInfoDaoImpl<FeedInfo> feedDao;
	private Context context;
	private FeedInfo feedInfo;
	private View commentPopup;
	private EditText et_reply;
	private Button btn_reply;
	private NoScrollListview lv_reply;
	private LinearLayout commentpopup_layout;
	private InputMethodManager imm;
	/**
	 * Set only by the two constructors that answer an existing comment, and null otherwise; those
	 * listeners read the sender's user id from it.
	 */
	private EdmodoProtocol.JYYP_Reply reply;

	// 用于更新评论的数据
	private final static int NOTIFY_DATA = 100;
	// 评论动态
	public CommentPopup(final Context context, final FeedInfo feedInfo,
						int currentPage, final Handler handler) {
		super(context);
		this.context = context;
		this.feedInfo = feedInfo;
		this.feedDao = new FeedInfoDaoImpl<FeedInfo>(context);
		// initView must run before the listener is attached, because btn_reply, et_reply and imm
		// are assigned there.
		initView();
		btn_reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden first, so it goes away whether or not a request is sent.
				imm.hideSoftInputFromWindow(commentpopup_layout.getWindowToken(), 0);
				final String content = et_reply.getText().toString().trim();
				// Because of the trim, whitespace-only text such as "   " becomes "" and takes the
				// else branch, which only dismisses.
				if (content != null && !"".equals(content)) {
					// The network call runs off the UI thread, and the result comes back to
					// onPostExecute on the main thread.
					new AsyncTask<Void, Void, EdmodoProtocol.JYYP_ReplySet_S>(){

						private EdmodoProtocol.JYYP_UserError_S userError_S;

						@Override
						protected EdmodoProtocol.JYYP_ReplySet_S doInBackground(Void... params) {
							ReplySetTask replySetTask = new ReplySetTask(context);
							String servletAddress = "http://www.classhub.example/client/app/feed/reply/set";
							// Only the feed and the text are passed, with no target user, so the
							// reply addresses the feed itself.
							EdmodoProtocol.JYYP_ReplySet_S replySet_S = replySetTask.getReplySet_S(servletAddress, feedInfo, content);
							// 刷新本地动态数据
							updateData(feedInfo);
							// updateData has already finished at this point, so the local database
							// is refreshed before onPostExecute posts NOTIFY_DATA; this refresh
							// also runs when the server returned null or FAIL.
							return replySet_S;
						}

						@Override
						protected void onPostExecute(EdmodoProtocol.JYYP_ReplySet_S replySet_S) {
							super.onPostExecute(replySet_S);
							// A null response skips the switch entirely, so no toast is shown and
							// the popup simply closes.
							if (replySet_S != null) {
								switch (replySet_S.getResCode()) {
									case SUCCESS:
										// 成功
										List<EdmodoProtocol.JYYP_Reply> replyListList = replySet_S.getReplyListList();
										// Only what is set, to 100; the receiving Handler must
										// check for that value to trigger its reload.
										Message msg = Message.obtain();
										msg.what = NOTIFY_DATA;
										handler.sendMessage(msg);
										break;
									case FAIL:
										Toast.makeText(context, "回复失败",
												Toast.LENGTH_SHORT).show();
										break;
									// Any other result code is ignored without feedback.
									default:
										break;
								}
							}
							// 关闭回复框
							dismiss();
						}
					}.execute();
				} else {
					// 关闭回复框
					dismiss();
				}
			}
		});
	}

	/**
	 * @param context  上下文
	 * @param reply  回复的评论
	 */
	public CommentPopup(final Context context, final FeedInfo feedInfo,
						final EdmodoProtocol.JYYP_Reply reply, int currentPage, final Handler handler) {
		super(context);
		this.context = context;
		this.feedInfo = feedInfo;
		this.reply = reply;
		this.feedDao = new FeedInfoDaoImpl<FeedInfo>(context);
		// The view must be built before the hint is set on et_reply; the hint shows the name of
		// the person being answered.
		this.initView();
		
		// 设置回复框提示
		this.et_reply.setHint("回复 " + reply.getFromUser().getName());
		
		// 设置回复按钮的监听事件
		btn_reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(commentpopup_layout.getWindowToken(), 0);

				final String content = et_reply.getText().toString().trim();
				if (content != null && !"".equals(content)) {
					
					new AsyncTask<Void, Void, EdmodoProtocol.JYYP_ReplySet_S>(){

						private EdmodoProtocol.JYYP_UserError_S userError_S;

						@Override
						protected EdmodoProtocol.JYYP_ReplySet_S doInBackground(Void... params) {
							ReplySetTask replySetTask = new ReplySetTask(context);
							String servletAddress = "http://www.classhub.example/client/app/feed/reply/set";
							// The extra argument is the user id of the comment's sender, so the
							// reply targets that person rather than the feed.
							EdmodoProtocol.JYYP_ReplySet_S replySet_S = replySetTask.getReplySet_S(servletAddress, feedInfo, content, reply.getFromUser().getUserId());
							// 刷新本地动态数据
							updateData(feedInfo);
							return replySet_S;
						}

						@Override
						protected void onPostExecute(EdmodoProtocol.JYYP_ReplySet_S replySet_S) {
							super.onPostExecute(replySet_S);
							if (replySet_S != null) {
								switch (replySet_S.getResCode()) {
									case SUCCESS:
										List<EdmodoProtocol.JYYP_Reply> replyListList = replySet_S.getReplyListList();

										// 需要更新评论的数据
										Message msg = Message.obtain();
										msg.what = NOTIFY_DATA;
										handler.sendMessage(msg);
										break;
									case FAIL:
										// 回复失败
										Toast.makeText(context, "回复失败",
												Toast.LENGTH_SHORT).show();
										break;
									default:
										break;
								}
							}
							// 关闭回复框
							dismiss();
						}
					}.execute();
				} else {
					// 关闭回复框
					dismiss();
				}
			}
		});
	}

	/**
	 * @param context  上下文
	 * @param version  版本号
	 */
	public CommentPopup(final Context context, final FeedInfo feedInfo,
						final long taskResponseId, final int version, final Handler handler) {
		super(context);
		this.context = context;
		this.feedInfo = feedInfo;
		this.feedDao = new FeedInfoDaoImpl<FeedInfo>(context);
		// This variant takes a task response id and a version instead of a page number, and it
		// stores no reply target.
		this.initView();
		
		btn_reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(commentpopup_layout.getWindowToken(), 0);

				final String content = et_reply.getText().toString().trim();
				if (content != null && !"".equals(content)) {
					
					new AsyncTask<Void, Void, EdmodoProtocol.JYYP_ReplySet_S>(){

						private EdmodoProtocol.JYYP_UserError_S userError_S;

						@Override
						protected EdmodoProtocol.JYYP_ReplySet_S doInBackground(Void... params) {
							ReplySetTask replySetTask = new ReplySetTask(context);
							String servletAddress = "http://www.classhub.example/client/app/feed/reply/set";
							// Unlike the first two variants, this one does not call updateData, so
							// the only refresh is the Handler message sent on success.
							EdmodoProtocol.JYYP_ReplySet_S replySet_S = replySetTask.getReplySet_S(servletAddress, feedInfo, content, taskResponseId, version);
							return replySet_S;
						}

						@Override
						protected void onPostExecute(EdmodoProtocol.JYYP_ReplySet_S replySet_S) {
							super.onPostExecute(replySet_S);
							if (replySet_S != null) {
								switch (replySet_S.getResCode()) {
									case SUCCESS:
										List<EdmodoProtocol.JYYP_Reply> replyListList = replySet_S.getReplyListList();

										// 需要更新评论的数据
										Message msg = Message.obtain();
										msg.what = NOTIFY_DATA;
										handler.sendMessage(msg);
										break;
									case FAIL:
										// 回复失败
										Toast.makeText(context, "回复失败",
												Toast.LENGTH_SHORT).show();
										break;
									default:
										break;
								}
							}
							// 关闭回复框
							dismiss();
						}
					}.execute();
				} else {
					// 关闭回复框
					dismiss();
				}
			}
		});
	}

	/**
	 * @param reply  回复的评论
	 */
	public CommentPopup(final Context context, final FeedInfo feedInfo,
						final EdmodoProtocol.JYYP_Reply reply, final long taskResponseId, final int version, final Handler handler) {
		super(context);
		this.context = context;
		this.feedInfo = feedInfo;
		this.reply = reply;
		this.feedDao = new FeedInfoDaoImpl<FeedInfo>(context);
		this.initView();
		
		// 设置回复框提示
		this.et_reply.setHint("回复 " + reply.getFromUser().getName());
		
		// 设置回复按钮的监听事件
		btn_reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(commentpopup_layout.getWindowToken(), 0);

				final String content = et_reply.getText().toString().trim();
				if (content != null && !"".equals(content)) {
					
					new AsyncTask<Void, Void, EdmodoProtocol.JYYP_ReplySet_S>(){

						private EdmodoProtocol.JYYP_UserError_S userError_S;

						@Override
						protected EdmodoProtocol.JYYP_ReplySet_S doInBackground(Void... params) {
							ReplySetTask replySetTask = new ReplySetTask(context);
							String servletAddress = "http://www.classhub.example/client/app/feed/reply/set";
							// This call combines the task response id, the version and the target
							// user's id in one request.
							EdmodoProtocol.JYYP_ReplySet_S replySet_S = replySetTask.getreReplySet_S(servletAddress, 
									feedInfo, content, taskResponseId, version, reply.getFromUser().getUserId());
							return replySet_S;
						}

						@Override
						protected void onPostExecute(EdmodoProtocol.JYYP_ReplySet_S replySet_S) {
							super.onPostExecute(replySet_S);
							if (replySet_S != null) {
								switch (replySet_S.getResCode()) {
									case SUCCESS:
										List<EdmodoProtocol.JYYP_Reply> replyListList = replySet_S.getReplyListList();

										// 需要更新评论的数据
										Message msg = Message.obtain();
										msg.what = NOTIFY_DATA;
										handler.sendMessage(msg);
										break;
									case FAIL:
										// 回复失败
										Toast.makeText(context, "回复失败",
												Toast.LENGTH_SHORT).show();
										break;
									default:
										break;
								}
							}
							// 关闭回复框
							imm.hideSoftInputFromWindow(commentpopup_layout.getWindowToken(), 0);
							dismiss();
						}
					}.execute();
				} else {
					// 关闭回复框
					dismiss();
				}
				
			}
		});
	}

	/**
	 * Builds the popup once per instance and wires the outside-tap dismissal; the constructors
	 * depend on it for every view field and for imm.
	 */
	private void initView() {
		commentPopup = LayoutInflater.from(context).inflate(
				R.layout.layout_commentpopup, null);
		commentpopup_layout = (LinearLayout) commentPopup.findViewById(R.id.commentpopup_layout);
		
		et_reply = (EditText) commentPopup.findViewById(R.id.et_reply);
		et_reply.setFocusable(true);
		et_reply.setFocusableInTouchMode(true);
		// Taking focus here lets typed input reach the box at once, without a tap.
		et_reply.requestFocus();
		
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Both calls use SHOW_FORCED so that the keyboard opens as soon as the popup is
		// constructed.
		imm.showSoftInput(commentpopup_layout, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

		btn_reply = (Button) commentPopup.findViewById(R.id.btn_reply);

		this.setContentView(commentPopup);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A focusable PopupWindow is needed for the EditText to receive key input.
		this.setFocusable(true);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		// This second call replaces the mode set just above, so the window ends up with
		// ADJUST_RESIZE.
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The background is a fully transparent colour, so only the inflated layout is visible.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);

		// 点击回复框上方的空白处时关闭回复框
		commentPopup.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The inner layout's top, measured in root-view coordinates, marks where the blank
				// area ends; for example, with a top of 800, a tap released at y=300 closes the
				// popup, while one at y=900 does not.
				int height = commentPopup.findViewById(R.id.commentpopup_layout).getTop();
				int y = (int) event.getY();
				// The popup reacts only on ACTION_UP, and the listener always returns true, so
				// every touch on the root view is consumed.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						// 关闭回复框
						imm.hideSoftInputFromWindow(commentpopup_layout.getWindowToken(), 0);
						dismiss();
					}
				}
				return true;
			}
		});
	}

	/**
	 * Makes a blocking network request and then database writes, so it must be called off the UI
	 * thread; both callers invoke it from doInBackground.
	 */
	private void updateData(FeedInfo feedInfo) {
		FeedGetTask feedGetTask = new FeedGetTask(context);
		String servletAddress = "http://www.classhub.example/client/app/feed/infolist/get";
		List<FeedInfo> infos = new ArrayList<FeedInfo>();
		infos.add(feedInfo);
		EdmodoProtocol.JYYP_FeedGet_S feedGet_S = feedGetTask.getFeedGet_SByFeedInfo(servletAddress,
				infos);
		if (feedGet_S != null) {
			List<EdmodoProtocol.JYYP_FeedGet_S.Info> infoList = feedGet_S.getInfoListList();
			for (EdmodoProtocol.JYYP_FeedGet_S.Info info : infoList) {
				// 将动态类型转换为本地数据库中的类型值
				int feedType = 0;
				switch(info.getFeedId().getFeedType()) {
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
				// Rows are keyed by feed id, original uid, local type and the group id taken from
				// the passed-in feedInfo, not from the server data.
				byte[] staticData = feedDao.findStaticDataByFeedId(info.getFeedId().getFeedId(), info.getFeedId().getOriginalUid(), feedType, feedInfo.getGroupId());
				byte[] staticData_detail = feedDao.findStaticData_detailByFeedId(info.getFeedId().getFeedId(), info.getFeedId().getOriginalUid(), feedType, feedInfo.getGroupId());
				// 若查询不到，则添加进本地数据库
				if (staticData == null && staticData_detail == null) {
					feedDao.updateFeedInfoByFeedId(info, feedInfo.getGroupId());
				} else {
					// 若查询到，则更新动态内容
					feedDao.updataDynamicDataByFeedId(info, feedInfo.getGroupId());
				}
			}
		}
	}

	/**
	 * Returns the EditText typed as View; callers can focus it or cast it back to EditText.
	 */
	public View getReplyEditText() {
		return this.et_reply;
	}
}
