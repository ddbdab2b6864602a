/*
 * Lets a user compose and send a task feed made of a title, content, a deadline, receivers chosen
 * in UserReceiverListActivity, and attachments that are either uploaded photos or resources chosen
 * in AddAttachFromActivity. Results from those screens arrive in onActivityResult, which fills
 * receiverList, the six group maps and attachmentList. The send button checks these fields and
 * passes them to sendFeed, which posts on an AsyncTask and then toasts the server's result code.
 * Photos go through pushPhoto, which uploads the file and appends the returned attachment.
 * AddAttachmentAdapter shows attachmentList itself, and its delete buttons remove from that same
 * list before refreshing through the handler.
 */
package com.brivelin.jyyclient.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_Attachment;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedSet_C.Receiver;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedSet_S;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedType;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FileItem;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FileUpload_S;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_GroupInfoShort;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.bean.UploadInfo;
import com.brivelin.jyyclient.task.FeedSetTask;
import com.brivelin.jyyclient.task.FileUploadTask;
import com.brivelin.jyyclient.ui.base.ShowActivity;
import com.brivelin.jyyclient.ui.custom.BottomPop;
import com.brivelin.jyyclient.ui.custom.NoScrollListview;
import com.brivelin.jyyclient.util.ImageCompressUtil;
import com.brivelin.jyyclient.util.ImageDownLoader;
import com.brivelin.jyyclient.util.ImageDownLoader.onImageLoaderListener;
import com.brivelin.jyyclient.util.PicPathUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 描述:发送作业
 */
public class SetTaskActivity extends ShowActivity implements OnClickListener {
	private final static int RECEIVER_RESULT=1;
	/**
	 * Request code for UserReceiverListActivity; its result is read in the RECEIVER_REQUEST branch
	 * of onActivityResult.
	 */
	private final static int RECEIVER_REQUEST=2;
	/**
	 * Result code handed to the caller through setResult just before this screen finishes after a
	 * send.
	 */
	private final static int SEEDFEEDTASK_RESULT=122;
	
	/**
	 * Read from the launching intent with a default of 0 and forwarded to the receiver picker.
	 */
	private long groupId;
	private LinearLayout ll_sendto;
	private TextView tv_receiver;
	private TextView tv_deadline;
	private LinearLayout rl_addattachment;
	private NoScrollListview lv_addattachment;
	private RelativeLayout rl_deadline;
	private EditText et_content;
	private EditText et_title;
	
	private BottomPop bottomPop;

	/**
	 * Stays null until the receiver picker returns data, and is replaced as a whole on each
	 * return.
	 */
	private List<Receiver> receiverList;
	
	/**
	 * Created in onCreate and shared with AddAttachmentAdapter. Upload and resource results append
	 * to it, and the row delete buttons remove from it.
	 */
	private List<JYYP_Attachment> attachmentList;

	private ProgressDialog dialog;

	/**
	 * Absolute path of the file the camera is asked to write. It is set before the camera starts
	 * so that onActivityResult can load the photo, because the camera result is not read for a
	 * path.
	 */
	private String picFileFullName;
	/**
	 * Request codes for the three attachment sources, each matched to a branch in
	 * onActivityResult.
	 */
	private final static int SELECT_PIC_BY_PICK_PHOTO = 10;
	private final static int SELECT_PIC_BY_TAKE_PHOTO = 20;
	private final static int SELECT_PIC_BY_PICK_RESOURCE = 30;
	private AttachmentSettingPopuWindow attachmentSettingPopuWindow;
	private AddAttachmentAdapter addAttachmentAdapter;

	/**
	 * The six group maps are only carried through this screen: they are sent to the picker as
	 * extras and overwritten by the maps it returns. Each one is null before the first return.
	 */
	private Map<JYYP_GroupInfoShort, Boolean> map_class;

	private Map<JYYP_GroupInfoShort, Boolean> map_parent;

	private Map<JYYP_GroupInfoShort, Boolean> map_notGroup;

	private Map<JYYP_GroupInfoShort, Boolean> map_cooperative;

	private Map<JYYP_GroupInfoShort, Boolean> map_littleGroup;

	private Map<JYYP_GroupInfoShort, Boolean> map_school;
	
