/*
 * Shows the details of one assigned task and lets a student type an answer, attach files and
 * submit it. onCreate reads the feed, user, group and student display data from the launching
 * Intent, then initData fetches the task summary in the background and passes it to initHeaderView
 * to fill the header. Attachments come from the camera, the gallery or AddAttachFromActivity
 * through onActivityResult; photos are uploaded by pushPhoto first. Every attachment goes into the
 * shared attachmentList, which AddAttachmentAdapter displays and submitTask sends. The title-bar
 * confirm button starts the submission, sets RESULT_OK and closes the screen without waiting for
 * the server reply.
 */
package com.brivelin.jyyclient.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_Attachment;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGetTaskSummary_S;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGetTaskSummary_S.TaskInfo;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGet_S.Info.Receiver;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGet_S.Info.StaticData;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedId;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedSubmitTask_S;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedType;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FileItem;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FileUpload_S;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserInfoShort;
import cc.brivelin.tech.edmodo.dao.bean.FeedInfo;
import cc.brivelin.tech.edmodo.dao.impl.FeedInfoDaoImpl;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.adapter.AttachMentAdapter;
import com.brivelin.jyyclient.adapter.PicAttachMentAdapter;
import com.brivelin.jyyclient.bean.UploadInfo;
import com.brivelin.jyyclient.task.FeedGetTaskSummaryTask;
import com.brivelin.jyyclient.task.FeedSubmitTask;
import com.brivelin.jyyclient.task.FileUploadTask;
import com.brivelin.jyyclient.ui.base.ShowActivity;
import com.brivelin.jyyclient.ui.custom.BottomPop;
import com.brivelin.jyyclient.ui.custom.CircularImage;
import com.brivelin.jyyclient.ui.custom.NoScrollLGridView;
import com.brivelin.jyyclient.ui.custom.NoScrollListview;
import com.brivelin.jyyclient.util.ImageBrowerUtil;
import com.brivelin.jyyclient.util.ImageCompressUtil;
import com.brivelin.jyyclient.util.ImageDownLoader;
import com.brivelin.jyyclient.util.PicPathUtil;
import com.brivelin.jyyclient.util.TimeUtils;
import com.brivelin.jyyclient.util.WritePBUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 提交作业页面
 */
public class TaskSubmitActivity extends ShowActivity implements OnClickListener {

	/**
	 * Used as the Message.what for the handler below, not as an activity request code.
	 */
	private static final int						NOTIFY_ATTACH				= 0x0A;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to tell a
	 * gallery pick, a camera shot and a resource pick apart.
	 */
	private static final int						SELECT_PIC_BY_PICK_PHOTO	= 0x0A;
	private static final int						SELECT_PIC_BY_TAKE_PHOTO	= 0x14;
	private static final int						SELECT_PIC_BY_PICK_RESOURCE	= 0x1E;
	private AttachmentSettingPopuWindow				attachmentSettingPopuWindow;
	/***************************** 从其它界面传送过来的参数 *****************************/
	private long									userId;
	/**
	 * The feed being answered. It is passed as is to the task-summary request, and its id, type
	 * and original uid build the JYYP_FeedId on submit.
	 */
	private FeedInfo								feedInfo;
	private long									groupId;
	private String									name_student;
	private String									avatarUrl_student;

	/***************************** 布局相关变量 *****************************/
	private RelativeLayout							layout_loading;
	private LinearLayout							ll_empty;

	private NoScrollListview						lv_addattachment;

	private EditText								et_tasksubmit;
	private FeedInfoDaoImpl<FeedInfo>				feedDao;
	/**
	 * Absolute path of the file the camera was told to write. It is set before the camera starts
	 * so onActivityResult can find the photo, because that result is read from this field and not
	 * from the returned Intent.
	 */
	private String									picFileFullName;

	private BottomPop								bottomPop;

	private RelativeLayout							rl_addatttachment;

	/**
	 * The attachments that will be submitted. Uploaded photos and picked resources are appended
	 * here, the adapter deletes from it, and submitTask reads it when the request is built.
	 */
	private List<JYYP_Attachment>					attachmentList;