	private static final int NOTIFY_ATTACH=10;
	/**
	 * Created during construction, so it runs on the main thread. A row's delete click posts
	 * NOTIFY_ATTACH, and the list refresh happens after that click handler returns.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NOTIFY_ATTACH:
				addAttachmentAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * Maps the bottom sheet rows by position: 0 opens the camera, 1 the image picker and 2 the
	 * resource picker, so the order of R.array.attachment_setting_pop must stay the same.
	 */
	private OnItemClickListener onItemClickListener=new OnItemClickListener() {


		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The sheet is dismissed before any branch runs, so it is also closed when the SD card
			// check fails.
			bottomPop.dismiss();
			Intent intent;
			switch (position) {
			case 0:
				// 如果有SD卡
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// 设置图片生成地址
					File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
					// The public Pictures folder may not exist yet, and the camera needs it as the
					// target for its output file.
					if (!path.exists()) {
						path.mkdirs();
					}
					// 这里以时间为图片命名
					File pictureFile = new File(path, System.currentTimeMillis() + ".jpg");
					// Kept in the field, because the camera returns no path and the
					// SELECT_PIC_BY_TAKE_PHOTO branch needs this one.
					picFileFullName = pictureFile.getAbsolutePath();
					// 设置图片生成地址
					Uri pictureUri = Uri.fromFile(pictureFile);
					// 设置拍照后图片保存到指定路径
					intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
					// 设置拍照质量，取值0到1。1是高质量
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					startActivityForResult(intent, SELECT_PIC_BY_TAKE_PHOTO);
				} else {
					toast("请确认已经插入SD卡");
				}
				break;
			case 1:
				// Lets any app that serves openable image content answer. The chosen URI is
				// resolved to a file path in onActivityResult.
				intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
				break;
			case 2:
				// The chosen resources come back as a serializable list under "selectedFileList".
				intent=new Intent(SetTaskActivity.this,AddAttachFromActivity.class);
				startActivityForResult(intent,SELECT_PIC_BY_PICK_RESOURCE);
				break;
			}
		}

	};

	
	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {

		// Runs the same three actions as onItemClickListener, chosen by button id instead of row
		// position, and closes attachmentSettingPopuWindow first.
		public void onClick(View v) {
			attachmentSettingPopuWindow.dismiss();
			Intent intent;
			switch (v.getId()) {
			case R.id.btn_take_photo:
					// 如果有SD卡
					if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// 设置图片生成地址
						File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
						if (!path.exists()) {
							path.mkdirs();
						}
						// 这里以时间为图片命名
						File pictureFile = new File(path, System.currentTimeMillis() + ".jpg");
						picFileFullName = pictureFile.getAbsolutePath();
						// 设置图片生成地址
						Uri pictureUri = Uri.fromFile(pictureFile);
						// 设置拍照后图片保存到指定路径
						intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
						// 设置拍照质量，取值0到1。1是高质量
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
						startActivityForResult(intent, SELECT_PIC_BY_TAKE_PHOTO);
					} else {
						toast("请确认已经插入SD卡");
					}
				break;
			case R.id.btn_pick_photo:
				intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
				break;
			case R.id.btn_pick_resource:
				intent=new Intent(SetTaskActivity.this,AddAttachFromActivity.class);
				startActivityForResult(intent,SELECT_PIC_BY_PICK_RESOURCE);
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settask);
		// Uses slide animations from another module's resources when this screen opens.
		overridePendingTransition(com.brivelin.jyycauthorize.R.anim.pull_right_in,
				com.brivelin.jyycauthorize.R.anim.pull_rigth_out_half);
		
		initTitleView("发送作业");
		// The title's right-hand button becomes the "发送" (send) action and is handled by this
		// class's onClick under R.id.tvTitleBtnRight.
		tvTitleBtnRight.setVisibility(View.VISIBLE);
		tvTitleBtnRight.setText("发送");
		tvTitleBtnRight.setOnClickListener(this);
		// Only changes the text colour while the button is pressed. It returns false, so the touch
		// is not consumed and the click still reaches onClick.
		tvTitleBtnRight.setOnTouchListener(new OnTouchListener() {

			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tvTitleBtnRight.setTextColor(getResources().getColor(R.color.text_color_blue));
					break;
				case MotionEvent.ACTION_UP:
					tvTitleBtnRight.setTextColor(getResources().getColor(R.color.white));
					break;
				case MotionEvent.ACTION_OUTSIDE:
					break;
				default:
					break;
				}
				return false;
			}
		});
		
		initView();

		// Must exist before any upload or resource result appends to it.
		attachmentList = new ArrayList<JYYP_Attachment>();
		Intent intent=getIntent();
		groupId=intent.getLongExtra("groupId",0);
		
	}

	/**
	 * Finds the form views and sends clicks on the receiver, attachment and deadline rows to
	 * onClick.
	 */
	private void initView() {
		ll_sendto = (LinearLayout) findViewById(R.id.ll_sendto);
		tv_receiver = (TextView) findViewById(R.id.tv_receiver);
		rl_addattachment = (LinearLayout) findViewById(R.id.rl_addattachment);
		lv_addattachment=(NoScrollListview) findViewById(R.id.lv_addattachment);
		rl_deadline = (RelativeLayout) findViewById(R.id.rl_deadline);
		tv_deadline = (TextView) findViewById(R.id.tv_deadline);
		et_content = (EditText) findViewById(R.id.et_content);
		et_title=(EditText) findViewById(R.id.et_title);
		
		ll_sendto.setOnClickListener(this);
		rl_addattachment.setOnClickListener(this);
		rl_deadline.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_addattachment:
			
			// A new BottomPop is built on each tap, and its row clicks go to onItemClickListener.
			bottomPop=new BottomPop(SetTaskActivity.this, onItemClickListener, R.array.attachment_setting_pop);
			
			bottomPop.showAtLocation((View) findViewById(R.id.rl_addattachment),
					Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.ll_sendto:
			Intent sendtoIntent=new Intent(SetTaskActivity.this,UserReceiverListActivity.class);
			
			// Null maps are put in as is on the first open, before any picker result.
			sendtoIntent.putExtra("map_class", (Serializable)map_class);
			sendtoIntent.putExtra("map_parent", (Serializable)map_parent);
			sendtoIntent.putExtra("map_notGroup", (Serializable)map_notGroup);
			sendtoIntent.putExtra("map_cooperative", (Serializable)map_cooperative);
			sendtoIntent.putExtra("map_littleGroup", (Serializable)map_littleGroup);
			sendtoIntent.putExtra("map_school", (Serializable)map_school);
			sendtoIntent.putExtra("groupId", groupId);
			//消息类型
			sendtoIntent.putExtra("feedType", JYYP_FeedType.TASK.getNumber());
			
			startActivityForResult(sendtoIntent, RECEIVER_REQUEST);
			break;
		case R.id.rl_deadline:
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this); 
			View view=View.inflate(SetTaskActivity.this, R.layout.layout_date_time_dialog, null);
			final DatePicker datePicker=(DatePicker) view.findViewById(R.id.date_picker);
			final TimePicker timePicker=(TimePicker) view.findViewById(R.id.time_picker);
			
			builder.setView(view);
			
			
			// Captures the time the dialog opened. The date listener below uses it as the earliest
			// date allowed.
			final Calendar cal=Calendar.getInstance();
			
			cal.setTimeInMillis(System.currentTimeMillis());
			// Any date earlier than the captured day snaps back to today. For example, if today is
			// day 15 of a month and the user picks day 10 of that month, the third branch resets
			// the picker. The time of day is not limited here; a past time is rejected when
			// sending.
			datePicker.init(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH), 
					new OnDateChangedListener(){
						@Override  
                        public void onDateChanged(DatePicker view, int year,  
                                int monthOfYear, int dayOfMonth) {  
                            // 不允许选择今天之前的日期
							if(year<cal.get(Calendar.YEAR)){
								view.updateDate(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
							}else if (year==cal.get(Calendar.YEAR)&&monthOfYear<cal.get(Calendar.MONTH)) {
								view.updateDate(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
							}else if (year==cal.get(Calendar.YEAR)&&monthOfYear==cal.get(Calendar.MONTH)&&dayOfMonth<cal.get(Calendar.DAY_OF_MONTH)) {
								view.updateDate(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
							}
						}  
			});
			// 24-hour mode makes getCurrentHour return 0 to 23, the range HH expects when the text
			// is parsed on send.
			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
			
			// Only a positive button exists. Leaving the dialog any other way keeps the previous
			// deadline text.
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Builds the text that the "yyyy-MM-dd HH:mm" pattern below parses back. The
					// month is zero-based in DatePicker, hence the +1. Hour and minute are not
					// zero-padded, e.g. 9 and 5 give "9:5", which HH:mm still reads as 09:05.
					StringBuffer sb = new StringBuffer();  
		              sb.append(String.format("%d-%02d-%02d",  
		            		  datePicker.getYear(),  
		            		  datePicker.getMonth() + 1,  
		                      datePicker.getDayOfMonth()));  
		              sb.append("  ");  
		              sb.append(timePicker.getCurrentHour())  
		                      .append(":").append(timePicker.getCurrentMinute());  
		  
		              tv_deadline.setText(sb);  
		              dialog.cancel();  
				}
			});
			
			Dialog dialogFinal=builder.create();
			dialogFinal.show();
			
			break;
			case R.id.tvTitleBtnRight:
				// The checks run in order (receivers, title, content, deadline, then the deadline
				// compared with now). The first one that fails shows a toast and stops the send.
				String title=et_title.getText().toString().trim();
				String content=et_content.getText().toString().trim();
				String deadLine=tv_deadline.getText().toString().trim();
				
				// Only null is rejected here. That is the state until UserReceiverListActivity
				// first returns data, and after it returns with nobody chosen.
				if (receiverList==null) {
					toast("接收人不能为空");
					return;
				}
				
				// Because the text is trimmed, a title made only of spaces is rejected as empty.
				if (title==null||"".equals(title)) {
					toast("作业题目不能为空");
					return;
				}
				
				if (content==null||"".equals(content)) {
					toast("作业内容不能为空");
					return;
				}
				
				if (deadLine==null||"".equals(deadLine)) {
					toast("还未设置截止时间");
					return;
				}
				
				// If parsing fails, the value stays 0. That is earlier than the current time, so
				// the next check rejects the send.
				long deadLineTime = 0;
				SimpleDateFormat sdf;
				try {
					sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					deadLineTime=sdf.parse(deadLine).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				// Compares the deadline with the time of the tap, to the minute. A deadline of
				// today at 09:05 entered at 09:30 is rejected.
				if (deadLineTime<System.currentTimeMillis()) {
					toast("截止时间小于发送时间");
					return;
				}
				
				// The send runs in the background and goes on after finish() below. Its toast
				// appears when the task completes.
				sendFeed(title, attachmentList, receiverList, content, deadLineTime);
				
				Intent intent=new Intent();
				// Set before finish so the caller gets SEEDFEEDTASK_RESULT whether or not the send
				// later succeeds.
				setResult(SEEDFEEDTASK_RESULT, intent);
				
				// Hides the keyboard only when a focused view with a window token exists.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null){
		            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		        }
				
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Posts the feed on an AsyncTask. The parameters are final because the anonymous task reads
	 * them.
	 */
	private void sendFeed(final String title, final List<JYYP_Attachment> list,
			final List<Receiver> receiverList, final String content,
			final long deadLine) {
		AsyncTask<Void, Void, JYYP_FeedSet_S> asyncTask=new AsyncTask<Void, Void, JYYP_FeedSet_S>() {

			@Override
			protected JYYP_FeedSet_S doInBackground(Void... params) {
				FeedSetTask feedSetTask=new FeedSetTask(SetTaskActivity.this);
				// Sends as feed type TASK, with the deadline in epoch milliseconds.
				JYYP_FeedSet_S feedSet_S= feedSetTask.getfeedSet_SByTASK("http://www.eduplatform.example/client/demo/feed/set",
						JYYP_FeedType.TASK,title, list, receiverList, content, deadLine,false,false);
				return feedSet_S;
			}

			@Override
			protected void onPostExecute(JYYP_FeedSet_S feedSet_S) {
				super.onPostExecute(feedSet_S);
				// A null response gives a generic failure toast. Result codes other than the three
				// listed show nothing.
				if (feedSet_S!=null) {
					switch (feedSet_S.getResCode()) {
					case SUCCESS:
						toast("作业发送成功");
						break;
					case FAIL:
						toast("作业发送失败");
						break;
					case RECEIVER_NULL:
						toast("接收人不存在");
						break;
					default:
						break;
					}
				}else {
					toast("发送失败");
				}
				
			}
			
		};
		asyncTask.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SetTaskActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SetTaskActivity"); // 保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Each branch is chosen by requestCode. Result-code checks differ between branches.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SELECT_PIC_BY_TAKE_PHOTO:
			if (resultCode == Activity.RESULT_OK) {
				// Uses the field set when the camera was launched, not anything in data.
				if (picFileFullName != null) {
					Bitmap bm = ImageCompressUtil.getimage(picFileFullName);
					pushPhoto(picFileFullName, bm);
				}
			} else {
				// A cancelled capture is silent; any other non-OK result shows a failure toast.
				if (resultCode != Activity.RESULT_CANCELED) {
					toast("拍照失败");
				}
			}
			break;
		case SELECT_PIC_BY_PICK_PHOTO:
			if (resultCode == Activity.RESULT_OK) {
				Uri imageFileUri = data.getData();
				if (imageFileUri != null) {
					// This local variable hides the field of the same name. The gallery URI is
					// turned into a file path by PicPathUtil.
					String picFileFullName = PicPathUtil.getPath(
							this, imageFileUri);
					Bitmap bm = ImageCompressUtil.getimage(picFileFullName);
					pushPhoto(picFileFullName, bm);
				} else {
					toast("从相册获取图片失败");
				}
			}
			break;

		case SELECT_PIC_BY_PICK_RESOURCE:
			// data is null when the resource picker returns without a result. Each chosen item
			// becomes an attachment whose title is name plus "." plus ext, so "notes" and "pdf"
			// give "notes.pdf".
			if (data!=null) {
				List<JYYP_FileItem> selectedFileList=(List<JYYP_FileItem>) data.getSerializableExtra("selectedFileList");
				for(JYYP_FileItem fileItem:selectedFileList) {
						JYYP_Attachment.Builder attachment=JYYP_Attachment.newBuilder();
						attachment.setType(fileItem.getType());
						attachment.setExt(fileItem.getExt());
						attachment.setTitle(fileItem.getName()+"."+fileItem.getExt());
						attachment.setRid(fileItem.getResourceId());
						attachment.setUrl(fileItem.getIdUri());
						attachmentList.add(attachment.build());
				}
				
				// The adapter is created on the first attachment from either source and then only
				// refreshed, because it holds this same list.
				if(addAttachmentAdapter==null){
					addAttachmentAdapter=new AddAttachmentAdapter(attachmentList,handler);
					lv_addattachment.setAdapter(addAttachmentAdapter);
				}else {
					addAttachmentAdapter.notifyDataSetChanged();
				}
			}
			break;
		case RECEIVER_REQUEST:
			if (data!=null) {
				map_class = (Map<JYYP_GroupInfoShort, Boolean>) data.getSerializableExtra("map_class");
				map_parent = (Map<JYYP_GroupInfoShort, Boolean>) data.getSerializableExtra("map_parent");
				map_notGroup = (Map<JYYP_GroupInfoShort, Boolean>) data.getSerializableExtra("map_notGroup");
				map_cooperative = (Map<JYYP_GroupInfoShort, Boolean>) data.getSerializableExtra("map_cooperative");
				map_littleGroup = (Map<JYYP_GroupInfoShort, Boolean>) data.getSerializableExtra("map_littleGroup");
				map_school = (Map<JYYP_GroupInfoShort, Boolean>) data.getSerializableExtra("map_school");
				
				// The label shows the receiver names joined by commas. For names A and B the
				// buffer holds "A,B," and cutting at the last comma leaves "A,B".
				receiverList = (List<Receiver>) data.getSerializableExtra("receiverList");
				if (receiverList!=null&&receiverList.size()>0) {
					StringBuffer sb=new StringBuffer();
					for (Receiver receiver : receiverList) {
						String name=receiver.getName();
						sb.append(name).append(",");
						
					}
					String substring = sb.substring(0,sb.lastIndexOf(","));
					tv_receiver.setText(substring);
				}else {
					// An empty or missing list clears the label.
					tv_receiver.setText(null);
				}
				
			}
			break;

		default:
			break;
		}
	}

	//获取系统图库图片的路径
	private String getRealPathFromURI(Uri contentUri) {
		String fileAbsPath;
		// Reads the DATA column of the first row for the URI. Any exception, for example a missing
		// column, falls back to the URI's own path.
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} catch (Exception e) {
			fileAbsPath = contentUri.getPath();
		}
		return fileAbsPath;
	}

	/**
	 * Takes the file name after the last '/' and the extension after the last '.';
	 * "/x/Pictures/123.jpg" gives "123.jpg" and "jpg". A path with no '.' makes the extension the
	 * whole path.
	 */
	private void pushPhoto(String picPath, Bitmap bitmap) {
		final UploadInfo uploadInfo = new UploadInfo();
		String name = picPath.substring(picPath.lastIndexOf("/") + 1);
		uploadInfo.setName(name);
		String ext = picPath.substring(picPath.lastIndexOf(".") + 1);
		uploadInfo.setExt(ext);
		// jpg and any unrecognised extension get "application/x-jpg"; only png gets "image/png".
		if ("jpg".equalsIgnoreCase(ext)) {
			uploadInfo.setContentType("application/x-jpg");
		} else if ("png".equalsIgnoreCase(ext)) {
			uploadInfo.setContentType("image/png");
		} else {
			uploadInfo.setContentType("application/x-jpg");
		}

		uploadInfo.setOrigin("FEED");
		uploadInfo.setFolderType(0);
		
		new AsyncTask<Void, Void, JYYP_FileUpload_S>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The progress dialog opens before the upload and is closed in onPostExecute on
				// every result path.
				showProgress(SetTaskActivity.this, "附件上传中");
			}

			protected JYYP_FileUpload_S doInBackground(Void... params) {
				FileUploadTask task = new FileUploadTask(SetTaskActivity.this);
				JYYP_FileUpload_S fileUpload_S = task.getFileUpload_S(
						"http://www.eduplatform.example/client/demo/file/upload", uploadInfo, picPath, bitmap);
				return fileUpload_S;
			}

			@Override
			protected void onPostExecute(JYYP_FileUpload_S result) {
				super.onPostExecute(result);
				if (result != null) {
					switch (result.getResCode()) {
					case SUCCESS:
						// On success the server's attachment is added to the shared list, and the
						// adapter is created or refreshed the same way as for resource picks.
						JYYP_Attachment attachment=result.getAttachment();
						attachmentList.add(attachment);
						if (addAttachmentAdapter==null) {
							addAttachmentAdapter=new AddAttachmentAdapter(attachmentList,handler);
							lv_addattachment.setAdapter(addAttachmentAdapter);
						}else {
							addAttachmentAdapter.notifyDataSetChanged();
						}
						break;
					case FAIL:
						toast("图片上传失败");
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
					}

				} else {
					toast("图片上传失败");
				}
				// Runs after every branch, including result codes that have no case and show no
				// toast.
				closeProgress();
			};
		}.execute();
	}

	/**
	 * Replaces the dialog field each time, so closeProgress can only dismiss the most recent
	 * dialog.
	 */
	private void showProgress(Context context, String string) {
		dialog = new ProgressDialog(context);
		dialog.setMessage(string);
		dialog.show();
	}

	private void closeProgress() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void toast(String text) {
		Toast.makeText(SetTaskActivity.this, text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Shows the activity's attachmentList, since the constructor receives that same instance.
	 * Deletes post to the given handler, which refreshes this adapter.
	 */
	public class AddAttachmentAdapter extends BaseAdapter{
		
		private List<JYYP_Attachment> mList;
		private LayoutInflater inflater;
		private ImageDownLoader mImageDownLoader;
		private Handler handler;
		
		public AddAttachmentAdapter(List<JYYP_Attachment> list,final Handler handler){
			this.mList=list;
			this.handler=handler;
			this.inflater=LayoutInflater.from(SetTaskActivity.this);
			mImageDownLoader=new ImageDownLoader(SetTaskActivity.this);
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call, and convertView is not reused.
			View view=inflater.inflate(R.layout.item_lv_addattach, null);
			final ImageView iv_addattach=(ImageView) view.findViewById(R.id.iv_addattach);
			TextView tv_attachname=(TextView) view.findViewById(R.id.tv_attachname); 
			ImageView iv_attachdelete=(ImageView) view.findViewById(R.id.iv_attachdelete);
			
			// Picture attachments show a preview; every other type gets a fixed icon from setIcon.
			switch (mList.get(position).getType()) {
				case Type_pic:
					// The cache key is the last path segment once the trailing "/1" is removed. A
					// url of "/g/abc" gives ".../prev/g/abc/1", then ".../prev/g/abc", and the key
					// "abc".
					String url= "http://www.eduplatform.example/fastdfs/prev"+mList.get(position).getUrl()+"/1";
					String avatarUrl_new=url.substring(0, url.lastIndexOf("/"));
					Bitmap bm=mImageDownLoader.showCacheBitmap(avatarUrl_new.substring(avatarUrl_new.lastIndexOf("/")+1));
					
					if (bm!=null) {
						iv_addattach.setImageBitmap(bm);
					}else {
						
						// Handles both cases: a bitmap returned at once, or one delivered later
						// through the listener. The empty_photo placeholder is shown until the
						// listener fires.
						Bitmap loadImage=mImageDownLoader.downloadImage(url, new onImageLoaderListener() {
							
							@Override
							public void onImageLoader(Bitmap bitmap, String url) {
								if (iv_addattach!=null&&bitmap!=null) {
									iv_addattach.setImageBitmap(bitmap);
								}
							}
						});
						if (loadImage!=null) {
							iv_addattach.setImageBitmap(loadImage);
						}else {
							iv_addattach.setImageDrawable(getResources().getDrawable(R.drawable.empty_photo));
						}
					}
					break;
	
				default:
					setIcon(iv_addattach, mList.get(position));
					break;
			}
			String name=mList.get(position).getTitle();
			tv_attachname.setText(name);
			iv_attachdelete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removes by the position captured when this row was built. The refresh is
					// posted through the handler, so the list redraws after this click.
					attachmentList.remove(position);
					Message message=Message.obtain();
					message.what=NOTIFY_ATTACH;
					handler.sendMessage(message);
				}
			});
				
			return view;
		}
		
		/**
		 * For documents, the extension checks are separate ifs, so at most one of them matches.
		 * doc and docx are compared case-sensitively, and an unknown document extension leaves the
		 * row's default image.
		 */
		private void setIcon(ImageView iv_icon_attachment,JYYP_Attachment attachment){
			switch (attachment.getType()) {
				case Type_audio:
					if ("mp3".equalsIgnoreCase(attachment.getExt())) {
						iv_icon_attachment.setImageResource(R.drawable.icon_mp3);
					}else {
						iv_icon_attachment.setImageResource(R.drawable.icon_audio);
					}
					break;
				case Type_doc:
					if ("pdf".equalsIgnoreCase(attachment.getExt())) {
						iv_icon_attachment.setImageResource(R.drawable.icon_pdf);
					}
					if ("doc".equals(attachment.getExt())||"docx".equals(attachment.getExt())) {
						iv_icon_attachment.setImageResource(R.drawable.icon_doc);
					}
					if ("ppt".equalsIgnoreCase(attachment.getExt())||"pptx".equalsIgnoreCase(attachment.getExt())) {
						iv_icon_attachment.setImageResource(R.drawable.icon_ppt);
					}
					if ("txt".equalsIgnoreCase(attachment.getExt())) {
						iv_icon_attachment.setImageResource(R.drawable.icon_txt);
					}
					if ("xlsx".equalsIgnoreCase(attachment.getExt())||"xls".equalsIgnoreCase(attachment.getExt())) {
						iv_icon_attachment.setImageResource(R.drawable.icon_excel);
					}
					break;
				case Type_link:
					iv_icon_attachment.setImageResource(R.drawable.icon_link);
					break;
				case Type_luke:
					iv_icon_attachment.setImageResource(R.drawable.icon_weike);
					break;
				case Type_folder:
					iv_icon_attachment.setImageResource(R.drawable.icon_folder);
					break;
				case Type_zip:
					iv_icon_attachment.setImageResource(R.drawable.icon_rar);
					break;
				case Type_tv:
					iv_icon_attachment.setImageResource(R.drawable.icon_video);
					break;
				case Type_nomal:
					iv_icon_attachment.setImageResource(R.drawable.icon_other);
					break;

			default:
				break;
			}
			
		}
		
	}

}