	private AddAttachmentAdapter					addAttachmentAdapter;
	private ProgressDialog							dialog;
	/**
	 * Runs on the main thread. The adapter's delete button removes an item from attachmentList and
	 * then posts NOTIFY_ATTACH here, which refreshes the list.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case NOTIFY_ATTACH:
				addAttachmentAdapter.notifyDataSetChanged();
				break;
			}
			
		}
	};
	/**
	 * Reads the launch extras before calling initData, because the background request uses
	 * feedInfo and userId. userId and groupId fall back to 0 when the extras are absent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedsubmit);
		initTitleView("交作业");
		tvTitleBtnRight.setVisibility(View.VISIBLE);
		tvTitleBtnRight.setText("确定");
		tvTitleBtnRight.setOnClickListener(this);
		this.overridePendingTransition(com.brivelin.jyycauthorize.R.anim.pull_right_in, com.brivelin.jyycauthorize.R.anim.pull_rigth_out_half);
		feedDao = new FeedInfoDaoImpl<FeedInfo>(this);
		Intent intent = getIntent();

		// 初始化从上个界面传入的参数
		userId = intent.getLongExtra("userId", 0);
		feedInfo = (FeedInfo) intent.getSerializableExtra("feedInfo");
		name_student = intent.getStringExtra("name");
		avatarUrl_student = intent.getStringExtra("avatarUrl");
		groupId = intent.getLongExtra("groupId", 0);
		// 请求网络加载数据
		initData();

		// These views are looked up after initData starts. That order works because onPostExecute
		// is posted to the main thread and cannot run until onCreate has returned, so
		// layout_loading and ll_empty are set by then.
		layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);

		// 找到listview
		lv_addattachment = (NoScrollListview) findViewById(R.id.lv_addattachment);

		rl_addatttachment = (RelativeLayout) findViewById(R.id.rl_addattachment);

		et_tasksubmit = (EditText) findViewById(R.id.et_tasksubmit);

		// 设置监听处理
		rl_addatttachment.setOnClickListener(this);

		// Starts empty, so a submit with no attachments sends an empty list.
		attachmentList = new ArrayList<JYYP_Attachment>();

	}

	/**
	 * 设置数据适配
	 */
	private void initHeaderView(TaskInfo taskInfo,int score,int allscore) {

		// Fills the task header from the summary response, and the student's name and avatar from
		// the Intent extras. It is called only from initData's onPostExecute, after a non-null
		// result.
		ImageView cover_user_photo = (ImageView) findViewById(R.id.cover_user_photo);
		TextView tv_username = (TextView) findViewById(R.id.tv_username);
		TextView tv_action = (TextView) findViewById(R.id.tv_action);
		TextView tv_content = (TextView) findViewById(R.id.tv_content);
		TextView tv_taskdescription = (TextView) findViewById(R.id.tv_taskdescription);
		NoScrollLGridView gv_pic = (NoScrollLGridView) findViewById(R.id.gv_pic);
		NoScrollListview lv_attachment = (NoScrollListview) findViewById(R.id.lv_attachment);
		TextView tv_deadline = (TextView) findViewById(R.id.tv_deadline);
		TextView tv_isovertime = (TextView) findViewById(R.id.tv_isovertime);
		TextView tv_sendto = (TextView) findViewById(R.id.tv_sendto);
		TextView tv_time = (TextView) findViewById(R.id.tv_time);
		TextView tv_score = (TextView) findViewById(R.id.tv_score);
		TextView tv_defen = (TextView) findViewById(R.id.tv_defen);
		
		CircularImage cover_user_photo_student = (CircularImage) findViewById(R.id.cover_user_photo_student);
		TextView tv_name_student = (TextView) findViewById(R.id.tv_name_student);
		// 设置动作
		tv_action.setText("发布了一个作业");
		// Turns the protocol feed type into the numeric type used by the local DAO: TEXT 1, NOTICE
		// 2, TASK 3, VOTE 4, and any other type stays 0. It is used with the feed id and uid to
		// look up the send time below.
		int feedType = 0;
		// 获取消息id
		JYYP_FeedId feedId = taskInfo.getFeedId();
		long id = feedId.getFeedId();
		long uid = feedId.getOriginalUid();
		// 设置消息类型
		JYYP_FeedType type = feedId.getFeedType();
		switch (type) {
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
		// 设置用户姓名
		StaticData staticData = taskInfo.getStaticData();
		JYYP_UserInfoShort sender = staticData.getSender();
		String name = sender.getName();
		tv_username.setText(name);
		// 获取头像的url

		String avatarUrl = sender.getAvatarUrl() + "/1";
		// 设置用户头像
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The shared ImageLoader is configured with defaults before its first displayImage call
		// here.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		imageLoader.displayImage(avatarUrl, cover_user_photo);
		//设置学生信息
		tv_name_student.setText(name_student+" 提交作业如下:");
		imageLoader.displayImage(avatarUrl_student, cover_user_photo_student);
		// 设置消息内容
		String content = staticData.getContent();
		tv_content.setText(content);

		// 设置消息发送对象
		List<Receiver> receiverListList = staticData.getReceiverListList();
		// Builds "发送给:" followed by each receiver name with a trailing comma. For receivers A and
		// B this gives "发送给:A,B,", and cutting at the last comma leaves "发送给:A,B". With no
		// receivers there is no comma, so just "发送给:" is shown.
		StringBuffer sb = new StringBuffer();

		sb.append("发送给:");
		for (Receiver rec : receiverListList) {
			String receverName = rec.getName();
			sb.append(receverName + ",");
		}
		String receverName = sb.toString();
		// 没有接收者时没有逗号可去
		int lastCommaIndex = receverName.lastIndexOf(",");
		String receverNameWithOutLastComma = lastCommaIndex >= 0 ? receverName.substring(0, lastCommaIndex) : receverName;
		tv_sendto.setText(receverNameWithOutLastComma);
		

		// 设置附件的相关信息
		List<JYYP_Attachment> attachmentList = staticData.getAttachmentListList();
		// 如果有附件则设置附件
		final List<JYYP_Attachment> picAttachMentList = new ArrayList<JYYP_Attachment>();
		// Splits the task's attachments: Type_pic items go to the picture grid, and every other
		// type goes to the file list.
		List<JYYP_Attachment> otherAttachMentList = new ArrayList<JYYP_Attachment>();
		for (JYYP_Attachment attachment : attachmentList) {
			switch (attachment.getType()) {
			case Type_pic:
				picAttachMentList.add(attachment);
				break;
			default:// 加载到其它附件
				otherAttachMentList.add(attachment);
				break;
			}
		}
		// 加载图片附件
		gv_pic.setAdapter(new PicAttachMentAdapter(this, picAttachMentList));
		// Opens the image browser at the tapped position. It works because the grid and the
		// browser both use picAttachMentList, so the indexes match.
		gv_pic.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
				// 跳转到图片缩放界面
				ImageBrowerUtil.imageBrower(TaskSubmitActivity.this, position, picAttachMentList);

			}
		});
		// 加载其它附件
		lv_attachment.setAdapter(new AttachMentAdapter(this, otherAttachMentList));
		// 设置作业相关数据
		// 得到作业的截止日期
		EdmodoProtocol.JYYP_FeedGet_S.Info.Task.StaticData task = taskInfo.getTaskStaticData();
		// The deadline is shown through TimeUtils.getFormatTime, as is the send time below.
		long deadLine = task.getDeadLine();
		tv_deadline.setText("截止时间：" + TimeUtils.getFormatTime(deadLine));
		// 得到该作业的描述
		String descr = task.getDescr();
		tv_taskdescription.setText(descr);
		// 得到该消息的发送日期，这需要根据id 和 originalUid来重新在数据库中查询

		FeedInfo feedInfo = feedDao.findFeedByFeedId(id, uid, feedType, groupId);
		// This local feedInfo hides the field of the same name. It is the locally stored record
		// found by id, uid, mapped type and groupId, and only its send time is used.
		long sendTime = feedInfo.getSendTime();
		tv_time.setText(TimeUtils.getFormatTime(sendTime));
		// An allscore of 0 means the task has not been graded. Otherwise the score is shown as
		// score/total, for example 8/10.
		if(allscore==0){
			tv_score.setText("未评分");
		}else{
			tv_score.setText(score+"/"+allscore);
		}
	}

	/**
	 * 获取数据
	 */
	private void initData() {
		// Fetches the task summary off the main thread. A non-null result fills the header with
		// its task info and the student's score and total. A null result shows the empty view with
		// a failure toast. The loading overlay is hidden in both cases.
		new AsyncTask<Void, Void, JYYP_FeedGetTaskSummary_S>() {

			@Override
			protected JYYP_FeedGetTaskSummary_S doInBackground(Void... params) {
				FeedGetTaskSummaryTask feedGetTaskSummaryTask = new FeedGetTaskSummaryTask(TaskSubmitActivity.this);
				return feedGetTaskSummaryTask.getFeedGetTaskSummary_S("http://www.school-portal.example/client/app/feed/tasksummary/get", feedInfo, userId);
			}

			@Override
			protected void onPostExecute(JYYP_FeedGetTaskSummary_S result) {
				super.onPostExecute(result);
				// The total and the score both come from the student's submit info in the same
				// response.
				if (result != null) {
					// 该作业的详细信息
					TaskInfo taskInfo = result.getTaskInfo();
					//总分数
					int totalscore = result.getStudent().getUserSubmitInfo().getAllscore();
					//得分
					int score = result.getStudent().getUserSubmitInfo().getScore();
					//初始化视图
					initHeaderView(taskInfo,score,totalscore);
				} else {
					// 加载不出数据
					toast("加载失败");
					// The empty view is the only visible content after a failed load, because the
					// loading layout is hidden just below.
					ll_empty.setVisibility(View.VISIBLE);
				}
				// 屏蔽掉正在加载
				layout_loading.setVisibility(View.GONE);

			}
		}.execute();
	}

	private void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {

		// Two buttons are handled here: the add-attachment row opens a bottom popup of sources,
		// and the title-bar confirm button submits the answer.
		switch (v.getId()) {
		case R.id.rl_addattachment:
			// 弹出附件来源选择：拍照、相册、资源
			bottomPop = new BottomPop(this, onItemClickListener, R.array.attachment_setting_pop);
			// The BottomPop lists its entries from R.array.attachment_setting_pop. A click is
			// handled by onItemClickListener, whose positions 0, 1 and 2 must match the order of
			// that array.
			bottomPop.showAtLocation((View) findViewById(R.id.rl_addattachment), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		// 提交按钮:需要确定文字内容是否为空
		case R.id.tvTitleBtnRight:
			// The answer is trimmed first, so text made only of spaces counts as empty. The submit
			// is then refused with a toast, and the screen stays open.
			String content = et_tasksubmit.getText().toString().trim();
			if (null == content || "".equals(content)) {
				toast("你还没有填写答案哟");
				break;
			}
			//FeedId
			WritePBUtil writePBUtil = new WritePBUtil(this);
			// Builds the protocol feed id from the feedInfo passed in at launch, so the answer is
			// tied to the same feed that was loaded.
			JYYP_FeedId feedId = writePBUtil.writeFeedId(feedInfo.getFeedId(), feedInfo.getFeedType() , feedInfo.getOriginalUid());
			//提交作业
			submitTask(feedId, content, false);
			//关闭此界面
			Intent intent = new Intent();
			// RESULT_OK is set as soon as the request starts, not after the server replies. The
			// keyboard is hidden only when a focused view with a window token exists, because
			// hideSoftInputFromWindow needs that token.
			setResult(RESULT_OK, intent);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交作业
	 */
	private void submitTask(final JYYP_FeedId feedId, final String content, final boolean reqTaskResponse) {
		// Sends the answer text, the feed id and the current attachmentList in the background.
		// SUCCESS shows a success toast, while any other code or a null response shows a failure
		// toast.
		new AsyncTask<Void, Void, JYYP_FeedSubmitTask_S>() {

			@Override
			protected JYYP_FeedSubmitTask_S doInBackground(Void... params) {
				FeedSubmitTask feedSubmitTask = new FeedSubmitTask(TaskSubmitActivity.this);
				return feedSubmitTask.getFeedSubmitTask_S("http://www.school-portal.example/client/app/feed/submittask/set", feedId, content, attachmentList, reqTaskResponse);
			}

			@Override
			protected void onPostExecute(JYYP_FeedSubmitTask_S result) {
				super.onPostExecute(result);
				if (result != null) {

					JYYP_FeedSubmitTask_S.ResCode resCode = result.getResCode();
					switch (resCode) {
					case SUCCESS:
						toast("提交作业成功");
						result.getTaskDynamicData();
						if (reqTaskResponse) {
							result.getTaskResponse();
						}
						break;
					default:
						toast("加载失败");
						break;
					}
				} else {
					toast("加载失败");
				}
			}
		}.execute();
	}

	/**
	 * Handles the source popup: position 0 is the camera, 1 the gallery and 2 the resource picker.
	 * The popup is dismissed first whatever the choice.
	 */
	private OnItemClickListener	onItemClickListener	= new OnItemClickListener() {

														@Override
														public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {

															bottomPop.dismiss();
															switch (position) {
															case 0:
																// 选择拍照
																String status = Environment.getExternalStorageState();
																// The camera writes to public storage, so it starts
																// only when external storage is mounted; otherwise a
																// toast asks for an SD card.
																if (Environment.MEDIA_MOUNTED.equals(status)) {
																	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
																	File outDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
																	if (!outDir.exists()) {
																		outDir.mkdirs();
																	}
																	// The file is named after the current time in
																	// milliseconds, for example 1700000000000.jpg. The
																	// path is kept in picFileFullName because the camera
																	// writes to the EXTRA_OUTPUT Uri.
																	File outFile = new File(outDir, System.currentTimeMillis() + ".jpg");
																	picFileFullName = outFile.getAbsolutePath();
																	intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
																	intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
																	startActivityForResult(intent, SELECT_PIC_BY_TAKE_PHOTO);
																} else {
																	toast("请确认已经插入SD卡");
																}
																break;
															case 1:
																// 选择本地照片
																Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
																intent.addCategory(Intent.CATEGORY_OPENABLE);
																intent.setType("image/*");
																startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
																break;
															// AddAttachFromActivity is expected to return the
															// chosen items as a List of JYYP_FileItem under the
															// extra "selectedFileList".
															case 2:// 选择资源
																Intent resIntent = new Intent(TaskSubmitActivity.this, AddAttachFromActivity.class);
																startActivityForResult(resIntent, SELECT_PIC_BY_PICK_RESOURCE);
																break;
															}
														}
													};

	/**
	 * 添加附件点击
	 */
	private OnClickListener		itemsOnClick		= new OnClickListener() {
														@Override
														public void onClick(View v) {

															attachmentSettingPopuWindow.dismiss();
															switch (v.getId()) {
															case R.id.btn_take_photo:// 拍照
																String status = Environment.getExternalStorageState();
																if (Environment.MEDIA_MOUNTED.equals(status)) {
																	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
																	File outDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
																	if (!outDir.exists()) {
																		outDir.mkdirs();
																	}
																	File outFile = new File(outDir, System.currentTimeMillis() + ".jpg");
																	picFileFullName = outFile.getAbsolutePath();
																	intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
																	intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
																	startActivityForResult(intent, SELECT_PIC_BY_TAKE_PHOTO);
																} else {
																	toast("请确认已经插入SD卡");
																}
																break;
															case R.id.btn_pick_photo:// 相册
																Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
																intent.addCategory(Intent.CATEGORY_OPENABLE);
																intent.setType("image/*");
																startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
																break;
															case R.id.btn_pick_resource:// 资源
																Intent resIntent = new Intent(TaskSubmitActivity.this, AddAttachFromActivity.class);
																startActivityForResult(resIntent, SELECT_PIC_BY_PICK_RESOURCE);
																break;
															default:
																break;
															}
														}

													};

	/**
	 * Routes each returned result by its request code. Photos from the gallery or camera are
	 * compressed by ImageCompressUtil.getimage and uploaded through pushPhoto, while picked
	 * resources become attachments straight away.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 相册选择照片
		case SELECT_PIC_BY_PICK_PHOTO:
			// The picked content Uri is turned into a file path by PicPathUtil; a result with no
			// Uri shows a toast instead.
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				if (uri != null) {
					// 文件地址
					String picFilePath = PicPathUtil.getPath(this, uri);
					Bitmap bitmap = ImageCompressUtil.getimage(picFilePath);
					pushPhoto(picFilePath, bitmap);
				} else {
					toast("从相册获取图片失败");
				}
			}

			break;
		// 拍照选择照片
		case SELECT_PIC_BY_TAKE_PHOTO:
			if (resultCode == RESULT_OK) {

				// The photo is read from the path saved before the camera started. Nothing happens
				// if that path was never set.
				if (picFileFullName != null) {
					Bitmap bitmap = ImageCompressUtil.getimage(picFileFullName);
					pushPhoto(picFileFullName, bitmap);
				}

			} else {
				// A user cancel is silent; only other non-OK results show the failure toast.
				if (resultCode != RESULT_CANCELED) {
					toast("拍照失败");
				}
			}
			break;
		case SELECT_PIC_BY_PICK_RESOURCE:
			// A null Intent, for example when the user backs out of the picker, adds nothing.
			if (data != null) {
				List<JYYP_FileItem> selectedFileList = (List<JYYP_FileItem>) data.getSerializableExtra("selectedFileList");
				for (JYYP_FileItem fileItem : selectedFileList) {
					JYYP_Attachment.Builder attachment = JYYP_Attachment.newBuilder();
					attachment.setType(fileItem.getType());
					attachment.setExt(fileItem.getExt());
					// The title joins the file name and extension, so a name "notes" with ext
					// "pdf" gives "notes.pdf". The resource id and id Uri are copied so the server
					// can find the file.
					attachment.setTitle(fileItem.getName() + "." + fileItem.getExt());
					attachment.setRid(fileItem.getResourceId());
					attachment.setUrl(fileItem.getIdUri());
					attachmentList.add(attachment.build());
				}
				// The adapter is created the first time any attachment exists, by either this path
				// or pushPhoto. After that the same list is only refreshed.
				if (addAttachmentAdapter == null) {
					addAttachmentAdapter = new AddAttachmentAdapter(attachmentList,handler);
					lv_addattachment.setAdapter(addAttachmentAdapter);
				} else {
					addAttachmentAdapter.notifyDataSetChanged();
				}
			}

			break;
		}
	}

	/**
	 * Uploads one photo, then appends the returned attachment to attachmentList. A progress dialog
	 * stays up from onPreExecute until onPostExecute, on success or failure.
	 */
	private void pushPhoto(final String realPath, final Bitmap bitmap) {

		final UploadInfo info = new UploadInfo();
		// The name is the text after the last '/' and the extension the text after the last '.'.
		// For "/x/Pictures/123.jpg" that gives "123.jpg" and "jpg". With no '.', the extension is
		// the whole path and the JPEG content type is used.
		String name = realPath.substring(realPath.lastIndexOf("/") + 1);
		info.setName(name);
		String ext = realPath.substring(realPath.lastIndexOf(".") + 1);
		info.setExt(ext);
		// Only png gets image/png; jpg and any other extension are sent with the JPEG content
		// type.
		if ("jpg".equalsIgnoreCase(ext)) {
			info.setContentType("application/x-jpg");
		} else if ("png".equalsIgnoreCase(ext)) {
			info.setContentType("image/png");
		} else {
			info.setContentType("application/x-jpg");
		}
		// Marks the upload as a feed file in folder type 0.
		info.setOrigin("FEED");
		info.setFolderType(0);

		new AsyncTask<Void, Void, JYYP_FileUpload_S>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgress(TaskSubmitActivity.this, "附件上传中");
			}

			@Override
			protected JYYP_FileUpload_S doInBackground(Void... params) {
				FileUploadTask fileUploadTask = new FileUploadTask(TaskSubmitActivity.this);
				return fileUploadTask.getFileUpload_S("http://www.school-portal.example/client/app/file/upload", info, realPath, bitmap);
			}

			@Override
			protected void onPostExecute(JYYP_FileUpload_S upload_S) {
				super.onPostExecute(upload_S);
				if (upload_S != null) {
					JYYP_FileUpload_S.ResCode resCode = upload_S.getResCode();
					// Each error code from the upload response has its own toast message; a code
					// not listed here shows nothing.
					switch (resCode) {
					case SUCCESS:
						JYYP_Attachment att = upload_S.getAttachment();
						attachmentList.add(att);
						// The server's attachment, not the local path, is what gets stored, so the
						// submit sends its url and metadata.
						if (addAttachmentAdapter == null) {
							addAttachmentAdapter = new AddAttachmentAdapter(attachmentList, handler);
							lv_addattachment.setAdapter(addAttachmentAdapter);
						} else {
							addAttachmentAdapter.notifyDataSetChanged();
						}

						break;
					case FAIL:
						toast("头像上传失败");
						break;
					case USERSPACE_ENOUGH:
						toast("用户空间不足");
						break;
					case FASTDFS_ERR:
						toast("文件储存异常");
						break;
					case DALSAVE_ERR:
						toast("数据库保存异常");
						break;
					case FILEID_NULL:
						toast("fileID is null");
						break;
					case UPFILE_NULL:
						toast("上传无文件内容");
						break;
					default:
						break;
					}
				} else {

					toast("头像上传失败");
				}
				// 屏蔽掉正在上传
				closeProgress();

			}
		}.execute();
	}

	private String getRealPathFromURI(Uri contentUri) {
		String res = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			res = cursor.getString(column_index);
		} catch (Exception e) {
			res = contentUri.getPath();

		}
		return res;
	}

	/**
	 * 弹出一个加载上传对话框
	 */
	private void showProgress(Context context, String text) {
		// Each call makes a new dialog and keeps only the latest one in the field, which
		// closeProgress then dismisses.
		dialog = new ProgressDialog(context);
		dialog.setMessage(text);
		dialog.show();
	}

	/**
	 * 关闭弹出框
	 */
	private void closeProgress() {
		// Dismisses only a dialog that exists and is still showing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Marks the page start and resume for MobclickAgent analytics. onPause closes both with
		// the same page name.
		MobclickAgent.onPageStart("TaskSubmitActivity");

		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("TaskSubmitActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Lists the attachments chosen for submission. Pictures get a preview from the server, other
	 * types get an icon, and each row has a delete button.
	 */
	public class AddAttachmentAdapter extends BaseAdapter {
		private List<JYYP_Attachment> mList;

		private ImageDownLoader mImageDownLoader;
		private LayoutInflater inflater;
		private Handler handler;
		public AddAttachmentAdapter(List<JYYP_Attachment> list,Handler handler) {
			mList = list;
			this.handler = handler;
			// The inflater and the image downloader both use the activity as their context.
			inflater = LayoutInflater.from(TaskSubmitActivity.this);
			mImageDownLoader = new ImageDownLoader(TaskSubmitActivity.this);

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
			// The row position is used as the id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A new row is inflated for every call, so the delete listener below always uses the
			// current position.
			View view = inflater.inflate(R.layout.item_lv_addattach, null);
			// 初始化内部组件Views
			final ImageView iv_addattach = (ImageView) view.findViewById(R.id.iv_addattach);
			TextView tv_attachname = (TextView) view.findViewById(R.id.tv_attachname);
			ImageView iv_attachdelete = (ImageView) view.findViewById(R.id.iv_attachdelete);
			switch (mList.get(position).getType()) {
			case Type_pic:
				// The preview URL is the prefix plus the attachment url plus "/1". Removing that
				// suffix and taking the last path part gives the cache key: "/g/M00/ab.jpg"
				// becomes ".../g/M00/ab.jpg/1" with the key "ab.jpg".
				String url = "http://www.school-portal.example/fastdfs/prev" + mList.get(position).getUrl() + "/1";
				String avatarUrl_new = url.substring(0, url.lastIndexOf("/"));
				String filename = avatarUrl_new.substring(avatarUrl_new.lastIndexOf("/") + 1);
				// The cached bitmap is used first. Otherwise a download starts, and its listener
				// sets the image when it arrives. Meanwhile a bitmap returned straight away is
				// shown, or the empty_photo placeholder.
				Bitmap b = mImageDownLoader.showCacheBitmap(filename);
				if (b != null) {
					iv_addattach.setImageBitmap(b);
				} else {
					b = mImageDownLoader.downloadImage(url, new ImageDownLoader.onImageLoaderListener() {
						@Override
						public void onImageLoader(Bitmap bitmap, String url) {
							if (iv_addattach != null && bitmap != null) {
								iv_addattach.setImageBitmap(bitmap);
							}
						}
					});
					if (b != null) {
						iv_addattach.setImageBitmap(b);
					} else {
						// 设置默认
						iv_addattach.setImageDrawable(getResources().getDrawable(R.drawable.empty_photo));
					}
				}
				break;
			default:
				setIcon(iv_addattach, mList.get(position));
				break;
			}
			String name = mList.get(position).getTitle();
			tv_attachname.setText(name);
			//删除点击
			iv_attachdelete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removes from the activity's attachmentList, which is the list this adapter
					// shows because it is built with that list. The refresh is then posted to the
					// handler.
					attachmentList.remove(position);
					Message msg = Message.obtain();
					msg.what = NOTIFY_ATTACH;
					handler.sendMessage(msg);
				}
			});
			return view;
		}

		private void setIcon(ImageView iv_icon_attachment, JYYP_Attachment atttachment) {
			// Picks an icon by attachment type, and for documents and audio also by extension. A
			// document with no matching extension keeps the layout's default image, because every
			// row is freshly inflated.
			switch (atttachment.getType()) {
			case Type_nomal:// 正常文件
				iv_icon_attachment.setImageResource(R.drawable.icon_other);
				break;
			case Type_doc:// 文档
				if ("pdf".equalsIgnoreCase(atttachment.getExt())) {
					iv_icon_attachment.setImageResource(R.drawable.icon_pdf);
				}
				if ("doc".equals(atttachment.getExt()) || "docx".equals(atttachment.getExt())) {
					iv_icon_attachment.setImageResource(R.drawable.icon_doc);
				}
				if ("ppt".equalsIgnoreCase(atttachment.getExt()) || "pptx".equalsIgnoreCase(atttachment.getExt())) {
					iv_icon_attachment.setImageResource(R.drawable.icon_ppt);
				}
				if ("txt".equalsIgnoreCase(atttachment.getExt())) {
					iv_icon_attachment.setImageResource(R.drawable.icon_txt);
				}
				if ("xlsx".equalsIgnoreCase(atttachment.getExt()) || "xls".equalsIgnoreCase(atttachment.getExt())) {
					iv_icon_attachment.setImageResource(R.drawable.icon_excel);
				}
				break;
			case Type_link:// 链接
				iv_icon_attachment.setImageResource(R.drawable.icon_link);
				break;
			case Type_audio:// 音频
				if ("mp3".equalsIgnoreCase(atttachment.getExt())) {
					iv_icon_attachment.setImageResource(R.drawable.icon_mp3);
				} else {
					iv_icon_attachment.setImageResource(R.drawable.icon_audio);
				}
				break;
			case Type_tv:// 视频
				iv_icon_attachment.setImageResource(R.drawable.icon_video);
				break;
			case Type_zip:// 压缩文件
				iv_icon_attachment.setImageResource(R.drawable.icon_rar);
				break;
			case Type_folder:// 云端文件夹
				iv_icon_attachment.setImageResource(R.drawable.icon_folder);
				break;
			case Type_luke:// 微课
				iv_icon_attachment.setImageResource(R.drawable.icon_weike);
				break;
			default:
				break;
			}
		}
	
	}
	
}
